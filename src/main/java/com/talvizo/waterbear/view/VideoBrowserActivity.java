/*
 * Opens a web page in a Crosswalk view to find its video stream, then hands that stream to
 * PlayerActivity. onCreate checks the intent extras and, if the page URL is itself a video, plays
 * it at once. Otherwise onXWalkReady sets up the view, stops CSS and images from loading, and
 * checks the MIME type of each response. The first video response, or the direct URL, goes through
 * tryToPlayVideo, which packs the URL, MIME type and request headers plus cookies into a message.
 * The handler saves a history row, starts the player and finishes, and the messagePosted flag lets
 * only one such message through.
 */
package com.talvizo.waterbear.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.base.BaseConfig;
import com.talvizo.waterbear.db.PlayHistory;
import com.talvizo.waterbear.db.PlayHistoryDao;
import com.talvizo.waterbear.util.AssetUtils;
import com.talvizo.waterbear.util.DateTimeUtils;
import com.talvizo.waterbear.util.StringUtils;
import com.talvizo.waterbear.util.ToastUtils;
import com.talvizo.waterbear.util.VideoUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class VideoBrowserActivity extends XWalkActivity {

    public static final String TAG = VideoBrowserActivity.class.getSimpleName();

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ID = "id";

    /**
     * Set as the view's user agent in onXWalkReady, so every request from the page claims to come
     * from mobile Safari.
     */
    private static final String MOBILE_USER_AGENT =
            "Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1";

    private static final Pattern cssPattern = Pattern.compile("^http[^?]*\\.css(\\?.*)?$",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern imagePattern =
            Pattern.compile("^http[^?]*\\.(swf|jpg|jpeg|png|gif|bmp)(\\?.*)?$",
                    Pattern.CASE_INSENSITIVE);

    /**
     * Holds one of the three accepted BaseConfig.VideoSourceType values once onCreate passes its
     * checks; saveHistory uses it to choose between update and insert.
     */
    private int mType = 0;
    /**
     * Row id of the history record being replayed. It is read only for the HISTORY type, where a
     * zero value ends the activity.
     */
    private long mHistoryId = 0L;
    private String mPageUrl;
    private String mTitle;
    /**
     * Request headers of the video response, captured just before tryToPlayVideo so they reach the
     * player; null when the page URL itself was the video.
     */
    private Map<String, String> mHeaders;
    /**
     * Created in onXWalkReady and null before that, so a video played straight from onCreate
     * carries no cookie header.
     */
    private XWalkCookieManager cookieManager;
    /**
     * Text of the wan23video.js asset, handed to the view after each finished load; when it is
     * null the page is left as it is.
     */
    private String mVideoJSSnippets;

    /**
     * Set by the first tryToPlayVideo call that posts a message. After that, no more messages are
     * posted and later video responses don't overwrite mHeaders.
     */
    private boolean messagePosted = false;

    View loadingView;  // 加载提示视图
    XWalkView walkView;
    TextView loadingProgress;
    TextView loadingTips;

    /**
     * Built once in onCreate and shown by BACK or DPAD_UP. It is not cancelable, so only its two
     * buttons close it.
     */
    private AlertDialog exitDialog;

    /**
     * Registered under SCOPE, so page script can call wan23.playError() and wan23.playSuccess();
     * both of them only log.
     */
    class WebJSInterface {
        public static final String SCOPE = "wan23";

        @JavascriptInterface
        public void playError() {
            Log.i("WebJSInterface", "playError");
        }

        @JavascriptInterface
        public void playSuccess() {
            Log.i("WebJSInterface", "playSuccess");
        }
    }

    /**
     * Created as an activity field, so it handles messages on the main thread. The history save,
     * the PlayerActivity start and finish() therefore all run there, even when the message comes
     * from a view callback.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    JSONObject data = (JSONObject) msg.obj;
                    if (data != null) {
                        // 临时保存浏览、观看记录
                        saveHistory();

                        // Extras carry the page URL and title, the video URL, the MIME type only
                        // when it is known, and all headers as one JSON object string.
                        Intent intent =
                                new Intent(VideoBrowserActivity.this, PlayerActivity.class);
                        intent.putExtra("pageurl", mPageUrl);
                        intent.putExtra("title", mTitle);
                        intent.putExtra("videourl", data.getString("videourl"));
                        if (data.containsKey("mimetype")) {
                            intent.putExtra("mimetype",
                                    data.getString("mimetype"));
                        }
                        intent.putExtra("header", data.getString("header"));
                        startActivity(intent);
                    } else {
                        ToastUtils.showShortSafe(R.string.tip_browser_video_loading_failed);
                    }

                    // Ends the browser in either branch, so each visit launches the player at most
                    // once.
                    finish();
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_browser);

        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, false);
        walkView = findViewById(R.id.browser_walkview);
        loadingView = findViewById(R.id.browser_loading_view);
        loadingProgress = findViewById(R.id.browser_loading_progress);
        loadingTips = findViewById(R.id.browser_loading_tips);

        Intent intent = getIntent();
        // finish() does not return, so each failed check below returns after it: an invalid
        // type, id or URL reaches no later step.
        try {
            mType = intent.getIntExtra(EXTRA_TYPE, 0);
            Log.i(TAG, "mType = " + mType);
            if (mType != BaseConfig.VideoSourceType.RECOMMEND &&
                    mType != BaseConfig.VideoSourceType.FAVORITE &&
                    mType != BaseConfig.VideoSourceType.HISTORY) {
                finish();
                return;
            }

            if (mType == BaseConfig.VideoSourceType.HISTORY) {
                mHistoryId = intent.getLongExtra(EXTRA_ID, 0L);
                if (mHistoryId == 0L) {
                    // 重新播放必须要有ID
                    finish();
                    return;
                }
            }

            mPageUrl = intent.getStringExtra(EXTRA_URL);
            mTitle = intent.getStringExtra(EXTRA_TITLE);
            if (StringUtils.isEmpty(mPageUrl) || !mPageUrl.startsWith("http")) {
                ToastUtils.showShortSafe(R.string.tip_error_url);
                finish();
                return;
            }

            // if url is video.
            if (VideoUtils.isVideoExactly(mPageUrl)) {
                // A direct video link skips the page entirely: the message is posted before the
                // view is ready, with no request headers and no cookies.
                tryToPlayVideo(mPageUrl, null);
            }

            mVideoJSSnippets = AssetUtils.readFile(this, "wan23video.js");
        } catch (Exception e) {
            // Any exception in the steps above, including one from reading the script asset, ends
            // the activity before the exit dialog is built.
            Log.e(TAG, "intent data error", e);
            finish();
            return;
        }

        // Built last, so dispatchKeyEvent can show it; an activity that finished above never
        // builds it.
        initExitDialog();
    }


    /**
     * Called once the Crosswalk runtime is ready, and only then may walkView be used. That is why
     * the lifecycle and key methods check isXWalkReady().
     */
    @Override
    protected void onXWalkReady() {
        // walkview initial
        XWalkSettings webSettings = walkView.getSettings();
        // Images are blocked and not loaded automatically, and the intercept below also empties
        // image and CSS requests, so the page fetches little beyond its markup, scripts and media.
        webSettings.setBlockNetworkImage(true);
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        // Uses a cached copy whenever one is present, even a stale one, before going to the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Lets media start without a tap, so the page's player can start and produce the video
        // response watched below.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setUserAgentString(MOBILE_USER_AGENT);

        cookieManager = new XWalkCookieManager();
        cookieManager.setAcceptCookie(true);
        walkView.addJavascriptInterface(new WebJSInterface(), WebJSInterface.SCOPE);
        walkView.setResourceClient(new XWalkResourceClient(walkView) {

            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadStarted(XWalkView view, String url) {
                super.onLoadStarted(view, url);
            }

            @Override
            public void onProgressChanged(XWalkView view, int progressInPercent) {
                super.onProgressChanged(view, progressInPercent);
                // Shows the load progress in the loading view as text such as "42%".
                loadingProgress.setText(progressInPercent + "%");
            }

            @Override
            public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view,
                    XWalkWebResourceRequest request) {
                String url = request.getUrl().toString();
                Matcher m;
                m = cssPattern.matcher(url);
                // A stylesheet request gets a text/css response with no data stream instead of a
                // network fetch. URLs that match neither pattern go to the default handling.
                if (m.matches()) {
                    return createXWalkWebResourceResponse("text/css", "UTF-8", null);
                } else {
                    m = imagePattern.matcher(url);
                    if (m.matches()) {
                        // An image request gets an image/jpeg response with no data, whatever the
                        // image's real type.
                        return createXWalkWebResourceResponse("image/jpeg", "UTF-8", null);
                    }

                    return super.shouldInterceptLoadRequest(view, request);
                }
            }

            @Override
            public void onReceivedResponseHeaders(XWalkView view, XWalkWebResourceRequest request,
                    XWalkWebResourceResponse response) {
                super.onReceivedResponseHeaders(view, request, response);
                String mimeType = response.getMimeType();

                // VideoUtils.isVideo decides from the MIME type. The first match captures that
                // request's headers and starts playback; later matches are ignored once
                // messagePosted is set.
                if (VideoUtils.isVideo(mimeType)) {
                    if (!messagePosted) {
                        mHeaders = request.getRequestHeaders();
                        tryToPlayVideo(request.getUrl().toString(), mimeType);
                    }
                }
            }

            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
                // Switches the tip text once a load has finished.
                loadingTips.setText(R.string.tip_browser_video_loading);

                if (mVideoJSSnippets != null) {
                    // Hands the asset text to the view after every finished load, which includes
                    // later navigations inside the page.
                    walkView.loadUrl(mVideoJSSnippets, null);
                }
            }

            @Override
            public void onReceivedSslError(XWalkView xWalkView, ValueCallback<Boolean> valueCallback,
                    SslError sslError) {
                // Answers false to every certificate error, so that load does not go on.
                valueCallback.onReceiveValue(false);
            }
        });


        walkView.setUIClient(new XWalkUIClient(walkView) {
            @Override
            public void onJavascriptCloseWindow(XWalkView xWalkView) {

                super.onJavascriptCloseWindow(xWalkView);
            }

            @Override
            public void onPageLoadStopped(XWalkView xWalkView, String url, LoadStatus status) {
                super.onPageLoadStopped(xWalkView, url, status);
            }

            @Override
            public void onFullscreenToggled(XWalkView xWalkView, boolean enterFullscreen) {
                super.onFullscreenToggled(xWalkView, enterFullscreen);
            }

            @Override
            public boolean onConsoleMessage(XWalkView xWalkView, String message, int lineNumber,
                    String sourceId, ConsoleMessageType messageType) {
                return super.onConsoleMessage(xWalkView, message, lineNumber, sourceId,
                        messageType);
            }

            @Override
            public void onRequestFocus(XWalkView xWalkView) {

                super.onRequestFocus(xWalkView);
            }

            // Returning true marks alert, confirm and prompt as handled, so no dialog is shown.
            // Each is answered at once, so the page's script goes on.
            public boolean onJsAlert(XWalkView xView, String url, String message,
                    XWalkJavascriptResult result) {
                result.confirm();
                return true;
            }

            public boolean onJsConfirm(XWalkView xView, String url, String message,
                    XWalkJavascriptResult result) {
                result.cancel();
                return true;
            }

            public boolean onJsPrompt(XWalkView xView, String url, String message,
                    String defaultValue, XWalkJavascriptResult result) {
                result.cancel();
                return true;
            }
        });
        // Loaded once the settings and clients above are in place, so the first request sends the
        // mobile user agent.
        walkView.loadUrl(mPageUrl);
    }

    /**
     * Packs a video URL for the handler: the headers from mHeaders plus the view's cookies for
     * that URL, serialised as one JSON string. For example, two request headers and a cookie give
     * a three-key object. Only the first call posts its message; later calls build one and drop
     * it.
     */
    private void tryToPlayVideo(String videourl, String mimeType) {
        JSONObject headerJson = new JSONObject();
        if (mHeaders != null) {
            headerJson.putAll(mHeaders);
        }

        if (cookieManager != null) {
            // Cookies are looked up for the video URL rather than the page URL.
            String cookies = cookieManager.getCookie(videourl);
            if (cookies != null && !cookies.isEmpty()) {
                headerJson.put(BaseConfig.HttpHeaderKey.COOKIE, cookies);
            }
        }

        Message m = new Message();
        m.what = 1;
        JSONObject data = new JSONObject();
        data.put("videourl", videourl);
        if (mimeType != null) {
            data.put("mimetype", mimeType);
        }
        data.put("header", headerJson.toJSONString());
        m.obj = data;

        // The flag is checked here as well as in the response callback, because the onCreate path
        // calls this method without that check.
        if (!messagePosted) {
            messagePosted = true;
            handler.sendMessage(m);
        }
    }

    /**
     * 保存浏览、观看记录
     */
    private void saveHistory() {
        PlayHistoryDao historyDao =
                BaseApplication.instance().getDaoSession().getPlayHistoryDao();
        // A replay rewrites the row with id mHistoryId and a new timestamp, so it sorts first in
        // the history list. Other types first delete every row with the same page URL and then
        // insert a new one, so each page URL keeps a single row.
        if (mType == BaseConfig.VideoSourceType.HISTORY) {
            // 重新播放，更新时间
            PlayHistory history = new PlayHistory();
            history.setId(mHistoryId);
            // Writes the HISTORY type into the row, replacing the type it had before.
            history.setType(mType);
            history.setTitle(mTitle);
            history.setPageurl(mPageUrl);
            history.setYmdhms(DateTimeUtils.getYmdhms());
            // 重置排序时间
            historyDao.update(history);
        } else {
            // 新的浏览、观看记录
            historyDao.queryBuilder()
                    .where(PlayHistoryDao.Properties.Pageurl.eq(mPageUrl))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            PlayHistory history = new PlayHistory();
            history.setType(mType);
            history.setTitle(mTitle);
            history.setPageurl(mPageUrl);
            history.setYmdhms(DateTimeUtils.getYmdhms());
            historyDao.insert(history);
        }
    }

    /**
     * Exit finishes the activity; cancel dismisses the dialog after calling wanVideo.fullscreen()
     * in the page.
     */
    private void initExitDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.tit_video_browser_exit);
        b.setCancelable(false);
        b.setMessage(R.string.tip_video_browser_is_or_not_exit);
        b.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                finish();
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs the page's wanVideo.fullscreen() through a javascript: URL before the
                // dialog closes.
                walkView.loadUrl("javascript:wanVideo.fullscreen();");
                exitDialog.dismiss();
            }
        });

        exitDialog = b.create();
    }

    @Override
    protected void onPause() {
        // Stops the page's timers and hides the view while the activity is paused. This is skipped
        // until the runtime is ready, and after onDestroy has set walkView to null.
        if (isXWalkReady()) {
            if (walkView != null) {
                walkView.pauseTimers();
                walkView.onHide();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts again what onPause paused.
        if (isXWalkReady()) {
            if (walkView != null) {
                walkView.resumeTimers();
                walkView.onShow();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (isXWalkReady()) {
            if (walkView != null) {
                // Clears the cache, SSL choices, form data and view state, then destroys the view.
                // walkView is then set to null, so the other callbacks skip it.
                walkView.clearCache(true);
                walkView.clearDisappearingChildren();
                walkView.clearAnimation();
                walkView.clearMatches();
                walkView.clearSslPreferences();
                walkView.clearFormData();
                walkView.clearFocus();
                walkView.onDestroy();
                walkView = null;
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events act. BACK and DPAD_UP show the exit dialog and are consumed. LEFT,
        // RIGHT and CENTER call back, forward and playOrPause on the page's wanVideo object, and
        // the key is still passed on to the default dispatch.
        if (isXWalkReady()) {
            if (walkView != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int keyCode = event.getKeyCode();
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_BACK:
                            exitDialog.show();
                            return true;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // 快退
                            walkView.loadUrl("javascript:wanVideo.back();");
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // 快进
                            walkView.loadUrl("javascript:wanVideo.forward();");
                            break;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // 播放/暂停
                            walkView.loadUrl("javascript:wanVideo.playOrPause();");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
