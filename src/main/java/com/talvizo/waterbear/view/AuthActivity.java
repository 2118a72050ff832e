package com.talvizo.waterbear.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.base.BaseConfig;
import com.talvizo.waterbear.base.BaseService;
import com.talvizo.waterbear.base.WBService;
import com.talvizo.waterbear.util.QRCodeUtils;
import com.talvizo.waterbear.util.StringUtils;
import com.owen.focus.AbsFocusBorder;

/**
 * QR login screen: fetches a token, shows it as a QR code, then polls the login service until it
 * succeeds, the token expires, or the poll limit is reached.
 */
public class AuthActivity extends BaseActivity {

    private final static String TAG = AuthActivity.class.getSimpleName();

    public static final String EXTRA_TYPE = "type";

    private ImageView mQrcodeIV;
    private BaseService mTokenService;
    private BaseService mLoginService;
    private JSONObject mTokenInfo;
    private TextView mRefreshBtn;
    private boolean mLoginLoading = false;
    private boolean mTokenLoading = false;
    private Handler mTimerHandler = new Handler();
    private int mType = 0;
    private int mCount = 0;
    private boolean mTokenValid = false;

    /**
     * At 3000 ms per poll, 100 polls give roughly 5 minutes before the refresh button appears.
     */
    private final int MAX_LOGIN_COUNT = 100;
    private final int LOGIN_INTERVAL = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        initFocusBorder(AbsFocusBorder.Mode.TOGETHER);

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_TYPE)) {
            mType = intent.getIntExtra(EXTRA_TYPE, 0);
        }

        mTokenInfo = new JSONObject();
        mQrcodeIV = findViewById(R.id.qrcode_image);
        mRefreshBtn = findViewById(R.id.qrcode_refresh);

        mTokenService = WBService.getTvTokenService(AuthActivity.this, mHandler);
        mTokenService.addParam("tvid", BaseApplication.instance().getTvid());
        // The flag blocks the refresh button from sending a second token request while one is in
        // flight.
        mTokenLoading = true;
        mTokenService.get();

        mLoginService = WBService.getTvLoginService(AuthActivity.this, mHandler);
        mLoginService.addParam("tvid", BaseApplication.instance().getTvid());

        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTokenLoading) {
                    mTokenLoading = true;
                    mTokenService.get();
                }
            }
        });
    }

    /**
     * One login poll; the flag keeps a single request in flight at a time, and every sent poll
     * counts toward MAX_LOGIN_COUNT.
     */
    Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {
            if (!mLoginLoading) {
                mLoginLoading = true;
                ++mCount;
                // Sends the token from the latest token response, replacing any earlier token
                // param.
                mLoginService.addParam("token", mTokenInfo.getString("token"));
                mLoginService.get();
            }
        }
    };

    public void reloadQrcodeImage(String token) {
        String peerid = BaseApplication.instance().getPeerid();
        String tvid = BaseApplication.instance().getTvid();
        // The QR payload carries the peer id, tv id, token, URL-encoded device brand and model,
        // and the type passed in the intent.
        String url = "http://m.appsite.example/?#/home/tv_auth/" +
                peerid + '/' + tvid + '/' + token + '/' +
                StringUtils.urlEncode(Build.BRAND) + '/' + StringUtils.urlEncode(Build.MODEL) + '/' + mType;
        Log.i(TAG, "authUrl: " + url);

        // If no bitmap is produced, the previous QR image stays on screen.
        Bitmap bitmap = QRCodeUtils.createImage480(url);
        if (bitmap != null) {
            mQrcodeIV.setImageBitmap(bitmap);
        }
    }

    public void tryToLogin() {
        // Schedules the next poll, or shows the refresh button once polling stops; each new token
        // starts the count again, and a destroyed screen polls no more.
        if (mCount < MAX_LOGIN_COUNT && mTokenValid && !isDestroyed()) {
            mTimerHandler.postDelayed(mTimerTask, LOGIN_INTERVAL);
        } else {
            mRefreshBtn.setVisibility(View.VISIBLE);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Responses are routed by request id, since both services report to this handler.
            if (message.arg1 == mTokenService.getRequestId()) {
                Log.i(TAG, mTokenService.getRequestUrl());
                // A failed token request clears mTokenLoading too and shows the refresh button, so
                // refresh can send again.
                mTokenLoading = false;
                if (message.what == BaseConfig.MsgWhat.OK) {  // 请求数据成功
                    mTokenInfo = (JSONObject) message.obj;
                    reloadQrcodeImage(mTokenInfo.getString("token"));
                    mTokenValid = true;
                    mRefreshBtn.setVisibility(View.GONE);
                    mCount = 0;
                    tryToLogin();
                } else {
                    mRefreshBtn.setVisibility(View.VISIBLE);
                }
            } else if (message.arg1 == mLoginService.getRequestId()) {
                mLoginLoading = false;
                Log.i(TAG, mLoginService.getRequestUrl());
                if (message.what == BaseConfig.MsgWhat.OK) {  // 请求数据成功
                    toast("授权成功");
                    finish();
                } else {
                    BaseService.ResponseResult result = (BaseService.ResponseResult)message.obj;
                    // NOK keeps polling; TOKEN_INVALID marks the token invalid and shows refresh;
                    // any other code stops polling and shows refresh too.
                    if (result.getErrcode() == BaseConfig.ErrorCode.NOK) {
                        tryToLogin();
                    } else if (result.getErrcode() == BaseConfig.ErrorCode.TOKEN_INVALID) {
                        mTokenValid = false;
                        tryToLogin();
                    } else {
                        mRefreshBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending poll so it cannot fire after the activity is destroyed.
        mTimerHandler.removeCallbacks(mTimerTask);
        super.onDestroy();
    }
}
