// Stand-in for com.zhpan.bannerview.BannerViewPager of a banner library, written from PhotoActivity:
// a FrameLayout showing one page per item, each built by the HolderCreator's ViewHolder, with the
// indicator view over the pages. DPAD left/right move one page, and the new page slides in for the
// scroll duration. Auto-play moves on every interval; with looping off it stops at the last page.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;
import com.zhpan.bannerview.indicator.BaseIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every page inflated as a child and shows only the current one; DPAD keys and the auto-play
 * runnable both go through showPage, which also moves the indicator, and startLoop restarts the
 * auto-play timer.
 */
public class BannerViewPager<T> extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<View> mPages = new ArrayList<>();
    private HolderCreator<? extends ViewHolder<T>> mHolderCreator;
    private BaseIndicatorView mIndicatorView;
    private int mIndicatorGravity;
    private int mInterval = 3000;
    private int mScrollDuration = 500;
    private boolean mCanLoop = true;
    private boolean mAutoPlay = true;
    private int mCurrent;

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCanLoop || mCurrent < mPages.size() - 1) {
                showPage((mCurrent + 1) % mPages.size());
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    /** 0 puts the indicator at the bottom centre, 2 at the bottom start, 4 at the bottom end. */
    public BannerViewPager<T> setIndicatorGravity(int gravity) {
        mIndicatorGravity = gravity;
        return this;
    }

    public BannerViewPager<T> setIndicatorView(BaseIndicatorView indicatorView) {
        mIndicatorView = indicatorView;
        return this;
    }

    public BannerViewPager<T> setInterval(int interval) {
        mInterval = interval;
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setRoundCorner(final int radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
        return this;
    }

    public BannerViewPager<T> setScrollDuration(int scrollDuration) {
        mScrollDuration = scrollDuration;
        return this;
    }

    public BannerViewPager<T> setHolderCreator(HolderCreator<? extends ViewHolder<T>> holderCreator) {
        mHolderCreator = holderCreator;
        return this;
    }

    public void create(List<T> data) {
        stopLoop();
        removeAllViews();
        mPages.clear();
        mCurrent = 0;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < data.size(); i++) {
            ViewHolder<T> holder = mHolderCreator.createViewHolder();
            View page = inflater.inflate(holder.getLayoutId(), this, false);
            holder.onBind(page, data.get(i), i, data.size());
            page.setVisibility(i == 0 ? VISIBLE : INVISIBLE);
            mPages.add(page);
            addView(page);
        }
        if (mIndicatorView != null) {
            int horizontal = mIndicatorGravity == 4 ? Gravity.END
                    : mIndicatorGravity == 2 ? Gravity.START : Gravity.CENTER_HORIZONTAL;
            addView(mIndicatorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | horizontal));
            mIndicatorView.setPage(0, data.size());
        }
        startLoop();
    }

    /** Auto-play (when on) moves on one interval from now. */
    public void startLoop() {
        stopLoop();
        if (mAutoPlay && mPages.size() > 1) {
            mHandler.postDelayed(mLoopRunnable, mInterval);
        }
    }

    public void stopLoop() {
        mHandler.removeCallbacks(mLoopRunnable);
    }

    /** DPAD left/right move a page whether the pager or one of its pages has the focus. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int step = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 0;
        int next = mCurrent + step;
        if (mCanLoop && !mPages.isEmpty()) {
            next = (next + mPages.size()) % mPages.size();
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN || step == 0 || next < 0 || next >= mPages.size()) {
            return super.dispatchKeyEvent(event);
        }
        showPage(next);
        startLoop();
        return true;
    }

    private void showPage(int position) {
        if (position == mCurrent) {
            return;
        }
        View page = mPages.get(position);
        page.setTranslationX(position > mCurrent ? getWidth() : -getWidth());
        page.setVisibility(VISIBLE);
        page.animate().translationX(0).setDuration(mScrollDuration);
        // The outgoing page disappears at once and only the incoming page slides, whereas a real
        // pager scrolls both pages together.
        mPages.get(mCurrent).setVisibility(INVISIBLE);
        mCurrent = position;
        if (mIndicatorView != null) {
            mIndicatorView.setPage(position, mPages.size());
        }
    }
}
