/*
 * Wraps one platform MediaPlayer behind IPlayer. It forwards the player's prepared, error,
 * completion and size events to the OnVideoListener, and CacheManager's cache events to the
 * OnLocalProxyCacheListener, each tagged with this wrapper. The mPrepared flag is set in
 * onPrepared and cleared by error, stop and release. It gates start, pause, seekTo and the
 * getters. A caller starts the proxy, waits for onCacheReady, passes that URL to setDataSource,
 * sets the surface, calls prepareAsync, and starts once onPrepared arrives.
 */
package com.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.media.cache.CacheListener;
import com.media.cache.CacheManager;
import com.media.cache.HlsCacheTask;

import java.io.IOException;
import java.util.Map;

/**
 * Plays one video through android.media.MediaPlayer. Types 1 and 2 name the ijkplayer and
 * ExoPlayer engines, which are not served here, so the platform player plays every type. Calls
 * that MediaPlayer refuses outside the prepared states (it would answer them with another error)
 * are skipped until onPrepared and again after stop or an error.
 */
public class CommonPlayer implements IPlayer {
    /**
     * Lives as long as this wrapper; after release it can no longer be used, so a new CommonPlayer
     * is needed.
     */
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private final PlayerAttributes mAttributes;
    private OnVideoListener mVideoListener;
    private OnLocalProxyCacheListener mCacheListener;
    private HlsCacheTask mCacheTask;
    /**
     * True only between onPrepared and the next error, stop or release.
     */
    private boolean mPrepared;

    public CommonPlayer(Context context, int playerType, PlayerAttributes attributes) {
        mAttributes = attributes;
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // Set before the listener hears of it, so a start() called from inside onPrepared
                // reaches MediaPlayer.
                mVideoListener.onPrepared(CommonPlayer.this);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Cleared first, so calls made from inside onError are skipped.
                mPrepared = false;
                mVideoListener.onError(CommonPlayer.this, what, "what=" + what + ", extra=" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoListener.onCompleted(CommonPlayer.this);
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The width doubles as decodeWidth, with square pixels and an unknown display
                // ratio; a 1280x720 video reports (1280, 720, 1280, 1.0, 0).
                mVideoListener.onSizeChanged(CommonPlayer.this, width, height, width, 1.0f, 0f);
            }
        });
    }

    public void setOnVideoListener(OnVideoListener listener) {
        mVideoListener = listener;
    }

    public void setOnLocalProxyCacheListener(OnLocalProxyCacheListener listener) {
        mCacheListener = listener;
    }

    /**
     * Caches an HLS URL locally and hands the local playlist on through onCacheReady; with the
     * cache switched off, or a URL the cache refuses, the original URL is handed on.
     */
    public void startLocalProxy(String url, Map<String, String> headers) {
        // onCacheReady runs before this method returns, and mCacheTask stays null.
        if (!mAttributes.isVideoCacheSwitch()) {
            mCacheListener.onCacheReady(this, url);
            return;
        }
        // Kept so release can cancel the downloads.
        mCacheTask = CacheManager.startCache(url, headers, new CacheListener() {
            @Override
            public void onCacheReady(String localUrl) {
                mCacheListener.onCacheReady(CommonPlayer.this, localUrl);
            }

            @Override
            public void onCacheProgressChanged(int percent, long cachedSize) {
                mCacheListener.onCacheProgressChanged(CommonPlayer.this, percent, cachedSize);
            }

            @Override
            public void onCacheSpeedChanged(float bytesPerSecond) {
                mCacheListener.onCacheSpeedChanged(CommonPlayer.this, bytesPerSecond);
            }

            @Override
            public void onCacheForbidden(String url) {
                mCacheListener.onCacheForbidden(CommonPlayer.this, url);
                // Sent after the refusal, so the listener still gets a URL to play.
                mCacheListener.onCacheReady(CommonPlayer.this, url);
            }

            @Override
            public void onCacheFinished() {
                mCacheListener.onCacheFinished(CommonPlayer.this);
            }
        });
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mMediaPlayer.setDataSource(context, uri, headers);
    }

    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    /**
     * Returns at once; onPrepared or onError follows later.
     */
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mPrepared) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        if (mPrepared) {
            // MediaPlayer needs another prepareAsync after stop, so calls stay skipped until
            // onPrepared runs again.
            mPrepared = false;
            mMediaPlayer.stop();
        }
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        // Before preparation this answers false, and the getters below answer 0, without asking
        // MediaPlayer.
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    /** Stops the cache downloads too. */
    public void release() {
        // Null when the cache switch was off or startLocalProxy was never called.
        if (mCacheTask != null) {
            mCacheTask.cancel();
        }
        mPrepared = false;
        mMediaPlayer.release();
    }
}
