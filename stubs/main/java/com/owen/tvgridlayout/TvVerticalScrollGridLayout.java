// Stand-in for com.owen.tvgridlayout.TvVerticalScrollGridLayout of a TV grid library: a vertical
// ScrollView around one TvGridLayout, which takes the android:columnCount given to the scroller.
// Scroll steps and states go to the ScrollHelper listeners; with setSelectedScrollCentered(true) the
// focused item is scrolled to the middle, otherwise just into view.
package com.owen.tvgridlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class TvVerticalScrollGridLayout extends ScrollView {
    private final TvGridLayout mGridLayout;
    private final ScrollHelper mScrollHelper = new ScrollHelper(this);
    private boolean mSelectedScrollCentered;

    public TvVerticalScrollGridLayout(Context context) {
        this(context, null);
    }

    public TvVerticalScrollGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridLayout = new TvGridLayout(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.columnCount});
        if (a.hasValue(0)) {
            mGridLayout.setColumnCount(a.getInt(0, 1));
        }
        a.recycle();
        addView(mGridLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TvGridLayout getTvGridLayout() {
        return mGridLayout;
    }

    public void addOnScrollChangeListener(ScrollHelper.OnScrollChangeListener listener) {
        mScrollHelper.addOnScrollChangeListener(listener);
    }

    public boolean isScrolling() {
        return mScrollHelper.isScrolling();
    }

    public void setSelectedScrollCentered(boolean centered) {
        mSelectedScrollCentered = centered;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (mSelectedScrollCentered) {
            Rect rect = new Rect();
            focused.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(focused, rect);
            smoothScrollTo(0, rect.centerY() - getHeight() / 2);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mScrollHelper.onScrollChanged(l, t, oldl, oldt);
    }
}
