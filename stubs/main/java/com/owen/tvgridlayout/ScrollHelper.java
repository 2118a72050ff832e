// Stand-in for com.owen.tvgridlayout.ScrollHelper of a TV grid library: passes a scrolling view's
// steps to its OnScrollChangeListeners and keeps the scroll state, which goes back to idle when no
// step has come for a short while.
package com.owen.tvgridlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Each step marks the view as scrolling and pushes the idle callback 100 ms further out, so
 * listeners hear a state change only when scrolling starts and after 100 ms with no steps.
 */
public class ScrollHelper {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SCROLLING = 1;
    private static final long IDLE_DELAY = 100;

    private final View mView;
    private final List<OnScrollChangeListener> mListeners = new ArrayList<>();
    private boolean mScrolling;
    private final Runnable mIdle = new Runnable() {
        @Override
        public void run() {
            setScrolling(false);
        }
    };

    ScrollHelper(View view) {
        mView = view;
    }

    void addOnScrollChangeListener(OnScrollChangeListener listener) {
        mListeners.add(listener);
    }

    void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        setScrolling(true);
        for (OnScrollChangeListener listener : mListeners) {
            listener.onScrollChange(mView, scrollX, scrollY, oldScrollX, oldScrollY);
        }
        mView.removeCallbacks(mIdle);
        mView.postDelayed(mIdle, IDLE_DELAY);
    }

    boolean isScrolling() {
        return mScrolling;
    }

    private void setScrolling(boolean scrolling) {
        if (mScrolling != scrolling) {
            mScrolling = scrolling;
            for (OnScrollChangeListener listener : mListeners) {
                listener.onScrollStateChanged(mView, scrolling ? SCROLL_STATE_SCROLLING : SCROLL_STATE_IDLE);
            }
        }
    }

    public interface OnScrollChangeListener {
        void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onScrollStateChanged(View view, int state);
    }
}
