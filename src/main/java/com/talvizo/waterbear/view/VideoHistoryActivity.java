/*
 * Lists up to 50 of the newest play-history rows in a TV grid and reopens a clicked row's page in
 * VideoBrowserActivity. onCreate builds the adapter over mHistoryList. The clean button and
 * loadHistoryData change that list in place and then notify the adapter. Each bound cell stores
 * its PlayHistory as the view tag, and the click handler reads it back to fill the intent extras.
 */
package com.talvizo.waterbear.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.base.BaseConfig;
import com.talvizo.waterbear.db.PlayHistory;
import com.talvizo.waterbear.db.PlayHistoryDao;
import com.owen.focus.AbsFocusBorder;
import com.owen.tvgridlayout.SimpleOnItemListener;
import com.owen.tvgridlayout.TvGridLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoHistoryActivity extends BaseActivity {

    private static final String TAG = VideoHistoryActivity.class.getSimpleName();

    /**
     * Handed to the adapter, so each change to it is followed by notifyDataSetChanged.
     */
    private List<PlayHistory> mHistoryList;
    private HistoryListAdapter historyListAdapter;

    private TextView mCleanBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_history);

        initFocusBorder(AbsFocusBorder.Mode.TOGETHER);

        mHistoryList = new ArrayList<>();

        mCleanBtn = findViewById(R.id.btn_clean);
        mCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the grid first, then deletes every history row from the database.
                mHistoryList.clear();
                historyListAdapter.notifyDataSetChanged();
                BaseApplication.instance().getDaoSession().getPlayHistoryDao().deleteAll();
            }
        });
        TvGridLayout gridLayout = findViewById(R.id.history_listview);
        historyListAdapter = new HistoryListAdapter(mHistoryList);
        gridLayout.setAdapter(historyListAdapter);
        gridLayout.setOnItemListener(new SimpleOnItemListener(){
            @Override
            public void onItemClick(TvGridLayout parent, View itemView, int position) {
                // Reads the tag set in onBindViewHolder. The extras carry the row's stored type,
                // title and page URL.
                PlayHistory data = (PlayHistory)itemView.getTag();
                Intent intent = new Intent(getApplicationContext(), VideoBrowserActivity.class);
                intent.putExtra(VideoBrowserActivity.EXTRA_TYPE, data.getType());
                intent.putExtra(VideoBrowserActivity.EXTRA_TITLE, data.getTitle());
                intent.putExtra(VideoBrowserActivity.EXTRA_URL, data.getPageurl());
                startActivity(intent);
            }
        });

        loadHistoryData();
    }

    /**
     * 加载历史数据
     */
    private void loadHistoryData() {
        PlayHistoryDao dao = BaseApplication.instance().getDaoSession().getPlayHistoryDao();
        // Sorts newest first by the Ymdhms column and caps the result at 50 rows.
        List<PlayHistory> histories = dao.queryBuilder()
                .orderDesc(PlayHistoryDao.Properties.Ymdhms)
                .limit(50)
                .list();
        // An empty result leaves the list as it was, which is empty on the first load.
        if (histories != null && histories.size() != 0 ) {
            mHistoryList.clear();
            mHistoryList.addAll(histories);
            historyListAdapter.notifyDataSetChanged();
        }
    }

    class HistoryListAdapter extends TvGridLayout.Adapter<PlayHistory> {

        public HistoryListAdapter(List<PlayHistory> datas) {
            super(datas);
        }

        @Override
        public void onBindViewHolder(TvGridLayout.ViewHolder holder, PlayHistory data, int position,
                int viewType) {

            // Every cell spans one row and one column with equal weight; a width of 0 lets the
            // weights set the width.
            holder.rowWeight = 1f;
            holder.colWeight = 1f;
            holder.gravity = Gravity.FILL;
            holder.rowSpan = 1;
            holder.colSpan = 1;
            holder.itemView.getLayoutParams().width = 0;
            // The tag is read back by onItemClick.
            holder.itemView.setTag(data);

            TextView titleView = holder.itemView.findViewById(R.id.item_title);
            TextView typeView = holder.itemView.findViewById(R.id.item_type);
            TextView timeView = holder.itemView.findViewById(R.id.item_time);
            titleView.setText(data.getTitle());
            typeView.setText(BaseConfig.getVideoSourceTypeName(data.getType()));
            // Drops the first five characters of the stored timestamp string; a string shorter
            // than five characters throws.
            timeView.setText(data.getYmdhms().substring(5));
        }

        @Override
        public int getItemLayout(int position, int viewType) {
            return R.layout.item_video_history;
        }

    }
}
