/*
 * Shows a shop's cover, name and profile above a grid of its products, each of which opens
 * ProductActivity. onCreate takes shop JSON or an id from the intent, finishes if neither is
 * there, requests the shop by id and renders the data it already has. The grid adapter is given
 * mProductList. When the response arrives, the handler clears and refills that same list and then
 * notifies the adapter.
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

public class ShopActivity extends BaseActivity {
    private static final String TAG = ShopActivity.class.getSimpleName();
    public static final String EXTRA_ID = "shopid";
    public static final String EXTRA_DATA = "data";
    private BaseService mShopInfoService;
    private String mShopid;
    private JSONObject mShopInfo;

    private ImageView mCoverIV;
    private TextView mNameTV, mProfileTV;
    /**
     * The adapter is given this list instance, and the handler updates it in place rather than
     * replacing it.
     */
    private List<JSONObject> mProductList;
    private ProductListAdapter mProductAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        initFocusBorder(AbsFocusBorder.Mode.TOGETHER);
        Intent intent = getIntent();
        try {
            // The data extra wins over the id extra, and with it the page renders before the
            // response arrives. Any exception during setup is printed and finishes the activity.
            if (intent.hasExtra(EXTRA_DATA)) {
                mShopInfo = JSONObject.parseObject(intent.getStringExtra(EXTRA_DATA));
                mShopid = mShopInfo.getString("shopid");
            } else if (intent.hasExtra(EXTRA_ID)) {
                mShopid = intent.getStringExtra(EXTRA_ID);
            } else {
                finish();
                return;
            }

            mCoverIV = findViewById(R.id.shop_image);
            mNameTV = findViewById(R.id.shop_name);
            mProfileTV = findViewById(R.id.shop_profile);
            mProductList = new ArrayList<>();

            mShopInfoService = WBService.getShopInfoService(ShopActivity.this, mHandler);
            mShopInfoService.addParam(EXTRA_ID, mShopid).get();
            // The grid starts empty whatever the intent held; products come only from the
            // response.
            initBaseView();
            initProductListView();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
    }

    private void initBaseView() {
        if (mShopInfo != null && !mShopInfo.isEmpty()) {
            mNameTV.setText(mShopInfo.getString("name"));
            mProfileTV.setText(mShopInfo.getString("profile"));
            loadImage(mCoverIV, mShopInfo.getString("imgurl"));
        }
    }

    private void initProductListView() {
        TvGridLayout productListView = findViewById(R.id.product_listview);
        mProductAdapter = new ProductListAdapter(mProductList);
        productListView.setAdapter(mProductAdapter);
        productListView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvGridLayout parent, View v, int position) {
                // The tag set in onBindViewHolder holds the product JSON. It is passed whole, so
                // ProductActivity can render it at once and read its productid.
                JSONObject product = (JSONObject) v.getTag();
                Intent intent = new Intent(ShopActivity.this.getApplicationContext(), ProductActivity.class);
                intent.putExtra(ProductActivity.EXTRA_DATA, product.toJSONString());
                startActivity(intent);
            }
        });
    }

    class ProductListAdapter extends TvGridLayout.Adapter<JSONObject> {

        public ProductListAdapter(List<JSONObject> mData) {
            super(mData);
        }

        @Override
        public void onBindViewHolder(TvGridLayout.ViewHolder holder, JSONObject item, int itemViewType, int position) {
            // Every cell spans one row and one column with equal weights, and a width of 0 lets
            // the column weights alone divide the row width.
            holder.rowWeight = 1;
            holder.colWeight = 1;
            holder.gravity = Gravity.FILL;
            holder.rowSpan = 1;
            holder.colSpan = 1;
            holder.itemView.getLayoutParams().width = 0;
            ImageView productCoverIV = holder.itemView.findViewById(R.id.product_image);
            TextView productNameTV = holder.itemView.findViewById(R.id.product_name);
            holder.itemView.setTag(item);
            loadImage(productCoverIV, item.getString("imgurl"));
            productNameTV.setText(item.getString("title"));
        }

        @Override
        public int getItemLayout(int position, int viewType) {
            return R.layout.item_shop_product;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Responses are matched to the current request by arg1, and only an OK result is used.
            // The products array in the shop JSON then replaces the grid's contents.
            if (msg.arg1 == mShopInfoService.getRequestId()) {
                Log.i(TAG, mShopInfoService.getRequestUrl());
                if (msg.what == BaseConfig.MsgWhat.OK) {
                    mShopInfo = (JSONObject) msg.obj;
                    initBaseView();
                    mProductList.clear();
                    mProductList.addAll(mShopInfo.getJSONArray("products").toJavaList(JSONObject.class));
                    mProductAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
