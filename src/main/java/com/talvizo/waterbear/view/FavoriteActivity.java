/*
 * Shows the user's own favorite: a header with its name, expiry state and ID, a left menu of
 * favorites (the user's own first, then the groups from the friend list request), and a right grid
 * of the selected favorite's directories followed by its resources. onCreate sends only the first
 * info request. Its answer fills the header and grid, caches the entry by favid and only then
 * starts the friend list request. Picking another menu entry reuses a cached answer or sends the
 * second info request with that favid. All three services answer through one Handler, and the two
 * lists are shared with the adapters, so they are changed in place and followed by
 * notifyDataSetChanged.
 */
package com.talvizo.waterbear.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.base.BaseConfig;
import com.talvizo.waterbear.base.BaseService;
import com.talvizo.waterbear.base.WBService;
import com.owen.focus.AbsFocusBorder;
import com.owen.tvgridlayout.SimpleOnItemListener;
import com.owen.tvgridlayout.TvGridLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteActivity extends BaseActivity {
    private final static String TAG = FavoriteActivity.class.getSimpleName();

    /**
     * The user's own favorite from the first info request. It starts empty so initBaseView does
     * nothing until that answer arrives. Its favid later decides fav_master when a directory is
     * opened.
     */
    private JSONObject mFavoriteInfo;
    /**
     * Backing list of resourceListAdapter, holding the shown favorite's "dirs" followed by its
     * "ress". It is cleared and refilled rather than replaced, because the adapter keeps this
     * reference.
     */
    private List<JSONObject> mResourceList;
    /**
     * Backing list of friendListAdapter. Index 0 is the own favorite and the rest are "groups"
     * entries, so menu positions index straight into it.
     */
    private List<JSONObject> mFriendList;
    private BaseService mFavoriteInfoService, mFavoriteInfo2Service, mFriendListService;
    private ResourceListAdapter resourceListAdapter;
    private FriendListAdapter friendListAdapter;
    private TvGridLayout mMenuGridView, mBodyGridView;
    /**
     * Full info answers keyed by favid, so returning to a favorite needs no request. Entries are
     * only added or overwritten, never removed.
     */
    private Map<String, JSONObject> mFavoriteCache;
    private TextView passwordTV, resourceAddTV, logoutTV;
    private AlertDialog resourceAddDialog, logoutDialog;
    /**
     * Index into mFriendList of the favorite whose contents are shown. It starts at 0 because the
     * own favorite loads first.
     */
    private int mMenuPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        initFocusBorder(AbsFocusBorder.Mode.TOGETHER);

        mFavoriteInfo = new JSONObject();
        mResourceList = new ArrayList<>();
        mFriendList = new ArrayList<>();
        mFavoriteCache = new HashMap<>();

        mMenuGridView = findViewById(R.id.friend_listview);
        mBodyGridView = findViewById(R.id.resource_listview);

        // mFavoriteInfo is still empty here, so this returns at once; the handler calls it again
        // once data exists.
        initBaseView();
        initFriendListView();
        initResourceListView();

        // Only this request starts now. The friend list waits for its success, and the second info
        // service waits for a menu click.
        mFavoriteInfoService = WBService.getFavoriteInfoService(this, mHandler);
        mFavoriteInfoService.get();

        mFriendListService = WBService.getFavoriteFriendListService(this, mHandler);

        mFavoriteInfo2Service = WBService.getFavoriteInfo2Service(this, mHandler);
    }

    /**
     * Until the first answer arrives no listeners are attached, so the password, add and logout
     * views do nothing on click. Each call sets the texts again and replaces the three listeners.
     */
    private void initBaseView() {
        if (mFavoriteInfo.isEmpty()) {
            return;
        }

        TextView favoriteName = findViewById(R.id.favorite_name);
        TextView favoriteStatus = findViewById(R.id.favorite_status);
        TextView favoriteID = findViewById(R.id.favorite_id);
        passwordTV = findViewById(R.id.favorite_password);
        resourceAddTV = findViewById(R.id.favorite_add);
        logoutTV = findViewById(R.id.favorite_logout);

        favoriteName.setText(mFavoriteInfo.getString("name"));
        // Only status 1 shows the end date. Any other value, including a missing key that
        // getIntValue reads as 0, shows the fixed expired label.
        int status = mFavoriteInfo.getIntValue("status");
        if (status != 1) {
            favoriteStatus.setText("已到期");
        } else {
            favoriteStatus.setText(mFavoriteInfo.getString("enddate"));
        }

        favoriteID.setText("ID " + mFavoriteInfo.getString("favid"));

        passwordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is put into the view only on click, replacing its previous text.
                passwordTV.setText(mFavoriteInfo.getString("password"));
            }
        });
        resourceAddTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResourceAddDialog();
            }
        });
        logoutTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    /**
     * The dialog is built on first use and reused afterwards; v only matters during that first
     * build.
     */
    private void showResourceAddDialog() {
        View v = null;
        if (resourceAddDialog == null) {
            v = LayoutInflater.from(this).inflate(R.layout.dialog_favorite_weixin, null);
            resourceAddDialog = new AlertDialog.Builder(this)
                    .setView(v)
                    .setTitle(R.string.tit_favorite_res_add)
                    .setCancelable(true).create();
        }
        resourceAddDialog.show();
    }

    private void showLogoutDialog() {
        if (logoutDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tit_logout);
            builder.setCancelable(false);
            builder.setMessage(R.string.tip_logout_is_or_not_exit);
            builder.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The logout request is sent with a null handler, so no reply is handled here.
                    // The session id is cleared and the activity finishes without waiting.
                    WBService.getTvLogoutService(getApplicationContext(), null).get();
                    BaseApplication.instance().cleanSessionid();
                    logoutDialog.dismiss();
                    finish();
                }
            }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logoutDialog.dismiss();
                }
            });
            logoutDialog = builder.create();
        }
        logoutDialog.show();
    }


    private void initFriendListView() {
        friendListAdapter = new FriendListAdapter(mFriendList);
        mMenuGridView.setAdapter(friendListAdapter);
        mMenuGridView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvGridLayout parent, View view, int position) {
                // Clicking the entry already shown does nothing. For example, at start
                // mMenuPosition is 0, so clicking the own favorite in row 0 sends no request.
                if (position != mMenuPosition) {
                    // The tag is the JSONObject bound in FriendListAdapter.onBindViewHolder.
                    JSONObject favorite = (JSONObject) view.getTag();
                    String favid = favorite.getString("favid");
                    if (mFavoriteCache.containsKey(favid)) {
                        JSONObject favoriteInfo = mFavoriteCache.get(favid);
                        JSONArray dirs = favoriteInfo.getJSONArray("dirs");
                        JSONArray ress = favoriteInfo.getJSONArray("ress");
                        mResourceList.clear();
                        mResourceList.addAll(dirs.toJavaList(JSONObject.class));
                        mResourceList.addAll(ress.toJavaList(JSONObject.class));

                        resourceListAdapter.notifyDataSetChanged();
                    } else {
                        // An uncached favorite is fetched, and the handler fills the grid and
                        // caches it when the answer comes.
                        mFavoriteInfo2Service.addParam("favid", favid).get();
                    }

                    // Updated right away, even when the request is still pending; a failed
                    // request sets it to -1 so the favorite can be clicked again.
                    mMenuPosition = position;
                }
            }
        });
        mMenuGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus moves from this grid to the resource grid, the shared border stays
                // visible. It is hidden only when neither grid holds focus.
                if (mBodyGridView.hasFocus() && !hasFocus) {
                    return;
                }
                mFocusBorder.setVisible(hasFocus);
            }
        });
    }

    private void initResourceListView() {
        resourceListAdapter = new ResourceListAdapter(mResourceList);
        mBodyGridView.setAdapter(resourceListAdapter);
        mBodyGridView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvGridLayout parent, View view, int position) {
                JSONObject resource = (JSONObject) view.getTag();
                // An entry with resid is a resource and opens the video browser with its page url.
                // Any other entry is a directory, and opens DirectoryActivity carrying extra
                // fields about its favorite.
                if (resource.containsKey("resid")) {
                    Intent intent = new Intent(getApplicationContext(), VideoBrowserActivity.class);
                    intent.putExtra("type", BaseConfig.VideoSourceType.FAVORITE);
                    intent.putExtra("title", resource.getString("title"));
                    intent.putExtra("url", resource.getString("pageurl"));
                    startActivity(intent);
                } else {
                    String favid = resource.getString("favid");
                    // The favorite is looked up by the favid stored on the directory entry itself.
                    JSONObject favorite = mFavoriteCache.get(favid);
                    Intent intent = new Intent(getApplicationContext(), DirectoryActivity.class);
                    // fav_master is 1 when the directory's favid matches the user's own favorite,
                    // else 0. These keys are written into the entry held by mResourceList, so they
                    // stay on it afterwards.
                    if (mFavoriteInfo.getString("favid").equals(favid)) {
                        resource.put("fav_master", 1);
                    } else {
                        resource.put("fav_master", 0);
                    }
                    resource.put("fav_name", favorite.getString("name"));
                    resource.put("fav_enddate", favorite.getString("enddate"));
                    intent.putExtra("data", resource.toJSONString());
                    startActivity(intent);
                }
            }
        });
        mBodyGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mMenuGridView.hasFocus() && !hasFocus) {
                    return;
                }
                mFocusBorder.setVisible(hasFocus);
            }
        });
    }

    /**
     * Responses are routed by msg.arg1, matched against each service's current request id.
     * msg.what == MsgWhat.OK marks success for the two favorite info requests.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The three branches match the message against each service's current request id; a
            // message matching none of them is ignored.
            if (msg.arg1 == mFavoriteInfoService.getRequestId()) {
                Log.i(TAG, mFavoriteInfoService.getRequestUrl());
                if (msg.what != BaseConfig.MsgWhat.OK) {
                    return;
                }
                // The answer replaces the empty placeholder, so initBaseView now fills the header
                // and attaches the listeners.
                mFavoriteInfo = (JSONObject) msg.obj;
                initBaseView();

                JSONArray dirs = mFavoriteInfo.getJSONArray("dirs");
                JSONArray ress = mFavoriteInfo.getJSONArray("ress");

                mResourceList.clear();
                mResourceList.addAll(dirs.toJavaList(JSONObject.class));
                mResourceList.addAll(ress.toJavaList(JSONObject.class));
                resourceListAdapter.notifyDataSetChanged();

                // Cached so that clicking back to row 0 later reuses this answer.
                mFavoriteCache.put(mFavoriteInfo.getString("favid"), mFavoriteInfo);
                // The friend list is requested only now, so mFavoriteInfo already holds data when
                // it is put at index 0.
                mFriendListService.get();
            } else if (msg.arg1 == mFriendListService.getRequestId()) {
                if (msg.what != BaseConfig.MsgWhat.OK) {
                    return;
                }
                JSONObject friendList = (JSONObject) msg.obj;
                mFriendList.clear();
                // The own favorite goes first, matching mMenuPosition 0 at start and the position
                // 0 branch in FriendListAdapter.
                mFriendList.add(mFavoriteInfo);
                mFriendList.addAll(friendList.getJSONArray("groups").toJavaList(JSONObject.class));
                friendListAdapter.notifyDataSetChanged();
            } else if (msg.arg1 == mFavoriteInfo2Service.getRequestId()) {
                Log.i(TAG, mFavoriteInfo2Service.getRequestUrl());
                if (msg.what != BaseConfig.MsgWhat.OK) {
                    // With mMenuPosition at -1, no row equals it, so even the row just clicked can
                    // be clicked again.
                    mMenuPosition = -1;
                    return;
                }
                JSONObject favorite = (JSONObject) msg.obj;
                // A late answer for a favorite no longer selected is only cached.
                if (mMenuPosition >= 0 && !favorite.getString("favid").equals(mFriendList.get(mMenuPosition).getString("favid"))) {
                    mFavoriteCache.put(favorite.getString("favid"), favorite);
                    return;
                }
                JSONArray dirs = favorite.getJSONArray("dirs");
                JSONArray ress = favorite.getJSONArray("ress");

                mResourceList.clear();
                mResourceList.addAll(dirs.toJavaList(JSONObject.class));
                mResourceList.addAll(ress.toJavaList(JSONObject.class));
                resourceListAdapter.notifyDataSetChanged();

                // Cached after drawing, so a later click on this row takes the cache path.
                mFavoriteCache.put(favorite.getString("favid"), favorite);
            }
        }
    };

    /**
     * Binds each resource grid entry and stores the entry as the view's tag, which the grid's
     * click listener reads back.
     */
    class ResourceListAdapter extends TvGridLayout.Adapter<JSONObject> {
        public ResourceListAdapter(List<JSONObject> list) {
            super(list);
        }

        @Override
        public int getItemLayout(int position, int viewType) {
            return R.layout.item_favorite_resource;
        }

        @Override
        public void onBindViewHolder(TvGridLayout.ViewHolder holder, JSONObject resource, int position, int viewType) {
            // 如果是行式表格，每一个View占满父窗口，充满权重即可
            holder.rowWeight = 1;
            // 如果是列式表格，则设置宽度比例
            holder.colWeight = 1;

            // 设置Item的大小
            holder.gravity = Gravity.FILL;
            // 设置行列跨度
            holder.rowSpan = 1;
            holder.colSpan = 1;
            // 设置行式表格Item内容水平展开
            ViewGroup.LayoutParams param = holder.itemView.getLayoutParams();
            // Width 0 leaves the item's width to colWeight rather than to the layout's own size.
            param.width = 0;

            ImageView resourceIcon = holder.itemView.findViewById(R.id.item_icon);
            TextView resourceTitle = holder.itemView.findViewById(R.id.item_title);
            TextView resourceRemark = holder.itemView.findViewById(R.id.item_remark);
            holder.itemView.setTag(resource);

            resourceTitle.setText(resource.getString("title"));
            // Resources get the video icon, and an episode label only when episodeid is above 0; a
            // missing episodeid reads as 0 and hides the label. Directories get the folder icon
            // and always show their resource count.
            if (resource.containsKey("resid")) {
                resourceIcon.setImageResource(R.mipmap.ic_video);
                int episodeID = resource.getIntValue("episodeid");
                if (episodeID > 0) {
                    resourceRemark.setText("第" + episodeID + "集");
                    resourceRemark.setVisibility(View.VISIBLE);
                } else {
                    resourceRemark.setVisibility(View.GONE);
                }
            } else {
                resourceIcon.setImageResource(R.mipmap.ic_folder);
                resourceRemark.setText("资源总计 " + resource.getString("resnum"));
                resourceRemark.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Binds each menu entry and stores the favorite as the view's tag, which the click listener
     * uses to get its favid.
     */
    class FriendListAdapter extends TvGridLayout.Adapter<JSONObject> {
        public FriendListAdapter(List<JSONObject> list) {
            super(list);
        }

        @Override
        public int getItemLayout(int position, int viewType) {
            return R.layout.item_favorite_friend;
        }

        @Override
        public void onBindViewHolder(TvGridLayout.ViewHolder holder, JSONObject favorite, int position, int viewType) {
            // 如果是行式表格，每一个View占满父窗口，充满权重即可
            holder.rowWeight = 1;
            // 如果是列式表格，则设置宽度比例
            holder.colWeight = 1;

            // 设置Item的大小
            holder.gravity = Gravity.FILL;
            // 设置行列跨度
            holder.rowSpan = 1;
            holder.colSpan = 1;
            // 设置行式表格Item内容水平展开
            ViewGroup.LayoutParams param = holder.itemView.getLayoutParams();
            param.width = 0;

            TextView favoriteName = holder.itemView.findViewById(R.id.friend_name);
            TextView favoriteStatus = holder.itemView.findViewById(R.id.friend_date);
            holder.itemView.setTag(favorite);

            favoriteName.setText(favorite.getString("name"));
            // Row 0 is always the own favorite, because the handler adds it first. That row shows
            // its resource count, and the group rows show their end date.
            if (position == 0) {
                favoriteStatus.setText("资源总计 " + favorite.getString("resnum"));
            } else {
                favoriteStatus.setText(favorite.getString("enddate"));
            }
        }
    }
}
