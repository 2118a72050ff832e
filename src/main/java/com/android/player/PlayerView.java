/*
 * Hosts a video player inside a FrameLayout: a TextureView for the picture, a loading overlay, top
 * and bottom control bars and a seek bar. A CommonPlayer is created once the texture's surface
 * exists, either straight from the URL or after a local caching proxy reports a proxy URL, so the
 * source, type and cache flag must be set before then or before tryToStart. When the player is
 * prepared it starts playing and two loops run on the shared handler: a progress refresh every
 * second while playing and a 500 ms stall check that toggles the loading overlay. D-pad keys,
 * seek-bar drags and seekToRecord share mTargetPosition, which holds a pending seek target or
 * INVALID_VALUE; while a target is set the progress display shows it instead of the real position.
 */
package com.android.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.baselib.utils.LogUtils;
import com.android.baselib.utils.ScreenUtils;
import com.android.baselib.utils.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Player view driven by the D-pad, the seek bar and touch; its public setters return the view so
 * calls can be chained before playback starts.
 */
public class PlayerView extends FrameLayout implements View.OnClickListener {
    /** 当前的上下文对象 */
    private Context mContext;
    /** 视频标题 */
    private TextView tvTitle;
    /** 控制面板 */
    private LinearLayout bottomBar;
    /** 控制标题面板 */
    private RelativeLayout topBar;
    /** 当前时间 */
    private TextView tvCurTime;
    /** 视频播放时间 */
    private TextView tvEndTime;
    /** 状态控制按钮 */
    private ImageView ivCtrl;
    /** 进度 */
    private SeekBar playSeekBar;
    /** 播放按钮 */
    private ImageView ivPlayIcon;
    /** 用于快进快退等显示进度的文本 */
    private TextView tvProgress;

    /** 播放器 */
    private CommonPlayer mPlayer;
    /** 视频纹理 */
    private Surface mSurface;
    /**
     * Its SurfaceTexture becomes mSurface, the output handed to every player this view creates.
     */
    private TextureView videoView;
    /** 数据源 */
    private String mUrl;
    /**
     * Private copy of the request headers, or null; used for both the direct source and the proxy
     * source.
     */
    private HashMap<String, String> mHeaders;
    private String mMimeType;
    /**
     * Passed to CommonPlayer; a value of 1 also makes onSizeChanged size the view from the display
     * aspect ratio.
     */
    private int mPlayerType;
    private int mPlayerCodec;
    /**
     * When true the player goes through the local caching proxy and gets its data source in
     * onCacheReady instead of initPlayer.
     */
    private boolean mPlayerCached;
    /**
     * Loading overlay, shown from start or tryToStart until onPrepared and then toggled by
     * bufferingRunnable.
     */
    private RelativeLayout mLoadView;
    /** Callback */
    private VideoListener mVideoExternalListener;

    /**
     * Delay in milliseconds between progress refreshes while playing.
     */
    private static final int INTERVAL_TIME = 1000;
    private static final long MAX_VIDEO_SEEK = 1000;
    /**
     * Sentinel meaning "no value"; for mTargetPosition it means no seek is pending.
     */
    private static final int INVALID_VALUE = -1;
    /**
     * Ten seconds, the step added or removed by each left or right key press.
     */
    private static final int SEEK_TIME = 1000 * 10;

    /** 播放器尺寸参数 */
    private int mSurfaceWidth;
    /**
     * Derived in onSizeChanged from mSurfaceWidth and the video's aspect, then applied to the
     * TextureView.
     */
    private int mSurfaceHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    private float mPixelRatio;
    private float mDarRatio;

