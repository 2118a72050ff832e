// Stand-in for com.owen.focus.FocusBorder of a TV focus-border library, written from BaseActivity
// and FavoriteActivity: on every focus change in the activity the focused view is scaled by the
// Options the callback returns and gets a border (its foreground) in the border colour; the view
// that lost focus goes back to its scale and foreground. Shadow, shimmer and breathing settings are
// taken by the Builder but not drawn.
package com.owen.focus;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Marks the focused view by replacing its foreground with a stroked GradientDrawable and animating
 * it to the callback's scale, then restores both on the next focus change or when hidden; mMarked
 * makes sure each mark is undone exactly once.
 */
public class FocusBorder {
    private final Activity mActivity;
    private final int mBorderColor;
    private final int mBorderWidth;
    private final long mAnimDuration;
    private OnFocusCallback mCallback;
    private View mFocused;
    private Drawable mSavedForeground;
    private Options mOptions;
    private boolean mVisible = true;
    private boolean mMarked;

    private FocusBorder(Builder builder, Activity activity) {
        mActivity = activity;
        mBorderColor = builder.borderColor;
        mBorderWidth = (int) TypedValue.applyDimension(builder.borderUnit, builder.borderWidth,
                activity.getResources().getDisplayMetrics());
        mAnimDuration = builder.animDuration;
    }

    public void boundGlobalFocusListener(OnFocusCallback callback) {
        mCallback = callback;
        mActivity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                new ViewTreeObserver.OnGlobalFocusChangeListener() {
                    @Override
                    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                        unmark();
                        mFocused = newFocus;
                        mOptions = newFocus == null ? null : mCallback.onFocus(oldFocus, newFocus);
                        mark();
                    }
                });
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        if (visible) {
            mark();
        } else {
            unmark();
        }
    }

    private void mark() {
        if (!mVisible || mMarked || mFocused == null || mOptions == null) {
            return;
        }
        GradientDrawable border = new GradientDrawable();
        border.setStroke(mBorderWidth, mBorderColor);
        mSavedForeground = mFocused.getForeground();
        // The library draws its border in a view of its own over the focused view, whereas this
        // stub swaps the view's own foreground, so any foreground the view had is hidden while it
        // has focus.
        mFocused.setForeground(border);
        mFocused.animate().scaleX(mOptions.scaleX).scaleY(mOptions.scaleY).setDuration(mAnimDuration);
        mMarked = true;
    }

    private void unmark() {
        if (!mMarked) {
            return;
        }
        mFocused.setForeground(mSavedForeground);
        mFocused.animate().scaleX(1f).scaleY(1f).setDuration(mAnimDuration);
        mMarked = false;
    }

    public interface OnFocusCallback {
        Options onFocus(View oldFocus, View newFocus);
    }

    public static class Options {
        final float scaleX, scaleY;

        Options(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
    }

    public static class OptionsFactory {
        public static Options get(float scaleX, float scaleY) {
            return new Options(scaleX, scaleY);
        }
    }

    public static class Builder {
        private int borderColor;
        private int borderUnit = TypedValue.COMPLEX_UNIT_PX;
        private float borderWidth;
        private long animDuration;

        public Builder asColor() {
            return this;
        }

        public Builder shadowWidth(int unit, float width) {
            return this;
        }

        public Builder shadowColor(int color) {
            return this;
        }

        public Builder borderWidth(int unit, float width) {
            borderUnit = unit;
            borderWidth = width;
            return this;
        }

        public Builder borderColor(int color) {
            borderColor = color;
            return this;
        }

        public Builder padding(float padding) {
            return this;
        }

        public Builder animDuration(long duration) {
            animDuration = duration;
            return this;
        }

        public Builder shimmerColor(int color) {
            return this;
        }

        public Builder shimmerDuration(long duration) {
            return this;
        }

        public Builder breathingDuration(long duration) {
            return this;
        }

        public Builder animMode(AbsFocusBorder.Mode mode) {
            return this;
        }

        public FocusBorder build(Activity activity) {
            return new FocusBorder(this, activity);
        }
    }
}
