/*
 * Builds a TV home screen with three parts: a fixed eight-tile header grid, a "today recommend"
 * video grid and up to six video category rows. onCreate first creates empty JSON containers and
 * binds adapters to them, then starts two service requests. Replies arrive on mHandler, which
 * refills those containers and notifies the adapters, or rebuilds the category rows. Every click
 * reads the JSONObject stored as the clicked item view's tag and starts another activity with
 * fields from it. Header tile positions 0 to 7 fix the layout, the bound data and the click
 * action, so getItemLayout, HeadAdapter.onBindViewHolder and the header click switch must agree on
 * them.
 */
package com.talvizo.waterbear.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.base.BaseConfig;
import com.talvizo.waterbear.base.BaseService;
import com.talvizo.waterbear.base.WBService;
import com.talvizo.waterbear.util.ViewUtils;
import com.owen.focus.AbsFocusBorder;
import com.owen.tvgridlayout.SimpleOnItemListener;
import com.owen.tvgridlayout.TvGridLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Title ids are paired by index with the list view ids below, and category i of the hot list
     * goes to slot i. Only the first six categories can be shown, because both arrays hold six
     * ids.
     */
    Integer[] videoTypeTitleIds = {R.id.video_type_title1, R.id.video_type_title2, R.id.video_type_title3,
        R.id.video_type_title4, R.id.video_type_title5, R.id.video_type_title6};
    Integer[] videoTypeListViewIds = {R.id.video_type_list_view1, R.id.video_type_list_view2, R.id.video_type_list_view3,
        R.id.video_type_list_view4, R.id.video_type_list_view5, R.id.video_type_list_view6};

    private JSONArray mHeadData;
    private JSONArray mBannerList;
    /**
     * The first and second products from the home data, shown in header tiles 0 and 2. An empty
     * object means there is no product, so the tile gets no image or tag from it and a click on it
     * does nothing.
     */
    private JSONObject mProductInfo1, mProductInfo2;
    private JSONObject mShopInfo;
    /**
     * The handler clears and refills this same list instance rather than assigning a new one, then
     * calls notifyDataSetChanged on the recommend adapter built from it.
     */
    private List<JSONObject> mVideoRecommendList;
    /**
     * Starts empty, so the call to initVideoTypeListView in onCreate does nothing until a hot-list
     * reply replaces this array.
     */
    private JSONArray mVideoTypeHotList;

    private BaseService mHomeDataService;
    private BaseService mVideoTypeHotListService;

    private HeadAdapter headAdapter;
    private VideoRecommendAdapter videoRecommendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initFocusBorder(AbsFocusBorder.Mode.TOGETHER);

        //数据初始化
        mHeadData = new JSONArray();
        mBannerList = new JSONArray();
        mProductInfo1 = new JSONObject();
        mProductInfo2 = new JSONObject();
        mShopInfo = new JSONObject();
        mVideoRecommendList = new ArrayList<>();
        mVideoTypeHotList = new JSONArray();

        // The adapters and grids are set up over the empty containers before either request
        // starts, so headAdapter and videoRecommendAdapter already exist when the handler notifies
        // them.
        initHeadView();
        initTodayRecommendView();
        initVideoTypeListView();

        // Both services report to the same handler. Replies are told apart by request id in
        // msg.arg1, and msg.what == MsgWhat.OK marks success.
        mHomeDataService = WBService.getHomeDataService(this, mHandler);
        mHomeDataService.get();

        mVideoTypeHotListService = WBService.getVideoTypeHotListService(this, mHandler);
        mVideoTypeHotListService.get();
    }

    /**
     * A Handler made with the no-argument constructor is bound to the looper of the thread that
     * creates the activity, so handleMessage runs on the UI thread and may touch views and
     * adapters directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that is not OK is only logged with its request URL and leaves all data and
            // views as they were.
            if (msg.arg1 == mHomeDataService.getRequestId()) {
                Log.i(TAG, mHomeDataService.getRequestUrl());
                if (msg.what == BaseConfig.MsgWhat.OK) {
                    JSONObject result = (JSONObject) msg.obj;
                    // Each key is optional. A missing key keeps the previous contents of that
                    // container, and a present key replaces them.
                    if (result.containsKey("banner")) {
                        mBannerList.clear();
                        mBannerList.addAll(result.getJSONArray("banner"));
                    }

                    if (result.containsKey("shop")) {
                        mShopInfo.clear();
                        mShopInfo.putAll(result.getJSONObject("shop"));
                    }

                    if (result.containsKey("products")) {
                        JSONArray products = result.getJSONArray("products");
                        // Example: products [A] gives mProductInfo1 = A and clears mProductInfo2.
                        // [A, B, C] gives A and B, and C is ignored. [] clears both.
                        if (products.size() == 0) {
                            mProductInfo1.clear();
                            mProductInfo2.clear();
                        }
                        else if (products.size() > 0) {
                            mProductInfo1.clear();
                            mProductInfo1.putAll(products.getJSONObject(0));
                            if (products.size() > 1) {
                                mProductInfo2.clear();
                                mProductInfo2.putAll(products.getJSONObject(1));
                            }
                            else {
                                mProductInfo2.clear();
                            }
                        }
                    }

                    if (result.containsKey("video")) {
                        mVideoRecommendList.clear();
                        mVideoRecommendList.addAll(result.getJSONArray("video").toJavaList(JSONObject.class));
                        videoRecommendAdapter.notifyDataSetChanged();
                    }

                    // Runs for every OK home reply, because banner, shop and products all feed the
                    // header tiles.
                    headAdapter.notifyDataSetChanged();
                }
            } else if (msg.arg1 == mVideoTypeHotListService.getRequestId()) {
                Log.i(TAG, mVideoTypeHotListService.getRequestUrl());
                if (msg.what == BaseConfig.MsgWhat.OK) {
                    // This replaces the array outright, not in place. initVideoTypeListView reads
                    // the field each time, so it sees the new list.
                    mVideoTypeHotList = (JSONArray) msg.obj;
                    initVideoTypeListView();
                }
            }
        }
    };

    /**
     * The header has no data list of its own. HeadAdapter reads the activity's containers by
     * position, and this listener reads back the tag that binding set.
     */
    private void initHeadView() {
        headAdapter = new HeadAdapter();

        TvGridLayout headView = findViewById(R.id.head_view);
        headView.setAdapter(headAdapter);
        headView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvGridLayout parent, View itemView, int position) {
                // A tag is set only at positions 0, 1, 2 and 5, and only when their data is
                // present. It may be null there, and the other positions never read it.
                JSONObject data = (JSONObject) itemView.getTag();

                switch (position) {
                    case 0:
                    case 2: {
                        // The product page gets the whole product object as JSON text in the
                        // "data" extra, not an id.
                        if (data != null && !data.isEmpty()) {
                            Intent intent = new Intent(getApplicationContext(), ProductActivity.class);
                            intent.putExtra("data", data.toString());
                            startActivity(intent);
                        }
                    }
                    break;
                    case 1: {
                        handleHeadBanner(data);
                    }
                    break;
                    case 3: {
                        Intent intent = null;
                        // Favorites open only for an authorized user. Otherwise the auth screen
                        // opens with type 0.
                        if (BaseApplication.instance().isAuthorized()) {
                            intent =  new Intent(getApplicationContext(), FavoriteActivity.class);
                        }
                        else {
                            intent =  new Intent(getApplicationContext(), AuthActivity.class);
                            intent.putExtra("type", 0);
                        }
                        startActivity(intent);
                    }
                    break;
                    case 4: {
                        Intent intent = new Intent(getApplicationContext(), VideoHistoryActivity.class);
                        startActivity(intent);
                    }
                    break;
                    case 5:
                    {
                        if (data != null && !data.isEmpty()) {
                            Intent intent = new Intent(getApplicationContext(), ShopActivity.class);
                            intent.putExtra("data", data.toString());
                            startActivity(intent);
                        }
                    }
                    break;
                    case 6:
                        ViewUtils.showToast(getApplicationContext(), "功能正在拼命开发中，敬请期待~");
                        break;
                    case 7:
                        Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Chooses the target from the banner's integer "type". Its "data" field holds a URL for types
     * 0 and 1 and an id for types 2 and 3. Example: {"type":1,"title":"T","data":"u"} opens
     * VideoBrowserActivity with title "T" and url "u". A missing type reads as 0 with fastjson's
     * getIntValue. Any other value leaves intent null, so nothing starts.
     */
    private void handleHeadBanner(JSONObject data) {
        if (data != null && !data.isEmpty()) {
            int type = data.getIntValue("type");
            Intent intent = null;
            switch (type) {
                case 0: //网页
                {
                    intent = new Intent(getApplicationContext(), BrowserActivity.class);
                    intent.putExtra("title", data.getString("title"));
                    intent.putExtra("url", data.getString("data"));
                }
                    break;
                case 1: //视频
                {
                    intent = new Intent(getApplicationContext(), VideoBrowserActivity.class);
                    intent.putExtra("type", BaseConfig.VideoSourceType.RECOMMEND);
                    intent.putExtra("title", data.getString("title"));
                    intent.putExtra("url", data.getString("data"));
                }
                    break;
                case 3: //产品
                {
                    intent = new Intent(getApplicationContext(), ProductActivity.class);
                    intent.putExtra("productid", data.getString("data"));
                }
                    break;
                case 2: //店铺
                {
                    intent = new Intent(getApplicationContext(), ShopActivity.class);
                    intent.putExtra("shopid", data.getString("data"));
                }
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * The recommend grid uses the same click listener as the category rows, so its items must
     * carry "title" and "resurl" too.
     */
    private void initTodayRecommendView() {
        videoRecommendAdapter = new VideoRecommendAdapter(mVideoRecommendList);

        TvGridLayout todayRecommendView = findViewById(R.id.today_recommend_view);
        todayRecommendView.setAdapter(videoRecommendAdapter);
        todayRecommendView.setOnItemListener(videoItemListener);
    }

    /**
     * Called once from onCreate, while the list is still empty, and again after each OK hot-list
     * reply. An empty reply leaves the rows as they were. Example: with four categories, count =
     * min(4, 6) = 4. Slots 0 to 3 are filled, or hidden if their "data" array is empty, and slots
     * 4 and 5 are hidden.
     */
    private void initVideoTypeListView() {
        if (mVideoTypeHotList.size() > 0) {
            int count = mVideoTypeHotList.size() < videoTypeTitleIds.length ? mVideoTypeHotList.size() : videoTypeTitleIds.length;
            for (int i = 0; i < count; ++i) {
                TextView videoTypeTitle = findViewById(videoTypeTitleIds[i]);
                TvGridLayout videoTypeList = findViewById(videoTypeListViewIds[i]);

                JSONObject type = mVideoTypeHotList.getJSONObject(i);
                JSONArray data = type.getJSONArray("data");
                if (data.size() > 0) {
                    videoTypeTitle.setText(type.getString("name"));

                    videoTypeTitle.setVisibility(View.VISIBLE);
                    videoTypeList.setVisibility(View.VISIBLE);
                    // A new adapter is built for each shown row on every refresh, copying the
                    // category's "data" into a JSONObject list.
                    videoTypeList.setAdapter(new VideoTypeAdapter(data.toJavaList(JSONObject.class)));
                    videoTypeList.setOnItemListener(videoItemListener);
                } else {
                    videoTypeTitle.setVisibility(View.GONE);
                    videoTypeList.setVisibility(View.GONE);
                }
            }

            if (count < videoTypeTitleIds.length) {
                for (int i = count; i < videoTypeTitleIds.length; ++i) {
                    TextView videoTypeTitle = findViewById(videoTypeTitleIds[i]);
                    TvGridLayout videoTypeList = findViewById(videoTypeListViewIds[i]);

                    videoTypeTitle.setVisibility(View.GONE);
                    videoTypeList.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shared by the recommend grid and every category row. The tag is the bound video object, and
     * its "resurl" is passed as the url to play.
     */
    private SimpleOnItemListener videoItemListener = new SimpleOnItemListener() {
        @Override
        public void onItemClick(TvGridLayout tvGridLayout, View view, int position) {
            JSONObject data = (JSONObject) view.getTag();

            Intent intent = new Intent(getApplicationContext(), VideoBrowserActivity.class);
            intent.putExtra("type", BaseConfig.VideoSourceType.RECOMMEND);
            intent.putExtra("title", data.getString("title"));
            intent.putExtra("url", data.getString("resurl"));
            startActivity(intent);
        }
    };


    /**
     * Binds no list of its own. Each position takes its data from the activity fields. Spans tile
     * a 15-column grid: tiles 0, 1 and 2 are 6 rows tall and 3 + 9 + 3 = 15 columns wide, and
     * tiles 3 to 7 are 3 by 3 each, so 5 × 3 = 15 columns.
     */
    class HeadAdapter extends TvGridLayout.Adapter<JSONObject> {
        @Override
        public void onBindViewHolder(TvGridLayout.ViewHolder holder, JSONObject data, int position, int viewType) {
            holder.rowWeight = 1;
            holder.colWeight = 1;

            if (position == 0 || position == 2) {
                holder.rowSpan = 6;
                holder.colSpan = 3;
            }
            else if (position == 1) {
                holder.rowSpan = 6;
                holder.colSpan = 9;
            }
            else if (position == 3 || position == 4 || position == 5 || position == 6 || position == 7){
                holder.rowSpan = 3;
                holder.colSpan = 3;
            }

            holder.itemView.getLayoutParams().width = 0;

            // When data is absent, binding leaves the tile's tag and image untouched.
            if (position == 0) {
                if (!mProductInfo1.isEmpty()) {
                    holder.itemView.setTag(mProductInfo1);

                    ImageView itemImage = holder.itemView.findViewById(R.id.item_image);
                    loadImage(itemImage, mProductInfo1.getString("imgurl"));
                }
            }
            else if (position == 1) {
                // Only the first banner is shown. Any further banners in the reply are kept but
                // not displayed.
                if (mBannerList.size() > 0) {
                    JSONObject itemData = mBannerList.getJSONObject(0);
                    holder.itemView.setTag(itemData);
                    TextView itemTitle = holder.itemView.findViewById(R.id.item_title);
                    itemTitle.setText(itemData.getString("title"));
                    ImageView itemImage = holder.itemView.findViewById(R.id.item_image);
                    loadImage(itemImage, itemData.getString("imgurl"));
                }
            }
            else if (position == 2) {
                if (!mProductInfo2.isEmpty()) {
                    holder.itemView.setTag(mProductInfo2);

                    ImageView itemImage = holder.itemView.findViewById(R.id.item_image);
                    loadImage(itemImage, mProductInfo2.getString("imgurl"));
                }
            }
            else if (position == 5) {
                // The shop tile gets only a tag here. Its image and text come from its layout.
                if (!mShopInfo.isEmpty()) {
                    holder.itemView.setTag(mShopInfo);
                }
            }
        }

        @Override
        public int getItemLayout(int position, int viewType) {
            switch(position) {
                case 0: //产品1
                    return R.layout.item_main_first_left;
                case 1: //广告
                    return R.layout.item_main_first_center;
                case 2: //产品2
                    return R.layout.item_main_first_right;
                case 3: //收藏
                    return R.layout.item_main_first_bottom1;
                case 4: //历史
                    return R.layout.item_main_first_bottom2;
                case 5: //店铺
                    return R.layout.item_main_first_bottom3;
                case 6:
                    return R.layout.item_main_first_bottom4;
                case 7: //关于
                    return R.layout.item_main_first_bottom5;
            }

            return -1;
        }

        @Override
        public int getItemCount() {
            // Fixed at eight, one for each layout in getItemLayout and each click case.
            return 8;
        }
    }

    /**
     * Binds each video as a 1-by-1 item_video cell showing "imgurl", "title", "score" and
     * "comment". It stores the object as the tag for videoItemListener.
     */
    class VideoRecommendAdapter extends TvGridLayout.Adapter<JSONObject> {
        public VideoRecommendAdapter(List<JSONObject> data) {
            super(data);
        }

        @Override
        public void onBindViewHolder(TvGridLayout.ViewHolder holder, JSONObject data, int position, int viewType) {
            holder.rowWeight = 1;
            holder.colWeight = 1;
            holder.gravity = Gravity.FILL;

            holder.rowSpan = 1;
            holder.colSpan = 1;

            holder.itemView.getLayoutParams().width = 0;

            holder.itemView.setTag(data);

            ImageView videoImg = holder.itemView.findViewById(R.id.video_image);
            TextView videoTitle = holder.itemView.findViewById(R.id.video_title);
            TextView videoScore = holder.itemView.findViewById(R.id.video_score);
            TextView videoTags = holder.itemView.findViewById(R.id.video_tags);

            loadImage(videoImg, data.getString("imgurl"));
            videoTitle.setText(data.getString("title"));
            videoScore.setText(data.getString("score"));
            videoTags.setText(data.getString("comment"));
        }

        @Override
        public int getItemLayout(int position, int viewType) {
            return R.layout.item_video;
        }
    }

    /**
     * Binds each video the same way as VideoRecommendAdapter. initVideoTypeListView builds one per
     * shown category row on every refresh.
     */
    class VideoTypeAdapter extends TvGridLayout.Adapter<JSONObject> {
        public VideoTypeAdapter(List<JSONObject> data) {
            super(data);
        }

        @Override
        public void onBindViewHolder(TvGridLayout.ViewHolder holder, JSONObject data, int position, int viewType) {
            holder.rowWeight = 1;
            holder.colWeight = 1;
            holder.gravity = Gravity.FILL;

            holder.rowSpan = 1;
            holder.colSpan = 1;

            holder.itemView.getLayoutParams().width = 0;

            holder.itemView.setTag(data);

            ImageView videoImg = holder.itemView.findViewById(R.id.video_image);
            TextView videoTitle = holder.itemView.findViewById(R.id.video_title);
            TextView videoScore = holder.itemView.findViewById(R.id.video_score);
            TextView videoTags = holder.itemView.findViewById(R.id.video_tags);

            loadImage(videoImg, data.getString("imgurl"));
            videoTitle.setText(data.getString("title"));
            videoScore.setText(data.getString("score"));
            videoTags.setText(data.getString("comment"));
        }

        @Override
        public int getItemLayout(int position, int viewType) {
            return R.layout.item_video;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
