/*
 * Draws a horizontal scroll indicator for a RecyclerView: a translucent track line and a white
 * thumb, both drawn as round-capped strokes as thick as the view. The thumb's length is the
 * RecyclerView's width divided by its scroll range, scaled to the track. Its start is the scroll
 * offset times that scale, plus the inset. setupWithRecyclerView attaches a scroll listener, plus
 * a layout listener when the RecyclerView has no width yet, and onSizeChanged recomputes the
 * geometry.
 */
package com.welnedor.musiclib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollIndicatorsView extends View {

    private Paint paint;
    private RecyclerView recyclerView;
    private int scrollRange;
    private int recyclerWidth;
    private float thumbWidth;
    private float thumbOffset;
    private float scale;
    private int startX;
    private int lineY;
    private int endX;
    private RecyclerView.OnScrollListener scrollListener;
    private View.OnLayoutChangeListener layoutChangeListener;

    public ScrollIndicatorsView(Context context) {
        super(context);
        initPaint();
    }

    public ScrollIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ScrollIndicatorsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * The track is inset by startX at each end so the round caps fit inside the view. For example,
     * width 200 and height 8 give startX 4 and a track of 192. With a scrollRange of 1000 and a
     * RecyclerView width of 250, scale is 0.192 and the thumb is 48 long. A scrollRange of 0
     * yields an infinite or NaN float here rather than an exception.
     */
    private void updateThumb() {
        float trackWidth = getWidth() - 2 * startX;
        scale = trackWidth / scrollRange;
        thumbWidth = ((float) recyclerWidth / scrollRange) * trackWidth;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void syncWithRecyclerView() {
        if (recyclerView == null) {
            return;
        }
        recyclerWidth = recyclerView.getWidth();
        scrollRange = recyclerView.computeHorizontalScrollRange();

        // The offset is set only while thumbOffset is still 0, as it is just after setup;
        // onScrolled supplies later offsets. The current scale is reused because this method does
        // not call updateThumb.
        if (recyclerWidth > 0 && thumbOffset == 0f) {
            thumbOffset = recyclerView.computeHorizontalScrollOffset() * scale + startX;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(0x70ffffff);
        canvas.drawLine(startX, lineY, endX, lineY, paint);

        // draw thumb
        paint.setColor(0xffffffff);
        canvas.drawLine(thumbOffset, lineY, thumbOffset + thumbWidth, lineY, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Half the height both centres the line vertically and equals half the stroke width, which
        // is how far each round cap reaches past the line's ends.
        lineY = startX = h / 2;
        endX = w - startX;
        paint.setStrokeWidth(h);
        updateThumb();
        syncWithRecyclerView();
    }

    public void setupWithRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // Listeners on a previously attached RecyclerView are removed so it no longer drives this
        // view.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        this.recyclerView = recyclerView;
        // Resetting the offset lets syncWithRecyclerView place the thumb again for the new
        // RecyclerView.
        this.thumbOffset = 0;
        recyclerWidth = recyclerView.getWidth();
        scrollRange = recyclerView.computeHorizontalScrollRange();

        if (recyclerWidth <= 0) {
            // Until it is laid out, the RecyclerView reports no width, so the geometry is taken
            // from its first layout instead. The listener stays attached and refreshes the thumb
            // on every later layout too.
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    recyclerWidth = right - left;
                    scrollRange = ScrollIndicatorsView.this.recyclerView.computeHorizontalScrollRange();

                    updateThumb();
                    invalidate();
                }
            };
            recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        } else {
            updateThumb();
            syncWithRecyclerView();
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The width and range are reread on each scroll-state change because the content
                // may have changed, which changes the thumb length. onScrolled only moves the
                // thumb.
                recyclerWidth = recyclerView.getWidth();
                scrollRange = recyclerView.computeHorizontalScrollRange();

                updateThumb();
                invalidate();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                thumbOffset = recyclerView.computeHorizontalScrollOffset() * scale + startX;
                invalidate();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        invalidate();
    }
}
