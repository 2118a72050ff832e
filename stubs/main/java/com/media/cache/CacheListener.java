// Stands in for the outside local video cache library (package com.media.cache): what a cache task
// reports, written from the player's callers in this project.
package com.media.cache;

/** Hears a cache task's events, always on the main thread. */
public interface CacheListener {
    /** The local playlist URL the player can read while the segments keep downloading. */
    void onCacheReady(String localUrl);

    void onCacheProgressChanged(int percent, long cachedSize);

    void onCacheSpeedChanged(float bytesPerSecond);

    /** The URL can't be cached (not an HLS media playlist, or it could not be fetched). */
    void onCacheForbidden(String url);

    void onCacheFinished();
}
