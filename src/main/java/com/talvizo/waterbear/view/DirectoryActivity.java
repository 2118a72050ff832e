/*
 * Shows one directory of a favorite: a header built from JSON passed in the Intent, and a TV grid
 * of its subfolders and resources filled by a service reply. onCreate parses the extra, picks one
 * of two services by fav_master, sends the request and sets up the grid. The handler refills the
 * shared mResourceList from a matching OK reply and notifies the adapter. Clicking a resource
 * opens VideoBrowserActivity, while clicking a folder opens another DirectoryActivity whose JSON
 * carries the parent's favorite fields, so the header and service choice pass down each level. An
 * exception during setup ends the activity.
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
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.base.BaseConfig;
import com.talvizo.waterbear.base.BaseService;
import com.talvizo.waterbear.base.WBService;
import com.owen.focus.AbsFocusBorder;
import com.owen.tvgridlayout.SimpleOnItemListener;
import com.owen.tvgridlayout.TvGridLayout;

import java.util.ArrayList;
import java.util.List;

public class DirectoryActivity extends BaseActivity {
    private static final String TAG = DirectoryActivity.class.getSimpleName();
    /**
     * Carries the directory as a JSON string, read for favid, dirid, fav_master, fav_name, title,
     * fav_enddate, resnum and, when present, dir_name.
     */
    public static final String EXTRA_DATA = "data";
    private JSONObject mDirectoryInfo;
    private BaseService mDirectoryInfoService;
    private ResourceListAdapter resourceListAdapter;
    /**
     * One list shared by the handler and the adapter; the handler changes it in place, so the
     * adapter, holding the same reference, sees new rows.
     */
    private List<JSONObject> mResourceList;
    /**
     * Kept so they can be handed on to child directories when a folder is clicked.
     */
    private String mFavName = null;
    private String mDirName = null;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies whose arg1 differs from this service's request id are ignored.
            if (msg.arg1 == mDirectoryInfoService.getRequestId()) {
                Log.i(TAG, mDirectoryInfoService.getRequestUrl());
                // what == MsgWhat.OK is the success case; any other reply leaves the list
                // unchanged.
                if (msg.what == BaseConfig.MsgWhat.OK) {
                    JSONObject data = (JSONObject) msg.obj;
                    JSONArray directories = data.getJSONArray("dirs");
                    JSONArray resources = data.getJSONArray("ress");
                    // Folders are added before resources, so 2 dirs and 3 ress fill positions 0 to
                    // 1 with folders and 2 to 4 with resources.
                    mResourceList.clear();
                    mResourceList.addAll(directories.toJavaList(JSONObject.class));
                    mResourceList.addAll(resources.toJavaList(JSONObject.class));
                    resourceListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_directory);
        initFocusBorder(AbsFocusBorder.Mode.TOGETHER);
        mResourceList = new ArrayList<>();
        Intent intent = getIntent();
        try {
            mDirectoryInfo = JSONObject.parseObject(intent.getStringExtra(EXTRA_DATA));
            // A value of 1 uses the first service with only dirid; any other value, including a
            // missing key that getIntValue reads as 0, uses the second service, which also needs
            // favid.
            if (mDirectoryInfo.getIntValue("fav_master") == 1) {
                mDirectoryInfoService = WBService.getFavoriteDirectoryInfoService(this, mHandler);
            } else {
                mDirectoryInfoService = WBService.getFavoriteDirectoryInfo2Service(this, mHandler);
                mDirectoryInfoService.addParam("favid", mDirectoryInfo.getString("favid"));
            }
            mDirectoryInfoService.addParam("dirid", mDirectoryInfo.getString("dirid"));
            // The reply comes back as a Message to mHandler.
            mDirectoryInfoService.get();

            TextView favName = findViewById(R.id.favorite_name);
            TextView dirName = findViewById(R.id.directory_name);
            TextView favDate = findViewById(R.id.favorite_date);
            TextView directoryStat = findViewById(R.id.directory_stat);

            mFavName = mDirectoryInfo.getString("fav_name");
            mDirName = mDirectoryInfo.getString("title");
            // Child directories arrive with dir_name set from the parent, so the header shows a
            // path: parent "A" and title "B" give "A / B", and a further level gives "A / B / C".
            if (mDirectoryInfo.containsKey("dir_name")) {
                mDirName = mDirectoryInfo.getString("dir_name") + " / " + mDirName;
            }
            favName.setText(mFavName);
            favDate.setText("(" + mDirectoryInfo.getString("fav_enddate") + ")");
            dirName.setText(mDirName);
            directoryStat.setText("资源总计 " + mDirectoryInfo.getString("resnum"));
            initResourceListView();
        } catch (Exception e) {
            // A missing or unparsable extra, or any other failure above, ends the activity.
            finish();
        }
    }

    private void initResourceListView() {
        TvGridLayout resourceListView = findViewById(R.id.resource_listview);
        resourceListAdapter = new ResourceListAdapter(mResourceList);
        resourceListView.setAdapter(resourceListAdapter);
        resourceListView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvGridLayout parent, View view, int position) {
                // The row's JSON object was stored as the view's tag in onBindViewHolder; a resid
                // key marks a playable resource, its absence a subfolder.
                JSONObject resource = (JSONObject) view.getTag();
                Intent intent;
                if (resource.containsKey("resid")) {
                    intent = new Intent(getApplicationContext(), VideoBrowserActivity.class);
                    intent.putExtra("type", BaseConfig.VideoSourceType.FAVORITE);
                    intent.putExtra("title", resource.getString("title"));
                    intent.putExtra("url", resource.getString("pageurl"));
                    startActivity(intent);
                } else {
                    intent = new Intent(getApplicationContext(), DirectoryActivity.class);
                    // These fields are written into the clicked row's own object, so the child
                    // sees the same favid, favorite name, end date and service choice, and
                    // mDirName becomes its dir_name prefix.
                    resource.put("favid", mDirectoryInfo.getString("favid"));
                    resource.put("fav_name", mFavName);
                    resource.put("dir_name", mDirName);
                    resource.put("fav_master", mDirectoryInfo.getIntValue("fav_master"));
                    resource.put("fav_enddate", mDirectoryInfo.getString("fav_enddate"));
                    intent.putExtra(EXTRA_DATA, resource.toJSONString());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Binds each JSON object of mResourceList to one item_favorite_resource cell.
     */
    class ResourceListAdapter extends TvGridLayout.Adapter<JSONObject> {

        public ResourceListAdapter(List<JSONObject> datas) {
            super(datas);
        }

        @Override
        public int getItemLayout(int position, int totalSpan) {
            return R.layout.item_favorite_resource;
        }

        @Override
        public void onBindViewHolder(TvGridLayout.ViewHolder holder, JSONObject data, int position, int totalSpan) {
            // Every cell spans one row and one column with equal weights and fills its cell.
            holder.rowWeight = 1;
            holder.colWeight = 1;
            holder.gravity = Gravity.FILL;
            holder.rowSpan = 1;
            holder.colSpan = 1;
            // width 0: sized by the grid weights
            holder.itemView.getLayoutParams().width = 0;
            ImageView resourceType = holder.itemView.findViewById(R.id.item_icon);
            TextView titleTextView = holder.itemView.findViewById(R.id.item_title);
            TextView remarkTextView = holder.itemView.findViewById(R.id.item_remark);
            // Read back by onItemClick to decide what the click opens.
            holder.itemView.setTag(data);
            titleTextView.setText(data.getString("title"));
            // Same resid test as the click handler, so the icon matches what a click opens.
            if (data.containsKey("resid")) {
                resourceType.setImageResource(R.mipmap.ic_video);
                int episodeId = data.getIntValue("episodeid");
                // An episode id of 0 or less, or a missing one, hides the remark line; a folder
                // shows it again on a recycled view.
                if (episodeId > 0) {
                    remarkTextView.setText("第" + episodeId + "集");
                    remarkTextView.setVisibility(View.VISIBLE);
                } else {
                    remarkTextView.setVisibility(View.GONE);
                }
            } else {
                resourceType.setImageResource(R.mipmap.ic_folder);
                // A folder's remark shows its resnum count.
                remarkTextView.setText("资源总计 " + data.getString("resnum"));
                remarkTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
