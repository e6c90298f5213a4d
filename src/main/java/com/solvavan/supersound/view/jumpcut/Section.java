/*
 * Models one draggable span drawn as a filled, outlined rectangle with a slider handle outside
 * each end. A touch first selects a handle, then drag resizes from that end or place moves the
 * whole span, and each change is reported to a SectionListener, which can refuse a resize. When
 * checkResize answers -1, a main-looper handler calls onRepeat every 50 ms until the listener
 * returns false or place clears the queued messages. setRect keeps the rectangle, the cached
 * width, the fill, the outline and both slider positions in step, so every geometry change goes
 * through it.
 */
package com.solvavan.supersound.view.jumpcut;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import v89.solvavan.supersound.R;

class Section implements Comparable<Section> {
    /**
     * Locked sections hide their sliders and ignore touch and drag unless forceEditable is set.
     */
    private boolean locked;
    private Rect rect;
    private StrokeRect strokeRect;
    private FillRect fillRect;
    private Slider leftSlider;
    private Slider rightSlider;
    /**
     * Cached rect width, refreshed by setRect; drag and place compute from it.
     */
    private int width;
    private MessageHandler handler;
    /**
     * Which handle the last touch hit; drag and place read these to choose the end to change.
     */
    private boolean leftActive;
    private boolean rightActive;
    private int minWidth;
    private SectionListener listener;
    private int limit;
    /**
     * Extra touch width added outside each slider image; it is passed negated to Slider.layout.
     */
    private int sliderOffset;
    private boolean forceEditable;

    Section(boolean locked, Drawable leftDrawable, Drawable rightDrawable, int strokeWidth,
                   int strokeColor, int fillColor, int sliderOffset) {
        this.locked = locked;
        this.sliderOffset = sliderOffset;
        rect = new Rect();
        leftSlider = new Slider();
        leftSlider.setDrawable(leftDrawable);
        leftSlider.setSelected(false);
        rightSlider = new Slider();
        rightSlider.setDrawable(rightDrawable);
        rightSlider.setSelected(false);
        strokeRect = new StrokeRect(strokeWidth, strokeColor);
        fillRect = new FillRect(fillColor);

        // Bound to the main looper so onRepeat callbacks run on the UI thread.
        handler = new MessageHandler(Looper.getMainLooper());
    }

    @Override
    public int compareTo(Section o) {
        // Orders sections by left edge only, so sorting a list arranges them left to right.
        return rect.left < o.getRect().left ? -1 :
                (rect.left == o.getRect().left ? 0 : 1);
    }

    boolean contains(int x, int y) {
        return rect.contains(x, y);
    }

    boolean containsRect(Rect rect) {
        return this.rect.contains(rect);
    }

