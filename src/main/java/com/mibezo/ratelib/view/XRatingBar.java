/*
 * Draws a row of five stars with the first progress of them filled, and lets a touch or drag set
 * how many are filled. onMeasure fits the spacing between 12dp and 24dp to the width and picks the
 * height, onSizeChanged turns that height into a square star size and drawable bounds, and onDraw
 * places each star by translating the canvas. The listener hears each change during a touch and
 * once more on release.
 */
package com.mibezo.ratelib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.mibezo.ratelib.R;

public class XRatingBar extends View {

    /**
     * 进度
     */
    private int progress;
    /**
     * 星星总数
     */
    private int starCount;
    /**
     * 进度星星
     */
    private Drawable progressDrawable;
    /**
     * 背景星星
     */
    private Drawable backgroundDrawable;
    /**
     * 回调
     */
    private OnRatingBarChangeListener listener;

    /**
     * 星星size px
     */
    private int starSize;
    /**
     * 星星间的间隙 px
     */
    private int starSpacing;

    public XRatingBar(Context context) {
        super(context);
        init(context);
    }

    public XRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Fixed at five stars; the 18dp spacing is only a starting value that onMeasure replaces.
     */
    private void init(Context context) {
        Resources resources = context.getResources();
        progressDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_indicator_star_progress, null);
        backgroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_indicator_star_background, null);
        this.starCount = 5;
        this.starSpacing = (int) dpToPx(resources, 18);
    }

    float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int progressStarCount = progress;
        //进度星星
        for (int i = 0; i < progressStarCount; i++) {
            canvas.save();//保存图层
            // Star i starts at i*(starSize+starSpacing): with starSize 96 and spacing 32, star i=2
            // starts at 256 px. Restoring after each star keeps the offsets from adding up.
            canvas.translate(i * (starSize + starSpacing), 0);//canvas的偏移
            progressDrawable.draw(canvas);
            canvas.restore();//回到save之前的起点
        }
        //背景星星
        for (int i = progressStarCount; i < starCount; i++) {
            canvas.save();
            canvas.translate(i * (starSize + starSpacing), 0);
            backgroundDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Lays out five 36dp stars and derives the spacing from the leftover width. At 1 px per dp
     * with no padding: width 260 leaves 80, spacing 20, height 36; width 300 gives 30, capped at
     * 24, and the width is re-resolved from 276 with height 36; width 200 gives 5, raised to 12,
     * and the height becomes 152/5+1 = 31 so the stars shrink.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Resources resources = getResources();
        int defaultStarSize = (int) dpToPx(resources, 36);
        int defaultSpacing = (int) dpToPx(resources, 12);
        int defaultMaxSpacing = (int) dpToPx(resources, 24);
        //计算出合适的星星间隙
        int measuredWidth = getMeasuredWidth();
        int width = measuredWidth - getPaddingStart() - getPaddingEnd() - defaultStarSize * starCount;
        int newSpacing = width / (starCount - 1);
        int boundary;
        //compute final size and space
        if (newSpacing < defaultSpacing) {
            starSpacing = defaultSpacing;
            width = measuredWidth - getPaddingStart() - getPaddingEnd() - (starCount - 1) * starSpacing;
            boundary = width / starCount + 1;
            defaultStarSize = resolveSizeAndState(boundary, heightMeasureSpec, 0);
        } else if (newSpacing > defaultMaxSpacing) {
            starSpacing = defaultMaxSpacing;
            width = defaultStarSize * starCount + starSpacing * (starCount - 1) + getPaddingStart() + getPaddingEnd();
            measuredWidth = resolveSizeAndState(width, widthMeasureSpec, 0);
        } else {
            starSpacing = newSpacing;
            defaultStarSize = resolveSizeAndState(defaultStarSize, heightMeasureSpec, 0);
        }
        // The height becomes the star size once onSizeChanged runs.
        setMeasuredDimension(measuredWidth, defaultStarSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stars are square with side equal to the view height; the new width is not used.
        starSize = h;
        progressDrawable.setBounds(0, 0, h, h);
        backgroundDrawable.setBounds(0, 0, starSize, h);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                int starWH = starSize + starSpacing;
                // For example, with starSize 96 and spacing 32, x=300 gives 2.34, which rounds up
                // to 3; x=20 gives 0.16, which stays 0. Touches past the last star are capped
                // at starCount.
                float rating = ((int) event.getX()) / (starWH * 1f);
                //超过星星宽度20%的触摸判定为选中整个星星
                if (rating % 1 > 0.2f) {
                    rating += 1f;
                }
                int tempRate = Math.min((int) rating, starCount);
                //防止回调多次
                if (progress != tempRate) {
                    // progress is updated before the listener runs, so the callback sees the new
                    // value.
                    setProgress(tempRate);
                    if (listener != null) {
                        listener.onRatingChanged(progress, true);
                    }
                }
                break;
            // Release reports the final rating with fromTouch false even when it did not change; a
            // cancelled gesture reports nothing.
            case MotionEvent.ACTION_UP:
                //触摸事件完毕，回调一次
                if (listener != null) {
                    listener.onRatingChanged(progress, false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }
        super.onTouchEvent(event);
        // Returning true claims the gesture, so move and up events keep arriving after down.
        return true;
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 手动设置progress
     *
     * @param progress progress
     */
    public void setProgress(int progress) {
        // Does not notify the listener; only onTouchEvent does that.
        this.progress = progress;
        //set的时候重绘
        invalidate();
    }

    /**
     * 回调接口，fromTouch在touch的时候都会回调，touch结束后会再次回调
     */
    public interface OnRatingBarChangeListener {
        /**
         * rating is the number of filled stars, capped at starCount when set by touch.
         */
        void onRatingChanged(int rating, boolean fromTouch);
    }
}
