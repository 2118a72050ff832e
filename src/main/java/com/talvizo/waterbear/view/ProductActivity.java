/*
 * Shows one product's name, price and image, and refreshes them from the product-info service.
 * onCreate takes product JSON from the data extra, or just an id from the id extra, and finishes
 * if neither is present. It then starts a request keyed by that id and renders whatever data it
 * already has. The handler replaces that data with the response and renders again.
 */
package com.talvizo.waterbear.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.base.BaseConfig;
import com.talvizo.waterbear.base.BaseService;
import com.talvizo.waterbear.base.WBService;

public class ProductActivity extends BaseActivity {
    private static final String TAG = ProductActivity.class.getSimpleName();
    public static final String EXTRA_ID = "productid";
    public static final String EXTRA_DATA = "data";
    private BaseService mProductInfoService;
    private String mProductid;
    private JSONObject mProductInfo;

    private ImageView mBannerIV;
    private TextView mNameTV, mPriceTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        Intent intent = getIntent();
        try {
            // A full data extra takes precedence and lets the page fill in before the request
            // returns, with its productid field supplying the request id. Any exception during
            // parsing or setup finishes the activity.
            if (intent.hasExtra(EXTRA_DATA)) {
                mProductInfo = JSONObject.parseObject(intent.getStringExtra(EXTRA_DATA));
                mProductid = mProductInfo.getString("productid");
            } else if (intent.hasExtra(EXTRA_ID)) {
                mProductid = intent.getStringExtra(EXTRA_ID);
            } else {
                finish();
                return;
            }

            mNameTV = findViewById(R.id.product_name);
            mPriceTV = findViewById(R.id.product_price);
            mBannerIV = findViewById(R.id.product_image);

            mProductInfoService = WBService.getProductInfoService(ProductActivity.this, mHandler);
            // The id extra's name doubles as the request parameter name.
            mProductInfoService.addParam(EXTRA_ID, mProductid).get();
            initBaseView();
        } catch (Exception e) {
            finish();
            return;
        }
    }

    private void initBaseView() {
        // Does nothing when only an id was given and no response has arrived yet.
        if (mProductInfo != null && !mProductInfo.isEmpty()) {
            mNameTV.setText(mProductInfo.getString("title"));
            mPriceTV.setText(mProductInfo.getString("price1"));
            loadImage(mBannerIV, mProductInfo.getString("imgurl2"));
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose arg1 does not match the current request id are ignored. Only what ==
            // MsgWhat.OK is treated as a successful result whose obj is the product JSON.
            if (msg.arg1 == mProductInfoService.getRequestId()) {
                Log.i(TAG, mProductInfoService.getRequestUrl());
                if (msg.what == BaseConfig.MsgWhat.OK) {
                    mProductInfo = (JSONObject) msg.obj;
                    initBaseView();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
