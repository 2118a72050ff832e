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

public class AlbumDetailActivity extends BaseActivity {
    private final static String TAG = AlbumDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        initFocusBorder(AbsFocusBorder.Mode.TOGETHER);

        // Photo grid for an album, filled from the bundled video_list.json asset.
        TvVerticalScrollGridLayout scrollGridLayout = findViewById(R.id.photo_list_view);
        // Final because the anonymous item listener below is in scope of it.
        final TvGridLayout gridLayout = scrollGridLayout.getTvGridLayout();

        TextView albumTitleView = findViewById(R.id.album_title);
        List<JSONObject> photoInfoList = AssetUtils.getJSONArray(this, "video_list.json").toJavaList(JSONObject.class);
        gridLayout.setAdapter(new PhotoListAdapter(photoInfoList));
        gridLayout.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvGridLayout parent, View view, int position) {
                ViewUtils.showToast(view.getContext(), "AlbumDetailActivity onItemClick " + position);
                // Opens PhotoActivity with no extras, so every item leads to the same screen no
                // matter which position was clicked.
                Intent intent = new Intent(getApplicationContext(), PhotoActivity.class);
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
     * Adapter placing each photo in one cell with equal weights and a fixed height.
     */
    class PhotoListAdapter extends TvGridLayout.Adapter<JSONObject> {

        public PhotoListAdapter(List<JSONObject> listData) {
            super(listData);
        }

        @Override
        public void onBindViewHolder(TvGridLayout.ViewHolder holder, JSONObject data, int rowIndex, int colIndex) {
            holder.rowWeight = 1;
            holder.colWeight = 1;
            holder.gravity = Gravity.FILL;
            holder.rowSpan = 1;
            holder.colSpan = 1;
            // A width of 0 together with colWeight 1 lets the grid share the row width equally
            // among the cells.
            holder.itemView.getLayoutParams().width = 0;
            // Fixed height of 160dp, converted to pixels for the current density.
            holder.itemView.getLayoutParams().height = ViewUtils.dp2px(holder.itemView.getContext(), 160.0f);

            ImageView imageView = holder.itemView.findViewById(R.id.photo_image);
            // "imgurl" may be relative; loadImage adds the image host prefix when needed.
            loadImage(imageView, data.getString("imgurl"));
        }

        @Override
        public int getItemLayout(int rowIndex, int colIndex) {
            return R.layout.item_photo;
        }
    }

}
