package com.talvizo.waterbear.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.media.cache.CacheManager;
import com.owen.focus.AbsFocusBorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen: shows the app version, the video cache size with a clear action, and a dialog
 * for choosing the player type and whether videos are cached.
 */
public class AboutUsActivity extends BaseActivity {

    private final static String TAG = AboutUsActivity.class.getSimpleName();

    private TextView playerSettingsTV;
    private TextView cacheCleanTV;
    private TextView cacheSizeTV;
    private AlertDialog cacheCleanDialog;
    private AlertDialog playerSettingsDialog;

    private List<RadioButton> radioPlayerTypes;
    private List<RadioButton> radioPlayerCaches;
    /**
     * Defaults only until initPlayerSettingsDialog overwrites them with the values held by
     * BaseApplication.
     */
    private int mPlayerType = 2;
    /**
     * Never changed on this screen; it is read from BaseApplication and written back unchanged so
     * setPlayerConfig keeps the stored codec.
     */
    private int mPlayerCodec = 2;
    private boolean mPlayerCached = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initFocusBorder(AbsFocusBorder.Mode.TOGETHER);

        TextView appVersion = findViewById(R.id.app_version);
        String version = BaseApplication.instance().getVersion(this);
        if (version != null) {
            appVersion.setText("当前应用版本： " + version);
        }

        playerSettingsTV = findViewById(R.id.player_settings);

        cacheCleanTV = findViewById(R.id.video_cache_clean);
        cacheSizeTV = findViewById(R.id.video_cache_size);
        // Read once here; it is refreshed only after a confirmed clean, so a cache that grows
        // while the screen is open shows a stale size.
        cacheSizeTV.setText(CacheManager.getCachedSizeMB());
        // Must run before the click listener can fire, since the listener uses cacheCleanDialog
        // without a null check.
        initCachedCleanDialog();
        cacheCleanTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty cache the dialog is skipped and the "already clean" toast is shown
                // instead.
                if (CacheManager.getCachedSize() > 0) {
                    // The dialog was built with the size at creation time, so the message is
                    // rebuilt on every click to show the current size.
                    cacheCleanDialog.setMessage(String.format(getResString(R.string.tip_video_cache_is_or_not_clean), CacheManager.getCachedSizeMB()));
                    cacheCleanDialog.show();
                } else {
                    toast(R.string.tip_video_cache_clean_done);
                }
            }
        });

        // Reads the stored player settings, so it must run before the settings dialog can be
        // shown.
        initPlayerSettingsDialog();
        playerSettingsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerSettingsDialog.show();
            }
        });
    }

    private void initCachedCleanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tit_video_cache_clean);
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false);
        builder.setMessage(String.format(getResString(R.string.tip_video_cache_is_or_not_clean),
                CacheManager.getCachedSizeMB()));
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CacheManager.deleteCacheFile();
                // Refreshes the label right after deletion so it matches the cache size.
                cacheSizeTV.setText(CacheManager.getCachedSizeMB());
                cacheCleanDialog.dismiss();
                toast(R.string.tip_video_cached_clean_finished);
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cacheCleanDialog.dismiss();
            }
        });
        cacheCleanDialog = builder.create();
    }

    /**
     * Builds the player settings dialog once, with the radio buttons reflecting the stored
     * settings when the screen was created; cancel sets them back to those settings.
     */
    private void initPlayerSettingsDialog() {
        mPlayerType = BaseApplication.instance().getPlayerType();
        mPlayerCodec = BaseApplication.instance().getPlayerCodec();
        mPlayerCached = BaseApplication.instance().getPlayerCached();

        this.radioPlayerTypes = new ArrayList<>();
        this.radioPlayerCaches = new ArrayList<>();

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_player_menu, null);
        RadioButton radioButton = dialogView.findViewById(R.id.type_ijkplayer);
        // The tag is the player type value compared with mPlayerType and saved by setPlayerConfig:
        // 1, 2 or 3 in list order.
        radioButton.setTag(1);
        radioPlayerTypes.add(radioButton);

        radioButton = dialogView.findViewById(R.id.type_exoplayer);
        radioButton.setTag(2);
        radioPlayerTypes.add(radioButton);

        radioButton = dialogView.findViewById(R.id.type_mideoplayer);
        radioButton.setTag(3);
        radioPlayerTypes.add(radioButton);

        // 是否缓存视频
        radioPlayerCaches.add(dialogView.findViewById(R.id.cache_yes));
        radioPlayerCaches.add(dialogView.findViewById(R.id.cache_no));

        for (int i=0; i<radioPlayerTypes.size(); ++i) {
            radioButton = radioPlayerTypes.get(i);
            // Tags are boxed Integers; the cast unboxes them and needs every entry to carry a tag.
            int type = (int) radioButton.getTag();
            // If the stored type matches no tag, no type button is checked.
            if (type == mPlayerType) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        }

        if (mPlayerCached) {
            radioPlayerCaches.get(0).setChecked(true);
            radioPlayerCaches.get(1).setChecked(false);
        } else {
            radioPlayerCaches.get(0).setChecked(false);
            radioPlayerCaches.get(1).setChecked(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(AboutUsActivity.this)
                .setView(dialogView).setTitle(R.string.tit_player_settings);
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stays 0 if no type button is checked; 0 differs from any stored type 1 to 3, so
                // it would then be saved.
                int playerType = 0;
                for (int i=0; i<radioPlayerTypes.size(); ++i) {
                    RadioButton radioButton = radioPlayerTypes.get(i);
                    if (radioButton.isChecked()) {
                        playerType = (int) radioButton.getTag();
                        break;
                    }
                }

                boolean playerCached = true;
                if (radioPlayerCaches.get(0).isChecked()) {
                    playerCached = true;
                } else {
                    playerCached = false;
                }

                Log.d(TAG, "playerType=" + playerType + ", playerCached=" + playerCached);
                // Writes only when something changed; mPlayerCodec is passed through as it was
                // loaded.
                if ((playerType != mPlayerType || playerCached != mPlayerCached)) {
                    mPlayerType = playerType;
                    mPlayerCached = playerCached;

                    BaseApplication.instance().setPlayerConfig(mPlayerType, mPlayerCodec, mPlayerCached);
                }

                playerSettingsDialog.dismiss();
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The buttons show the stored settings again, not the cancelled choice.
                for (RadioButton radioButton : radioPlayerTypes) {
                    radioButton.setChecked((int) radioButton.getTag() == mPlayerType);
                }
                radioPlayerCaches.get(0).setChecked(mPlayerCached);
                radioPlayerCaches.get(1).setChecked(!mPlayerCached);
                playerSettingsDialog.dismiss();
            }
        });
        playerSettingsDialog = builder.create();
    }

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
        super.onDestroy();
    }


}