    /** 播放器状态 */
    private long mTargetPosition = INVALID_VALUE;
    /**
     * Position last shown by updatePlayedProgress; the D-pad steps from this value, not from the
     * player.
     */
    private long mCurPosition = INVALID_VALUE;
    /**
     * Duration cached from the player so key handling can clamp forward seeks without asking the
     * player.
     */
    private long mTotalPosition = INVALID_VALUE;
    /**
     * Tracks play() and pause(); the enter key uses it, not the player's own state, to choose
     * between pausing and playing.
     */
    private boolean isPlaying = false;
    private boolean isPausing = true;
    /**
     * Set in onPrepared; key handling stays off until the player is ready.
     */
    private boolean isStartPlaying = false;
    /**
     * Position seen by the previous stall check, compared with the current one to spot a stalled
     * playback.
     */
    private long oldPosition;

    /** 缓存状态 */
    private int mPercent = 0;
    /**
     * Cache state written by the proxy listener and only shown on the seek bar's secondary
     * progress.
     */
    private long mCacheSize = 0;
    private float mSpeed = 0.0f;

    /** 自动隐藏底部状态 */
    private static final int DEFAULT_HIDE_TIMEOUT = 5000;

    /**
     * Handler message codes; MSG_UPDATE_PROGRESS_PLAYED reschedules itself while playing.
     */
    private static final int MSG_UPDATE_PROGRESS_PLAYED    = 10086;
    private static final int MSG_UPDATE_PROGRESS_DOWNLOADED = 10087;

