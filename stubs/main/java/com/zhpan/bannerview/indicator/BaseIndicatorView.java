// Stand-in for com.zhpan.bannerview.indicator.BaseIndicatorView of a banner library: the base of a
// custom page indicator. BannerViewPager gives it the page shown and the page count, kept in
// currentPosition and pageSize for the subclass's onDraw, and each change redraws it.
package com.zhpan.bannerview.indicator;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BaseIndicatorView extends View {
    protected Paint mPaint;
    protected int currentPosition;
    protected int pageSize;

    public BaseIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPage(int position, int pageSize) {
        this.currentPosition = position;
        this.pageSize = pageSize;
        invalidate();
    }
}
