/*
 * Shows an image carousel built from the bundled asset video_list.json, with one page per entry
 * loaded from its "imgurl". The pager plays on its own every 3000 ms without looping.
 * FigureIndicatorView draws a filled circle with the page number as "n/total". onPause stops the
 * auto-play and onResume starts it again, so the pager only runs while the screen is in front.
 */
package com.talvizo.waterbear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.util.AssetUtils;
import com.talvizo.waterbear.util.ViewUtils;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;
import com.zhpan.bannerview.indicator.BaseIndicatorView;

import java.util.List;

public class PhotoActivity extends BaseActivity {
    private static final String TAG = PhotoActivity.class.getSimpleName();
    private BannerViewPager mPhotoViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        // Each entry of the asset array must be a JSON object with an "imgurl" field, which
        // PhotoViewHolder reads.
        JSONArray jsonArray = AssetUtils.getJSONArray(this, "video_list.json");
        List<JSONObject> list = jsonArray.toJavaList(JSONObject.class);

        initViewPager(list);
    }

    private void initViewPager(List<JSONObject> data) {
        mPhotoViewPager = findViewById(R.id.photo_viewpager);

        // These settings replace the indicator's defaults of 20 dp radius, 13 dp text and its
        // built-in fill color.
        FigureIndicatorView figureIndicatorView = new FigureIndicatorView(this);
        figureIndicatorView.setRadius(getResources().getDimensionPixelOffset(R.dimen.dp_18));
        figureIndicatorView.setTextSize(getResources().getDimensionPixelOffset(R.dimen.dp_13));
        figureIndicatorView.setBackgroundColor(Color.parseColor("#aa118EEA"));

        // The settings are chained on the pager, and create(data) builds the pages from the list
        // at the end. The 3000 and 1000 values are the play interval and scroll duration as passed
        // to the library.
        mPhotoViewPager.setIndicatorGravity(4)
                    .setIndicatorView(figureIndicatorView)
                    .setInterval(3000)
                    .setCanLoop(false)
                    .setAutoPlay(true)
                    .setRoundCorner(getResources().getDimensionPixelOffset(R.dimen.dp_7))
                    .setIndicatorGravity(4)
                    .setScrollDuration(1000)
                    .setHolderCreator(new HolderCreator() {
                        @Override
                        public ViewHolder createViewHolder() {
                            return new PhotoViewHolder();
                        }
                    })
                    .create(data);
    }


    /**
     * Draws the page indicator as a filled circle of the set radius, with "current/total" centered
     * inside it. The setters only store values and do not redraw by themselves.
     */
    public class FigureIndicatorView extends BaseIndicatorView {
        private int radius = ViewUtils.dp2px(PhotoActivity.this, 20);
        private int backgroundColor = Color.parseColor("#88FF5252");
        private int textColor = Color.WHITE;
        private int textSize = ViewUtils.dp2px(PhotoActivity.this, 13);

        public FigureIndicatorView(Context context) {
            this(context, null);
        }

        public FigureIndicatorView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public FigureIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            mPaint = new Paint();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The size is always the circle's diameter, whatever the measure specs were. Example:
            // a radius of 20 px gives a 40 by 40 view.
            setMeasuredDimension(radius * 2, radius * 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            mPaint.setColor(backgroundColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);

            mPaint.setColor(textColor);
            mPaint.setTextSize(textSize);
            // currentPosition and pageSize are BaseIndicatorView's, which the pager sets on each page.
            String text = (currentPosition + 1) + "/" + pageSize;
            // Centers the text horizontally by subtracting its measured width from the view width
            // and halving the rest.
            int textWidth = (int)mPaint.measureText(text);
            Paint.FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
            // Centers the text vertically. Example: height 40, top -12 and bottom 3 give (40 - 3 -
            // 12) / 2 + 12 = 12 + 12 = 24. The glyphs then span 12 to 27, which is about the
            // middle.
            int baseline = (getMeasuredHeight()
                    - fontMetricsInt.bottom
                    + fontMetricsInt.top) / 2
                    - fontMetricsInt.top;
            canvas.drawText(text, (getWidth() - textWidth) / 2,baseline, mPaint);
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        /**
         * Overrides View.setBackgroundColor to store the circle's fill color only. The view's own
         * background is not set, so only the circle is painted.
         */
        @Override
        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }

    /**
     * Binds each page by loading the entry's "imgurl" into photo_image of the item_photo layout.
     */
    class PhotoViewHolder implements ViewHolder<JSONObject> {

        @Override
        public void onBind(View itemView, JSONObject data, int position, int pageSize) {
            ImageView photoImage = itemView.findViewById(R.id.photo_image);
            loadImage(photoImage, data.getString("imgurl"));
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_photo;
        }
    }

    @Override
    protected void onPause() {
        // The null check covers a pause before initViewPager has assigned the pager. The loop is
        // stopped before the base pause runs.
        if (mPhotoViewPager != null) {
            mPhotoViewPager.stopLoop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loop restarts only after the base resume, and is the counterpart of stopLoop in
        // onPause.
        if (mPhotoViewPager != null) {
            mPhotoViewPager.startLoop();
        }
    }

}