    /**
     * Layout constructor; the whole view tree is built here, so setTitle and the other setters can
     * be used straight after construction.
     */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayerView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view and binds the child views.
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_player_view, this);
        mContext = context;

        videoView = findViewById(R.id.texture_view);
        mLoadView = findViewById(R.id.rl_wait);
        topBar = findViewById(R.id.rl_top_bar);
        tvTitle = findViewById(R.id.tv_video_title);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        ivCtrl = findViewById(R.id.iv_play);
        tvCurTime = findViewById(R.id.tv_cur_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        playSeekBar = findViewById(R.id.player_seek);
        ivPlayIcon = findViewById(R.id.iv_play_circle);
        tvProgress = findViewById(R.id.tv_progress);
        // The seek bar works in thousandths of the duration, so every progress value is a
        // per-mille, not milliseconds.
        playSeekBar.setMax(1000);
        playSeekBar.setOnSeekBarChangeListener(mSeekListener);

        initVideoView();
    }

    /**
     * Width starts at the screen width and is replaced by the real texture width once the surface
     * is available.
     */
    private void initVideoView() {
        videoView.setSurfaceTextureListener(mSurfaceTextureListener);
        mSurfaceWidth = ScreenUtils.getScreenWidth(mContext);
        mVideoWidth = 0;
        mVideoHeight = 0;
        videoView.setFocusable(true);
        videoView.setFocusableInTouchMode(true);
        // Focus is taken by the texture so the D-pad keys pass through this view's
        // dispatchKeyEvent.
        videoView.requestFocus();
    }

    /**
     * Creates a new CommonPlayer from the current settings; mSurface must already exist because it
     * is handed to the player here or in onCacheReady.
     */
    private void initPlayer() {
        PlayerAttributes attributes = new PlayerAttributes();
        attributes.setVideoCacheSwitch(mPlayerCached);
        mPlayer = new CommonPlayer(mContext, mPlayerType, attributes);
        mPlayer.setOnVideoListener(mVideoListener);

        if (mPlayerCached) {
            mPlayer.setOnLocalProxyCacheListener(mOnLocalProxyCacheListener);
            // The proxy path stops here; data source, surface and prepareAsync follow in
            // onCacheReady once the proxy URL is known.
            mPlayer.startLocalProxy(mUrl, mHeaders);
        } else {
            Uri uri = Uri.parse(mUrl);
            try {
                mPlayer.setDataSource(mContext, uri, mHeaders);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed data source goes through the same listener as player errors, so the
                // external onError fires, and prepare is skipped.
                mVideoListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_IO, e.getMessage());
                return;
            }
            mPlayer.setSurface(mSurface);
            // Preparation runs asynchronously; playback begins in onPrepared.
            mPlayer.prepareAsync();
        }
    }

    /**
     * Only stored; the value is used when the next player is created.
     */
    public PlayerView setPlayerType(int playerType) {
        mPlayerType = playerType;
        return this;
    }

    public PlayerView setPlayerCodec(int playerCodec) {
        mPlayerCodec = playerCodec;
        return this;
    }

    public PlayerView setPlayerCached(boolean enable) {
        mPlayerCached = enable;
        return this;
    }

    public PlayerView setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    /**
     * Headers go into a new map, so later changes to the caller's map do not reach the player;
     * null headers stay null.
     */
    public PlayerView setVideoSource(String url, Map<String, String> headers, String mimeType) {
        mUrl = url;
        if (headers != null) {
            mHeaders = new HashMap<>();
            mHeaders.putAll(headers);
        } else {
            mHeaders = null;
        }
        mMimeType = mimeType;
        return this;
    }

    public PlayerView setVideoListener(VideoListener listener) {
        mVideoExternalListener = listener;
        return this;
    }

    /**
     * Outcome callbacks for the host; the boolean results are not read by this view.
     */
    public interface VideoListener {
        boolean onCompleted();
        boolean onError();
    }

    /**
     * Only shows the loading overlay; the player itself is created when the texture surface
     * becomes available.
     */
    public void start() {
        mLoadView.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the current player and builds a new one with another player type, so a player must
     * already exist.
     */
    public void tryToStart(int playerType) {
        mLoadView.setVisibility(View.VISIBLE);
        mPlayerType = playerType;
        releaseAll();
        initPlayer();
    }

    /**
     * Asks the player directly instead of reading the isPlaying field.
     */
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * Besides starting the player, restarts the progress refresh loop and schedules the stall
     * check.
     */
    public void play() {
        mPlayer.start();
        ivCtrl.setSelected(true);
        isPlaying = true;
        isPausing = false;
        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS_PLAYED);
        mHandler.postDelayed(bufferingRunnable, 500);
    }

    /**
     * The stall check is cancelled in every case, but the flags and play icon change only if the
     * player was actually playing; the progress loop stops on its own because it reschedules only
     * while playing.
     */
    public void pause() {
        mHandler.removeCallbacks(bufferingRunnable);
        if (mPlayer.isPlaying()) {
            ivCtrl.setSelected(false);
            isPlaying = false;
            isPausing = true;
        }
        mPlayer.pause();
    }

    public void stop() {
        pause();
        mPlayer.stop();
    }

    /** 更新播放进度 */
    private void updatePlayedProgress() {
        // A target of INVALID_VALUE means no seek is pending, so the real player position is shown;
        // otherwise the pending target is shown while keys or the seek bar are held.
        long pos = mTargetPosition;
        if (mTargetPosition == INVALID_VALUE) {
            pos = mPlayer.getCurrentPosition();
        }
        // Example: pos 30,000 ms with duration 120,000 ms gives 30,000 * 1000 / 120,000 = 250 of
        // 1000 on the seek bar; a zero or negative duration leaves the bar unchanged.
        long duration = mPlayer.getDuration();
        mTotalPosition = mPlayer.getDuration();
        if (duration > 0) {
            long progress = pos * 1000 / duration;
            Log.i("PlayerView", "updatePlayedProgress position: " + pos + ", duration:" + duration + ", pos:" + progress);
            playSeekBar.setProgress((int) progress);
        }

        tvCurTime.setText(generateTime(pos));
        tvEndTime.setText(generateTime(duration));
        mCurPosition = pos;
        // Rescheduling only while playing is what stops the loop after a pause or stop.
        if (mPlayer.isPlaying()) {
            Message msg = mHandler.obtainMessage(MSG_UPDATE_PROGRESS_PLAYED);
            mHandler.sendMessageDelayed(msg, INTERVAL_TIME);
        }
    }

    /** 更新缓冲进度 */
    private void updateDownloadedProgress() {
        // Converts a cache percent to the seek bar's per-mille scale, for example 45% becomes 450.
        float progress = mPercent * 1.0f / 100 * 1000;
        playSeekBar.setSecondaryProgress((int) progress);
        Log.i("PlayerView", "updateDownloadedProgress progress: " + mPercent +
                "%, size:" + Utility.getSize(mCacheSize) + ", speed:" + Utility.getSize((long) mSpeed) + "/s");
    }

    /** 显示播放底部栏 */
    private void showBar() {
        if (topBar.getVisibility() == GONE) {
            topBar.setVisibility(VISIBLE);
        }
        if (bottomBar.getVisibility() == GONE) {
            bottomBar.setVisibility(VISIBLE);
        }
        mHandler.removeCallbacks(mHideTouchViewRunnable);
        mHandler.postDelayed(mHideTouchViewRunnable, DEFAULT_HIDE_TIMEOUT);
    }

    private Runnable mHideTouchViewRunnable = new Runnable() {
        @Override
        public void run() {
            _hideTouchView();
        }
    };

    /** 隐藏播放控制栏 */
    private void _hideTouchView() {
        if (topBar.getVisibility() == VISIBLE){
            topBar.setVisibility(GONE);
        }
        if (bottomBar.getVisibility() == VISIBLE){
            bottomBar.setVisibility(GONE);
        }
    }
    /** 快进时延迟隐藏控制栏 */
    private void _setFastForward(String content) {
        mHandler.removeCallbacks(mHideTouchViewRunnable);
        mHandler.postDelayed(mHideTouchViewRunnable, 2 * 1000);
    }
    /** 快退时延迟隐藏控制栏 */
    private void _setFastRewind(String content) {
        mHandler.removeCallbacks(mHideTouchViewRunnable);
        mHandler.postDelayed(mHideTouchViewRunnable, 2 * 1000);
    }

    /**
     * The position is narrowed to int for the player.
     */
    public void seekTo(long pos) {
        mPlayer.seekTo((int) pos);
    }

    /** 获取播放器进度记录 */
    public long getRecordPosition() {
        Log.i("OnPreparedListener",   mCurPosition + "..." + mTotalPosition);
        return mCurPosition > mTotalPosition - 5*60*1000 ? 0 : mCurPosition;
    }
    /** 设置播放器进度 */
    public void seekToRecord(long curPosition) {
        mTargetPosition = curPosition;
        seekTo(curPosition);
        updatePlayedProgress();
    }

    /**
     * Formats milliseconds as minutes and seconds with no hour field; 3,725,000 ms gives 62:05,
     * and at 100 minutes the zero padding on minutes is dropped, so 6,000,000 ms gives 100:00.
     */
    public String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;

        return minutes > 99 ? String.format("%d:%02d", minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * After preparation, holding left or right pauses and moves the target 10 s per key-down,
     * repeats included, and releasing the key resumes and seeks to it. Example: from 25,000 ms two
     * left presses give 15,000 then 5,000, and a third clamps the target to 0.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isStartPlaying) {
            //判断是keyUP，还是keyDown
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        //快退
                        pause();
                        mCurPosition -= SEEK_TIME;
                        mTargetPosition = mCurPosition;
                        if (mCurPosition <= 0) {
                            mTargetPosition = 0;
                        }
                        _setFastRewind(generateTime(mTargetPosition));
                        updatePlayedProgress();
                        showBar();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        pause();
                        mCurPosition += SEEK_TIME;
                        mTargetPosition = mCurPosition;
                        // Forward steps clamp to the cached duration, so a target never passes the
                        // end.
                        if (mCurPosition >= mTotalPosition) {
                            mTargetPosition = mTotalPosition;
                        }
                        Log.i("key_action", "down" + mTargetPosition);
                        _setFastForward(generateTime(mTargetPosition));
                        updatePlayedProgress();
                        showBar();
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        showBar();
                        // The centre or enter key toggles playback and shows the large play icon
                        // only while paused.
                        if (isPlaying) {
                            pause();
                            ivPlayIcon.setVisibility(VISIBLE);
                        } else {
                            play();
                            ivPlayIcon.setVisibility(GONE);
                        }
                        break;

                    default:
                        break;
                }
            }

            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        play();
                        seekTo(mTargetPosition);
                        // Clearing the target after the seek hands the display back to the
                        // player's real position.
                        mTargetPosition = INVALID_VALUE;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        play();
                        Log.i("key_action", "up" + mTargetPosition);
                        seekTo(mTargetPosition);
                        mTargetPosition = INVALID_VALUE;
                        break;

                    default:
                        break;
                }
            }
        }

        // The event is always passed on, so child views still receive the keys handled above.
        return super.dispatchKeyEvent(event);
    }
    /**
     * Every 500 ms, if the position has not moved while the player reports playing, playback is
     * treated as stalled and the overlay is shown; any movement or a stopped player hides it. It
     * reposts itself until pause removes it.
     */
    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            long position = mPlayer.getCurrentPosition();
            if (oldPosition == position && mPlayer.isPlaying()) {
                if (mLoadView.getVisibility() == View.GONE) {
                    mLoadView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mLoadView.getVisibility() == View.VISIBLE) {
                    mLoadView.setVisibility(View.GONE);
                }
            }

            oldPosition = position;
            mHandler.postDelayed(bufferingRunnable, 500);
        }
    };
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_PROGRESS_PLAYED) {
                updatePlayedProgress();
            } else if (msg.what == MSG_UPDATE_PROGRESS_DOWNLOADED) {
                updateDownloadedProgress();
            }
        }
    };

    /**
     * Stops both progress loops, gives up audio focus, then stops and releases the player; the
     * stall check is cancelled through stop calling pause.
     */
    public void releaseAll() {
        mHandler.removeMessages(MSG_UPDATE_PROGRESS_PLAYED);
        mHandler.removeMessages(MSG_UPDATE_PROGRESS_DOWNLOADED);
        // PS:退出播放时回收资源
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);

        stop();
        mPlayer.release();
    }

    @Override
    public void onClick(View view) {
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            LogUtils.w("onSurfaceTextureAvailable width = " + width + ", height=" + height);
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            // A view attached again gets a new texture: the player and surface of the old one go.
            if (mPlayer != null) {
                releaseAll();
                mSurface.release();
            }
            mSurface = new Surface(surfaceTexture);
            initPlayer();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            LogUtils.w("onSurfaceTextureSizeChanged width = " + width + ", height=" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * Shows where a drag would land; curPosition and duration are snapshots taken when the touch
     * starts.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        long curPosition;
        long duration;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            // Example: progress 250 with duration 120,000 ms gives a target of 30,000 ms; from a
            // start of 10,000 ms the delta is +20 s, and integer division truncates partial
            // seconds.
            mTargetPosition = (duration * progress) / 1000L;
            long deltaTime = (mTargetPosition - curPosition) / 1000;
            if (mTargetPosition > curPosition) {
                String text = generateTime(mTargetPosition) + "/" + generateTime(duration) + "\n+" + deltaTime + "秒";
                _setFastForward(text);
            } else {
                String text = generateTime(mTargetPosition) + "/" + generateTime(duration) + "\n" + deltaTime + "秒";
                _setFastRewind(text);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            curPosition = mPlayer.getCurrentPosition();
            duration = mPlayer.getDuration();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seek, refresh while the target is still set so the bar shows it, then clear the
            // target.
            seekTo(mTargetPosition);
            updatePlayedProgress();
            mTargetPosition = INVALID_VALUE;
        }
    };

    @Override
    public boolean onTouchEvent( MotionEvent ev) {
        // Any touch-down brings the bars back and restarts their hide timer.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            showBar();
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 滑动改变播放进度
     */
    private void _onProgressSlide(float percent) {
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        long deltaMax = Math.min(100000L, duration / 2);
        long delta = (int) (deltaMax * percent);
        mTargetPosition = delta + position;
        if (mTargetPosition > duration) {
            mTargetPosition = duration;
        } else if (mTargetPosition <= 0) {
            mTargetPosition = 0;
        }
        int deltaTime = (int) ((mTargetPosition - position) / 1000);
        String desc = null;
        if (mTargetPosition > position) {
            desc = generateTime(mTargetPosition) + "/" + generateTime(duration) + "\n" + "+" + deltaTime + "秒";
        } else {
            desc = generateTime(mTargetPosition) + "/" + generateTime(duration) + "\n" + deltaTime + "秒";
        }

        _setFastForward(desc);
    }

    private IPlayer.OnVideoListener mVideoListener = new IPlayer.OnVideoListener() {
        // Does the same work as play() and also enables key handling, hides the overlay, shows the
        // bars and caches the duration.
        @Override
        public void onPrepared(IPlayer mp) {
            mLoadView.setVisibility(GONE);
            isStartPlaying = true;
            mPlayer.start();
            showBar();
            ivCtrl.setSelected(true);
            isPlaying = true;
            isPausing = false;
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS_PLAYED);
            mTotalPosition = mPlayer.getDuration();
            mHandler.postDelayed(bufferingRunnable, 500);
        }

        @Override
        public void onError(IPlayer mp, int errorCode, String errorMsg) {
            if (mVideoExternalListener != null) {
                mVideoExternalListener.onError();
            }
        }

        @Override
        public void onCompleted(IPlayer mp) {
            if (mVideoExternalListener != null) {
                mVideoExternalListener.onCompleted();
            }
        }

        @Override
        public void onSizeChanged(IPlayer mp, int width, int height, int decodeWidth, float pixelRatio, float darRatio) {
            LogUtils.d("onVideoSizeChanged width=" + width + ", height=" + height + ", mDarRatio = " + darRatio);
            mVideoWidth = width;
            mVideoHeight = height;
            mPixelRatio = pixelRatio;
            mDarRatio = darRatio;

            if (mPlayerType != 1 ||
                    (Math.abs(mDarRatio) < 0.001f)) {
                mSurfaceHeight = (int) ((mSurfaceWidth * mVideoHeight) * 1.0f / mVideoWidth);
            } else {
                mSurfaceHeight = (int) (mSurfaceWidth * 1.0f / mDarRatio);
            }
            LogUtils.d("onVideoSizeChanged mSurfaceWidth=" + mSurfaceWidth + ", mSurfaceHeight = " + mSurfaceHeight);
            LayoutParams lp = new LayoutParams(mSurfaceWidth, mSurfaceHeight);
            lp.gravity = Gravity.CENTER;
            videoView.setLayoutParams(lp);
        }
    };

    private IPlayer.OnLocalProxyCacheListener mOnLocalProxyCacheListener = new IPlayer.OnLocalProxyCacheListener() {
        @Override
        public void onCacheReady(IPlayer mp, String proxyUrl) {
            LogUtils.w("onCacheReady proxyUrl = " + proxyUrl);
            Uri uri = Uri.parse(proxyUrl);
            try {
                mPlayer.setDataSource(mContext, uri, mHeaders);
            } catch (IOException e) {
                e.printStackTrace();
                mVideoListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_IO, e.getMessage());
                return;
            }
            mPlayer.setSurface(mSurface);
            mPlayer.prepareAsync();
        }

        @Override
        public void onCacheProgressChanged(IPlayer mp, int percent, long size) {
            LogUtils.d("onCacheProgressChanged percent=" + percent + ", cachedSize=" + size);
            // Only stored; the bar is redrawn when a speed update sends
            // MSG_UPDATE_PROGRESS_DOWNLOADED.
            mPercent = percent;
            mCacheSize = size;
        }

        @Override
        public void onCacheSpeedChanged(IPlayer mp, float speed) {
            LogUtils.d("onCacheSpeedChanged speed=" + speed);
            mSpeed = speed;
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS_DOWNLOADED);
        }

        @Override
        public void onCacheForbidden(IPlayer mp, String url) {
            LogUtils.w("onCacheForbidden url = " + url);
        }

        @Override
        public void onCacheFinished(IPlayer mp) {
            // Sets 100% without sending a message, so the bar shows it on the next
            // downloaded-progress refresh.
            mPercent = 100;
        }
    };
}