    void draw(Canvas canvas) {
        strokeRect.draw(canvas);
        fillRect.draw(canvas);
        // The outline is drawn under the fill, and the handles appear only while the section is
        // editable.
        if (isActive()) {
            leftSlider.draw(canvas);
            rightSlider.draw(canvas);
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && Section.class == o.getClass() &&
                locked == ((Section)o).isLocked() && rect != null &&
                rect.equals(((Section) o).rect);
    }

    int getMinWidth() {
        return minWidth;
    }

    int getLimit() {
        return limit;
    }

    Rect getRect() {
        return rect;
    }

    int getWidth() {
        return width;
    }

    boolean isLocked() {
        return locked;
    }

    boolean isForceEditable() {
        return forceEditable;
    }

    /**
     * diff is the horizontal finger movement, and the left handle grows the span when dragged
     * left, so its new width is width minus diff. With width 200 and minWidth 50, a left drag of
     * 30 gives 170 with the right edge fixed, and a right drag of -180 gives 20, raised to 50 with
     * the left edge fixed.
     */
    void drag(int diff, int touchOffset) {
        if (isActive()) {
            if (leftActive) {
                int w = width - diff;
                if (w < minWidth) {
                    w = minWidth;
                }
                // without a listener the resize is always allowed
                int ret = 1;
                if (listener != null) {
                    ret = listener.checkResize(this, 0, diff);
                }
                // Any other return value, such as 0, leaves the section unchanged and starts no
                // repeat.
                if (ret == 1) {
                    width = w;
                    resize(w, false);
                    if (listener != null) {
                        listener.onResized(this, 0);
                    }
                } else if (ret == -1 && !handler.hasMessages(0)) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.arg1 = 10;
                    msg.sendToTarget();
                }
            } else if (rightActive) {
                int w = width + diff;
                if (w < minWidth) {
                    w = minWidth;
                }
                int ret = 1;
                if (listener != null) {
                    ret = listener.checkResize(this, 1, diff);
                }
                if (ret == 1) {
                    width = w;
                    resizeKeepLeft(w);
                    if (listener != null) {
                        listener.onResized(this, 1);
                    }
                } else if (ret == -1 && !handler.hasMessages(1)) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 10;
                    msg.sendToTarget();
                }
            }
        }
    }

    boolean isActive() {
        return forceEditable || !locked;
    }

    /**
     * Shifts by a delta without telling the listener, unlike place.
     */
    void move(int x, int y) {
        setRect(rect.left + x, rect.top + y, rect.right + x, rect.bottom + y);
    }

    void resetSliders() {
        leftSlider.setSelected(false);
        rightSlider.setSelected(false);
    }

    void setTouchOffset(int touchOffset) {
    }

    void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    void setListener(SectionListener listener) {
        this.listener = listener;
    }

    void setLimit(int limit) {
        this.limit = limit;
    }

    void setRect(int left, int top, int right, int bottom) {
        rect.set(left, top, right, bottom);
        width = rect.width();
        // A stroke straddles the rectangle's border, so with stroke width 4 the fill is inset 2 at
        // top and bottom and the outline is widened 2 on each side. The left slider ends exactly
        // at left and the right slider starts at right, so both handles sit outside the span.
        int sw = strokeRect.getStrokeWidth();
        fillRect.setRect(left, top + sw / 2, right, bottom - sw / 2);
        strokeRect.setRect(left - sw / 2, top, right + sw / 2, bottom);
        leftSlider.layout(left - leftSlider.getWidth(), top, -sliderOffset);
        rightSlider.layout(right, top, -sliderOffset);
    }

    @Override
    public String toString() {
        return String.format("\tsection(%s)\n" +
                        "\t\trect  \t\t%s\n"
                        + "\t\tls rect\t\t%s\n"
                        + "\t\trs rect\t\t%s\n",
                super.toString(),
                rect.toString(),
                leftSlider.getRect().toString(),
                rightSlider.getRect().toString());
    }

    void setForceEditable(boolean forceEditable) {
        this.forceEditable = forceEditable;
    }

    void resizeKeepLeft(int w) {
        resize(w, true);
    }

    /**
     * keepLeft true keeps the left edge fixed, false keeps the right edge. For example, rect
     * 100..300 with w 150 gives 100..250 or 150..300.
     */
    void resize(int w, boolean keepLeft) {
        int left = rect.left;
        int top = rect.top;
        int right = rect.left + w;
        if (!keepLeft) {
            left = rect.right - w;
            right = rect.right;
        }
        int bottom = rect.bottom;
        setRect(left, top, right, bottom);
    }

    /**
     * Handle selection is refreshed only while active; a locked section keeps its earlier flags
     * but returns false. If both touch areas contain the point, drag and an edge place favour the
     * left handle.
     */
    boolean touch(int x, int y) {
        if (isActive()) {
            leftActive = leftSlider.contains(x, y);
            rightActive = rightSlider.contains(x, y);
            leftSlider.setSelected(leftActive);
            rightSlider.setSelected(rightActive);
        }
        return isActive() && (leftActive || rightActive);
    }

    /**
     * edge true snaps the selected handle's edge to x, false centres the span on x; the width
     * stays the same. For rect 100..300 and x 350, an edge place with the right handle gives
     * 150..350 and offset 50, while a centred place gives 250..450 and offset 150.
     */
    void place(boolean edge, int x) {
        int offset = 0;
        int flag = 0;
        // Clearing both message types stops any onRepeat chain started by drag.
        handler.removeMessages(1);
        handler.removeMessages(0);
        // With edge true and no handle selected, nothing moves, but onMoved still fires with
        // offset 0.
        if (edge) {
            if (leftActive) {
                offset = x - rect.left;
                setRect(x, rect.top, x + width, rect.bottom);
                flag = 0;
            } else if (rightActive) {
                offset = x - width - rect.left;
                setRect(x - width, rect.top, x, rect.bottom);
                flag = 1;
            }
        } else {
            offset = x - width / 2 - rect.left;
            // Integer halving puts an odd extra pixel on the right: width 201 centred at 250 gives
            // 150..351.
            setRect(x - width / 2, rect.top, x - width / 2 + width, rect.bottom);
            // Reports 1 only when the right handle is selected, so a centred move with no handle
            // selected reports 0.
            flag = rightActive ? 1 : 0;
        }
        if (listener != null) {
            listener.onMoved(this, flag, offset);
        }
    }

    /**
     * Callbacks use type 0 for the left handle and 1 for the right; checkResize receives the raw
     * diff, before minWidth clamping.
     */
    interface SectionListener {
        /**
         *
         * @return 1：允许修改，-1：已到最大值不能再修改，开始重复回调onRepeat
         */
        int checkResize(Section section, int type, int diff);

        void onResized(Section section, int type);

        /**
         * 处理拖动到两端后的重复操作
         * @param type 起一种类型 0：左  1：右
         * @param dx 下一次移动的距离
         * @return false：不再回调。
         */
        boolean onRepeat(Section section, int type, int dx);

        void onMoved(Section section, int type, int dx);
    }

    class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // While onRepeat returns true, each message re-posts a copy of itself after 50 ms; a
            // copy is used because the handled message is recycled once handleMessage returns.
            switch (msg.what) {
                case 1:
                    int dx = msg.arg1;
                    boolean continueOp = true;
                    if (listener != null) {
                        continueOp = listener.onRepeat(Section.this, 1, dx);
                    }
                    if (continueOp) {
                        Message msg2 = obtainMessage();
                        msg2.what = msg.what;
                        msg2.arg1 = msg.arg1;
                        sendMessageDelayed(msg2, 50);
                    }
                    break;
                case 0:
                    continueOp = true;
                    // arg1 holds a positive step, so the left side negates it to move leftward.
                    dx = -msg.arg1;
                    if (listener != null) {
                        continueOp = listener.onRepeat(Section.this, 0, dx);
                    }
                    if (continueOp) {
                        Message msg2 = obtainMessage();
                        msg2.what = msg.what;
                        msg2.arg1 = msg.arg1;
                        sendMessageDelayed(msg2, 50);
                    }
                    break;
            }
        }
    }

    /**
     * Reads the view's styled attributes once and builds sections that share those colours, sizes
     * and slider drawables. Every section created here gets the same two Drawable objects, so
     * bounds and state set through one section's slider land on the object the others draw.
     */
    static class SectionFactory {
        // attrs
        private Drawable leftDrawable;
        private Drawable rightDrawable;
        private int strokeWidth;
        private int strokeColor;
        private int fillColor;

        private List<Section> sections;
        private int minWidth;
        private int touchOffset;
        private int sliderOffset;   // 将左右slider的触摸区域向外扩展的长度

        SectionFactory(Context context, TypedArray ta) {
            sections = new ArrayList<>();
            // These defaults stay only where the styled attributes leave a value unset.
            sliderOffset = dp(context, 10);
            strokeColor = Color.WHITE;
            strokeWidth = dp(context, 2);
            fillColor = 0x6600AFFE;

            strokeColor = ta.getColor(R.styleable.JumpCutView_strokeColor, strokeColor);
            strokeWidth = ta.getDimensionPixelOffset(R.styleable.JumpCutView_strokeWidth, strokeWidth);
            fillColor = ta.getColor(R.styleable.JumpCutView_fillColor, fillColor);
            sliderOffset = ta.getDimensionPixelOffset(R.styleable.JumpCutView_sliderOffset, sliderOffset);

            Drawable drawable = ta.getDrawable(R.styleable.JumpCutView_drawableLeft);
            if (drawable == null) {
                drawable = context.getResources().getDrawable(R.drawable.sel_slider_left);
            }
            leftDrawable = drawable;

            drawable = ta.getDrawable(R.styleable.JumpCutView_drawableRight);
            if (drawable == null) {
                drawable = context.getResources().getDrawable(R.drawable.sel_slider_right);
            }
            rightDrawable = drawable;
        }

        /**
         * Converts density-independent units to pixels, truncating: at density 2.0, 10 becomes 20.
         */
        private int dp(Context context, float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }

        /**
         * The new section has an empty rect until the caller gives it one with setRect, and it is
         * also appended to sections.
         */
        Section create(boolean locked, int minWidth, int touchOffset) {
            if (this.minWidth != minWidth) {
                this.minWidth = minWidth;
            }
            if (this.touchOffset != touchOffset) {
                this.touchOffset = touchOffset;
            }
            Section section = new Section(locked, leftDrawable, rightDrawable, strokeWidth, strokeColor, fillColor, sliderOffset);
            section.setMinWidth(minWidth);
            section.setTouchOffset(touchOffset);
            sections.add(section);
            return section;
        }
    }
}
