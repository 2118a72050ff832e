package com.talvizo.waterbear.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.util.AssetUtils;
import com.talvizo.waterbear.util.ViewUtils;
import com.owen.focus.AbsFocusBorder;
import com.owen.tvgridlayout.ScrollHelper;
import com.owen.tvgridlayout.SimpleOnItemListener;
import com.owen.tvgridlayout.TvGridLayout;
import com.owen.tvgridlayout.TvVerticalScrollGridLayout;

import java.util.List;

/**
 * Album list screen, filled from the bundled video_list.json asset; any item opens
 * AlbumDetailActivity.
 */
public class AlbumListActivity extends BaseActivity {
    private final static String TAG = AlbumListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        initFocusBorder(AbsFocusBorder.Mode.TOGETHER);

        TvVerticalScrollGridLayout scrollGridLayout = findViewById(R.id.album_list_view);
        // Final because the anonymous item listener below is in scope of it.
        final TvGridLayout gridLayout = scrollGridLayout.getTvGridLayout();

        TextView albumListTitleView = findViewById(R.id.album_list_title);
        // Each element is a JSONObject holding the imgurl, title and tags fields.
        List<JSONObject> videoInfoList = AssetUtils.getJSONArray(this, "video_list.json").toJavaList(JSONObject.class);
        gridLayout.setAdapter(new AlbumListAdapter(videoInfoList));
        gridLayout.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvGridLayout parent, View view, int position) {
                ViewUtils.showToast(view.getContext(), "AlbumListActivity onItemClick " + position);
                // No album id is passed, so the detail screen shows the same data for every album.
                Intent intent = new Intent(getApplicationContext(), AlbumDetailActivity.class);
                startActivity(intent);
            }
        });

        scrollGridLayout.addOnScrollChangeListener(new ScrollHelper.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }

            @Override
            public void onScrollStateChanged(View view, int state) {
            }
        });
        // The result is discarded, so this call has no effect here.
        scrollGridLayout.isScrolling();

        // 焦点不固定在屏幕居中位置
        scrollGridLayout.setSelectedScrollCentered(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adapter binding one album per cell: cover image, title, and the tags shown as the time text.
     */
    class AlbumListAdapter extends TvGridLayout.Adapter<JSONObject> {

        public AlbumListAdapter(List<JSONObject> listData) {
            super(listData);
        }

        @Override
        public void onBindViewHolder(TvGridLayout.ViewHolder holder, JSONObject data, int rowIndex, int colIndex) {
            holder.rowWeight = 1;
            holder.colWeight = 1;
            holder.gravity = Gravity.FILL;
            holder.rowSpan = 1;
            holder.colSpan = 1;
            // A width of 0 with colWeight 1 makes the cells in a row share its width equally.
            holder.itemView.getLayoutParams().width = 0;
            // Fixed height of 160dp, converted to pixels.
            holder.itemView.getLayoutParams().height = ViewUtils.dp2px(holder.itemView.getContext(), 160.0f);

            ImageView imageView = holder.itemView.findViewById(R.id.album_image);
            TextView titleView = holder.itemView.findViewById(R.id.album_title);
            TextView timeView = holder.itemView.findViewById(R.id.album_time);

            loadImage(imageView, data.getString("imgurl"));
            titleView.setText(data.getString("title"));
            // The time view shows the tags field, not a time value.
            timeView.setText(data.getString("tags"));
        }

        @Override
        public int getItemLayout(int rowIndex, int colIndex) {
            return R.layout.item_album;
        }
    }

}
