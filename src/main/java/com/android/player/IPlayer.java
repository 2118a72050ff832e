package com.android.player;

/**
 * A player as its listeners see it; CommonPlayer is the one in use.
 */
public interface IPlayer {

    /**
     * CommonPlayer calls these from its MediaPlayer callbacks, passing itself as mp.
     */
    interface OnVideoListener {
        void onPrepared(IPlayer mp);

        /**
         * errorCode is MediaPlayer's what; errorMsg carries both what and extra.
         */
        void onError(IPlayer mp, int errorCode, String errorMsg);

        void onCompleted(IPlayer mp);

        /** decodeWidth, pixelRatio and darRatio (0 when unknown) describe the decoded picture. */
        void onSizeChanged(IPlayer mp, int width, int height, int decodeWidth, float pixelRatio, float darRatio);
    }

    /** Events of the local cache that startLocalProxy starts, heard on the main thread. */
    interface OnLocalProxyCacheListener {
        /** The player should read proxyUrl instead of the original URL. */
        void onCacheReady(IPlayer mp, String proxyUrl);

        /**
         * size is the cached size the cache reports with percent.
         */
        void onCacheProgressChanged(IPlayer mp, int percent, long size);

        /** Bytes per second of the last download. */
        void onCacheSpeedChanged(IPlayer mp, float speed);

        /** The URL can't be cached; onCacheReady follows with the original URL. */
        void onCacheForbidden(IPlayer mp, String url);

        void onCacheFinished(IPlayer mp);
    }
}
