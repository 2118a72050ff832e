/*
 * Shows one web page in a Crosswalk XWalkView, taking its address and title from the launching
 * Intent. onCreate checks the address and builds the exit dialog. The view's settings, clients and
 * the page load wait for onXWalkReady, which XWalkActivity calls once the runtime can be used.
 * Back opens a confirm dialog instead of leaving at once. Pause, resume and destroy pass on to the
 * view only when the runtime is ready and the view reference is still set. Page script can call
 * into WebJSInterface, whose methods only log.
 */
package com.talvizo.waterbear.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.talvizo.waterbear.R;
import com.talvizo.waterbear.util.StringUtils;
import com.talvizo.waterbear.util.ToastUtils;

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

public class BrowserActivity extends XWalkActivity {
    public final static String TAG = BrowserActivity.class.getSimpleName();
    /**
     * Intent extra keys: a caller puts the page address under EXTRA_URL and a title under
     * EXTRA_TITLE.
     */
    public final static String EXTRA_URL = "url";
    public final static String EXTRA_TITLE = "title";
    /**
     * Created in onXWalkReady, so it stays null until the runtime is ready.
     */
    private XWalkCookieManager cookieManager = null;
    /**
     * Built once in onCreate; onBackPressed shows it and each of its buttons dismisses it.
     */
    private AlertDialog exitDialog;
    private String mPageUrl;
    private String mTitle;


    /**
     * Found in onCreate but configured only in onXWalkReady, and set to null in onDestroy, which
     * is why the lifecycle methods below test it before use.
     */
    XWalkView walkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, false);
        Intent intent = getIntent();
        mPageUrl = intent.getStringExtra(EXTRA_URL);
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        if (StringUtils.isEmpty(mPageUrl) || !mPageUrl.startsWith("http")) {
            ToastUtils.showShortSafe(R.string.tip_error_url);
            finish();
        }
        walkView = findViewById(R.id.browser_walkview);
        initExitDialog();
        // Keeps the screen on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onXWalkReady() {
        walkView.setDrawingCacheEnabled(false);
        walkView.setWillNotCacheDrawing(true);
        XWalkSettings settings = walkView.getSettings();
        // Overview mode with a wide viewport lays pages out at their declared viewport width and
        // starts them zoomed out to fit the view.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        // Script in file URLs cannot reach other origins or other files, while direct file and
        // content access stay on.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);

        cookieManager = new XWalkCookieManager();
        cookieManager.setAcceptCookie(true);

        // Page script calls playSuccess and playError through an object exposed under the SCOPE
        // name.
        walkView.addJavascriptInterface(new WebJSInterface(), WebJSInterface.SCOPE);

        // Each override in this client only calls super, so loading keeps the library's default
        // behavior.
        walkView.setResourceClient(new XWalkResourceClient(walkView) {

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onProgressChanged(XWalkView view, int progressInPercent) {
                super.onProgressChanged(view, progressInPercent);
            }

            @Override
            public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
                return super.shouldInterceptLoadRequest(view, request);
            }

            @Override
            public void onReceivedResponseHeaders(XWalkView view, XWalkWebResourceRequest request, XWalkWebResourceResponse response) {
                super.onReceivedResponseHeaders(view, request, response);
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
            }
        });
        // As with the resource client, every override here calls super except the three script
        // dialog handlers.
        walkView.setUIClient(new XWalkUIClient(walkView) {

            @Override
            public void onJavascriptCloseWindow(XWalkView view) {
                super.onJavascriptCloseWindow(view);
            }

            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                super.onPageLoadStopped(view, url, status);
            }

            @Override
            public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
                super.onFullscreenToggled(view, enterFullscreen);
            }

            /**
             * 屏蔽javascript alert, confirm, prompt: no dialog shows, and each is answered at once so
             * the page's script goes on
             */
            @Override
            public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
                // Answering confirm() with cancel makes the page's script see false.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result) {
                // Cancelling a prompt hands the script null instead of any typed or default value.
                result.cancel();
                return true;
            }

            @Override
            public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
                return super.onConsoleMessage(view, message, lineNumber, sourceId, messageType);
            }

            @Override
            public void onRequestFocus(XWalkView view) {
                super.onRequestFocus(view);
            }
        });
        // Loaded once the settings and clients above are in place, so the first request has them.
        walkView.loadUrl(mPageUrl);
    }

    private void initExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tit_browser_exit);
        // Not cancelable, so the back key or a touch outside cannot close it; only its two buttons
        // do.
        builder.setCancelable(false);
        builder.setMessage(R.string.tip_browser_is_or_not_exit);
        builder.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog first, then ends the activity.
                exitDialog.dismiss();
                BrowserActivity.this.finish();
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
            }
        });
        exitDialog = builder.create();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; only the dialog's exit button finishes the activity.
        exitDialog.show();
    }

    class WebJSInterface {
        public static final String SCOPE = "wan23";

        @JavascriptInterface
        public void playSuccess() {
            Log.i("WebJSInterface", "playSuccess");
        }

        @JavascriptInterface
        public void playError() {
            Log.i("WebJSInterface", "playError");
        }


    }

    @Override
    protected void onPause() {
        // Both guards are needed: the view cannot be used before the runtime is ready, and
        // walkView is null after onDestroy. pauseTimers stops script timers and onHide marks the
        // view hidden.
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
                // Passing true clears the disk cache files as well as memory; form data and SSL
                // choices are cleared next.
                walkView.clearCache(true);
                walkView.clearDisappearingChildren();
                walkView.clearAnimation();
                walkView.clearMatches();
                walkView.clearSslPreferences();
                walkView.clearFormData();
                walkView.clearFocus();
                walkView.onDestroy();
                // Dropping the reference makes the guards in onPause and onResume skip the view
                // afterwards.
                walkView = null;
            }
        }
        super.onDestroy();
    }
}
