/*
 * Plays one video given by intent extras, either by handing it to an external app or in the
 * embedded PlayerView. onCreate reads the stored player type, codec and cache flag from
 * BaseApplication. It then resolves title, URL, MIME type and request headers from the intent, and
 * finishes at once if no URL is given. initView configures the PlayerView and builds the exit and
 * settings dialogs that dispatchKeyEvent opens, so those dialogs exist only after initView has
 * run. The settings dialog writes changes back to BaseApplication, and the video listener closes
 * the activity on completion or after a failed retry.
 */
package com.talvizo.waterbear.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.android.player.PlayerView;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.util.StringUtils;
import com.talvizo.waterbear.util.ToastUtils;
import com.talvizo.waterbear.util.VideoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerActivity extends Activity {
    private static final String TAG = PlayerActivity.class.getSimpleName();
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PAGEURL = "pageurl";
    public static final String EXTRA_VIDEOURL = "videourl";
    public static final String EXTRA_MIMETYPE = "mimetype";
    /**
     * The value is a JSON object string whose entries become the request headers passed to the
     * player.
     */
    public static final String EXTRA_HEADER = "header";
    private PlayerView mPlayerView;
    private String mTitle, mPageUrl, mVideoUrl, mMimeType;
    /**
     * Stays null unless a non-empty header extra is given.
     */
    private HashMap<String, String> mHeaders;
    /**
     * These defaults are replaced in onCreate by the values stored in BaseApplication; types 1, 2
     * and 3 match the tags on the settings dialog's radio buttons.
     */
    private int mPlayerType = 1, mPlayerCodec = 2;
    /**
     * isRetryPlay records that one error retry has already been made, so the next error ends
     * playback.
     */
    private boolean mPlayerCached = true, isRetryPlay = false;
    private AlertDialog menuDialog, exitDialog;
    private List<RadioButton> radioPlayerTypes, radioPlayerCaches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Keeps the screen from dimming while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPlayerType = BaseApplication.instance().getPlayerType();
        mPlayerCodec = BaseApplication.instance().getPlayerCodec();
        mPlayerCached = BaseApplication.instance().getPlayerCached();

        Intent intent = getIntent();
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        mPageUrl = intent.getStringExtra(EXTRA_PAGEURL);
        mVideoUrl = intent.getStringExtra(EXTRA_VIDEOURL);
        // An explicit MIME extra wins; otherwise a URL that VideoUtils recognises as M3U8 gets the
        // HLS type, and anything else gets the generic video type. This matters in initView, where
        // only a type not starting with "video" can keep caching on.
        if (intent.hasExtra(EXTRA_MIMETYPE)) {
            mMimeType = intent.getStringExtra(EXTRA_MIMETYPE);
        } else if (VideoUtils.isM3U8Exactly(mVideoUrl)) {
            mMimeType = "application/x-mpegURL";
        } else {
            mMimeType = "video/*";
        }
        if (intent.hasExtra(EXTRA_HEADER)) {
            String headerStr = intent.getStringExtra(EXTRA_HEADER);
            if (!StringUtils.isEmpty(headerStr)) {
                mHeaders = new HashMap<>();
                // The header string is parsed as JSON and its entries copied, so
                // {"User-Agent":"tv"} gives a one-entry map.
                mHeaders.putAll((Map) JSONObject.parse(headerStr));
            }
        }
        if (StringUtils.isEmpty(mTitle))
            mTitle = getResources().getString(R.string.tip_title_empty);

        // Without a URL there is nothing to play, and the activity finishes before initView, so
        // mPlayerView and both dialogs stay null.
        if (StringUtils.isEmpty(mVideoUrl)) {
            ToastUtils.showShortSafe(R.string.tip_error_miss_info);
            finish();
            return;
        }

        // Type 3 hands the video to an external system player
        if (mPlayerType == 3) {
            try {
                // The intent carries the generic video type so that any external video app can
                // match it; mMimeType stays for the fallback player below.
                Intent externalIntent = new Intent(Intent.ACTION_VIEW);
                externalIntent.setDataAndType(Uri.parse(mVideoUrl), "video/*");
                startActivity(externalIntent);
                finish();
            } catch (Exception e) {
                ToastUtils.showShortSafe(R.string.tip_player_system_failed);
                mPlayerType = 2;
                initView();
            }
        } else {
            initView();
        }
    }

    private void initView() {
        mPlayerView = findViewById(R.id.player_view);
        mPlayerView.start();
        if (mPlayerCached && mMimeType.startsWith("video")) {
            mPlayerCached = false;
        }
        Log.i(TAG, "mPlayerType=" + mPlayerType + ", mPlayerCached=" + mPlayerCached + ", mMimeType=" + mMimeType + ", mVideoUrl=" + mVideoUrl + ", mHeaders=" + mHeaders);
        mPlayerView.setTitle(mTitle);
        mPlayerView.setVideoSource(mVideoUrl, mHeaders, mMimeType);
        mPlayerView.setPlayerType(mPlayerType);
        mPlayerView.setPlayerCodec(mPlayerCodec);
        mPlayerView.setPlayerCached(mPlayerCached);
        mPlayerView.setVideoListener(mVideoListener);
        // Both dialogs read mPlayerType and mPlayerCached, so they are built after those values
        // are settled for this playback.
        initMenuDialog();
        initExitDialog();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are intercepted; the matching key-up and all other keys go to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                // Back and D-pad up both ask for confirmation instead of leaving directly.
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DPAD_UP:
                    exitDialog.show();
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    menuDialog.show();
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void initExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tit_player_exit);
        // Because the dialog is not cancelable, Back or an outside touch cannot close it; only the
        // two buttons do.
        builder.setCancelable(false);
        builder.setMessage(R.string.tip_player_is_or_not_exit);
        builder.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                finish();
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
            }
        });
        exitDialog = builder.create();
    }

    private void initMenuDialog() {
        radioPlayerTypes = new ArrayList<>();
        radioPlayerCaches = new ArrayList<>();

        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_player_menu, null);
        RadioButton radioPlayerType1 = layout.findViewById(R.id.type_ijkplayer);
        // Each radio button's tag holds the player type it stands for, and the confirm handler
        // reads the type back from the tag of whichever button is checked.
        radioPlayerType1.setTag(1);
        radioPlayerTypes.add(radioPlayerType1);
        RadioButton radioPlayerType2 = layout.findViewById(R.id.type_exoplayer);
        radioPlayerType2.setTag(2);
        radioPlayerTypes.add(radioPlayerType2);
        RadioButton radioPlayerType3 = layout.findViewById(R.id.type_mideoplayer);
        radioPlayerType3.setTag(3);
        radioPlayerTypes.add(radioPlayerType3);

        radioPlayerCaches.add(layout.findViewById(R.id.cache_yes));
        radioPlayerCaches.add(layout.findViewById(R.id.cache_no));

        // The checks are set by hand so the dialog opens showing the current type and cache flag.
        for (int i = 0; i < radioPlayerTypes.size(); i++) {
            RadioButton radioPlayerType = radioPlayerTypes.get(i);
            if ((int) radioPlayerType.getTag() == mPlayerType) {
                radioPlayerType.setChecked(true);
            } else {
                radioPlayerType.setChecked(false);
            }
        }
        if (mPlayerCached) {
            radioPlayerCaches.get(0).setChecked(true);
            radioPlayerCaches.get(1).setChecked(false);
        } else {
            radioPlayerCaches.get(0).setChecked(false);
            radioPlayerCaches.get(1).setChecked(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(layout).setTitle(R.string.tit_player_settings);
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stays 0 if no type button is checked.
                int playerType = 0;
                for (int i = 0; i < radioPlayerTypes.size(); i++) {
                    RadioButton radioPlayerType = radioPlayerTypes.get(i);
                    if (radioPlayerType.isChecked()) {
                        playerType = (int) radioPlayerType.getTag();
                        break;
                    }
                }
                boolean playerCached = radioPlayerCaches.get(0).isChecked();
                // Settings are saved only when something changed, and mPlayerCodec is saved
                // unchanged. The running PlayerView is not reconfigured here, but the new type
                // does change which retry onError picks.
                if (playerType != mPlayerType ||
                        playerCached != mPlayerCached) {
                    mPlayerType = playerType;
                    mPlayerCached = playerCached;
                    BaseApplication.instance().setPlayerConfig(mPlayerType, mPlayerCodec, mPlayerCached);
                }
                menuDialog.dismiss();
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The buttons show the settings in effect again, not the cancelled choice.
                for (RadioButton radioPlayerType : radioPlayerTypes) {
                    radioPlayerType.setChecked((int) radioPlayerType.getTag() == mPlayerType);
                }
                radioPlayerCaches.get(0).setChecked(mPlayerCached);
                radioPlayerCaches.get(1).setChecked(!mPlayerCached);
                menuDialog.dismiss();
            }
        });
        menuDialog = builder.create();
    }

    private PlayerView.VideoListener mVideoListener = new PlayerView.VideoListener() {
        @Override
        public boolean onCompleted() {
            finish();
            return false;
        }

        @Override
        public boolean onError() {
            // On the first error a retry starts with the other of types 1 and 3, chosen from
            // mPlayerType. A second error shows a message and finishes. For any other type no
            // retry starts, but the flag is still set, so the next error ends playback.
            if (isRetryPlay) {
                ToastUtils.showLongSafe(R.string.tip_play_video_error);
                finish();
            } else {
                // Retry once with the other player before giving up
                isRetryPlay = true;
                mPlayerView.isPlaying();
                if (mPlayerType == 1) {
                    ToastUtils.showShortSafe("尝试使用兼容播放器播放");
                    mPlayerView.tryToStart(3);
                } else if (mPlayerType == 3) {
                    ToastUtils.showShortSafe("尝试使用默认播放器播放");
                    mPlayerView.tryToStart(1);
                }
            }
            return false;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground, and nothing in this class
        // resumes it.
        mPlayerView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPlayerView is null when onCreate finished before initView, either for a missing URL or
        // after an external player was started.
        if (mPlayerView != null) {
            mPlayerView.releaseAll();
        }
    }
}
