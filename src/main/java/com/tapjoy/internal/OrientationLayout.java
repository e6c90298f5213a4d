/*
 * Shows the screen of a LayoutConfig that suits the current orientation as a set of tappable
 * cells, each holding a primary image and an optional secondary image laid over it. onMeasure
 * drives the flow: it sets the orientation from the measured size and calls rebuildLayouts when
 * that changes. On any size change it places each cell by resolving its LayoutItem against a table
 * fitted to the screen's aspect ratio and centered in the view. Image views are tracked only
 * through weak references, so rebuildLayouts and onVisibilityChanged can stop and start their
 * animations without keeping discarded views alive.
 */
package com.tapjoy.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import support.BackgroundUtils;
import support.DecoderContext;
import support.ImageDecoder;
import support.ImageHeader;
import app.support.ImageRef;
import support.ItemClickListener;
import support.LayoutConfig;
import support.LayoutItem;
import support.Screen;
import app.support.TouchFeedbackListener;
import support.ViewResources;
import support.ViewUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class OrientationLayout extends RelativeLayout {
    public final LayoutConfig config;
    /**
     * Weak references to the primary image views of the current cells. The list is null until the
     * first cell with primary bytes and is emptied on each rebuild; entries the collector has
     * cleared read as null and are skipped.
     */
    public ArrayList<WeakReference<AnimatedImageView>> primaryViews;
    /**
     * Screen last picked by rebuildLayouts, whose ratio onMeasure reads. It keeps its old value
     * when no screen matches.
     */
    public Screen currentScreen;
    /**
     * UNSPECIFIED is a value onMeasure never assigns, so while it holds, the next onMeasure finds
     * a change and rebuilds.
     */
    public Orientation orientation = Orientation.UNSPECIFIED;
    /**
     * Size of the last placement pass; while both are 0, a 0 by 0 measure skips placing cells.
     */
    public int lastHeight;
    public int lastWidth;
    public ArrayList<WeakReference<AnimatedImageView>> secondaryViews;
    /**
     * Its cache is released when the view detaches.
     */
    public final ViewResources resources;

    public OrientationLayout(Context context, LayoutConfig config, ViewResources resources) {
        super(context);
        this.primaryViews = null;
        this.secondaryViews = null;
        this.currentScreen = null;
        this.lastWidth = 0;
        this.lastHeight = 0;
        this.config = config;
        this.resources = resources;
    }

    /**
     * Chooses a screen, tears down the old cells, then builds one cell per element of the chosen
     * screen. The first screen whose orientation equals the current one wins at once; otherwise
     * the last UNSPECIFIED screen seen is kept. For example, with screens [UNSPECIFIED A, PORTRAIT
     * B], portrait gives B and landscape gives A. With no match the views are still removed and
     * nothing is built.
     */
    public final void rebuildLayouts() {
        Screen newScreen = null;
        Iterator it = this.config.screens.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Screen screen = (Screen) it.next();
            if (screen.orientation == this.orientation) {
                newScreen = screen;
                break;
            } else if (screen.orientation == Orientation.UNSPECIFIED) {
                newScreen = screen;
            }
        }
        removeAllViews();
        if (this.primaryViews != null) {
            Iterator<WeakReference<AnimatedImageView>> primaryIt = this.primaryViews.iterator();
            while (primaryIt.hasNext()) {
                // Each surviving old view is marked not visible, not requested and stopped before
                // stop() is called, and its resetRunnable is posted to its handler rather than run
                // here.
                AnimatedImageView view = primaryIt.next().get();
                if (view != null) {
                    view.visible = false;
                    view.decodeRequested = false;
                    view.stopped = true;
                    view.stop();
                    view.handler.post(view.resetRunnable);
                }
            }
            this.primaryViews.clear();
        }
        if (this.secondaryViews != null) {
            Iterator<WeakReference<AnimatedImageView>> secondaryIt = this.secondaryViews.iterator();
            while (secondaryIt.hasNext()) {
                AnimatedImageView view = secondaryIt.next().get();
                if (view != null) {
                    view.visible = false;
                    view.decodeRequested = false;
                    view.stopped = true;
                    view.stop();
                    view.handler.post(view.resetRunnable);
                }
            }
            this.secondaryViews.clear();
        }
        if (newScreen != null) {
            this.currentScreen = newScreen;
            Context context = getContext();
            Iterator itemIt = newScreen.elements.iterator();
            while (itemIt.hasNext()) {
                LayoutItem item = (LayoutItem) itemIt.next();
                RelativeLayout layout = new RelativeLayout(context);
                AnimatedImageView primary = null;
                // primaryImage itself must be non-null; only its bytes decide whether a primary
                // view exists, while secondaryImage may be null.
                if (item.primaryImage.bytes != null) {
                    primary = new AnimatedImageView(context);
                    primary.setScaleType(ImageView.ScaleType.FIT_XY);
                    setImageRef(primary, item.primaryImage);
                    if (this.primaryViews == null) {
                        this.primaryViews = new ArrayList<>();
                    }
                    this.primaryViews.add(new WeakReference(primary));
                }
                AnimatedImageView secondary = null;
                if (item.secondaryImage != null && item.secondaryImage.bytes != null) {
                    secondary = new AnimatedImageView(context);
                    secondary.setScaleType(ImageView.ScaleType.FIT_XY);
                    setImageRef(secondary, item.secondaryImage);
                    if (this.secondaryViews == null) {
                        this.secondaryViews = new ArrayList<>();
                    }
                    this.secondaryViews.add(new WeakReference(secondary));
                }
                // Cells start at 0 by 0 with no rules; onMeasure later sets their size, rules and
                // margins from the item.
                LayoutParams layoutParams = new LayoutParams(0, 0);
                // Each image fills its item cell.
                LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                Bitmap normalBitmap = item.primaryImage.bitmap;
                Bitmap selectedBitmap = item.secondaryImage == null ? null : item.secondaryImage.bitmap;
                // Drawables are built only for bitmaps that exist. The primary one becomes the
                // cell background, and both are handed to the touch listener together with their
                // views.
                BitmapDrawable primaryBackgroundDrawable = normalBitmap != null ? new BitmapDrawable(null, normalBitmap) : null;
                BitmapDrawable secondaryBackgroundDrawable = selectedBitmap != null ? new BitmapDrawable(null, selectedBitmap) : null;
                if (primaryBackgroundDrawable != null) {
                    BackgroundUtils.setBackground(layout, primaryBackgroundDrawable);
                }
                if (primary != null) {
                    layout.addView(primary, layoutParams2);
                    primary.visible = true;
                    primary.start();
                }
                // The secondary is added after the primary, so it draws on top, but it starts
                // INVISIBLE and, unlike the primary, is not marked visible or started after being
                // added.
                if (secondary != null) {
                    layout.addView(secondary, layoutParams2);
                    secondary.setVisibility(INVISIBLE);
                }
                layout.setOnTouchListener(new TouchFeedbackListener(secondary, secondaryBackgroundDrawable, primary, primaryBackgroundDrawable));
                layout.setOnClickListener(new ItemClickListener(this, secondary, layout, primary, item));
                // onMeasure reads this tag back and casts it to LayoutItem, so every child of this
                // layout needs one.
                layout.setTag(item);
                addView(layout, layoutParams);
            }
        }
    }

    // Decodes the image bytes into the view; on failure the view is left without a decoder.
    private static void setImageRef(AnimatedImageView view, ImageRef image) {
        // header and bytes come straight from the ImageRef; a null byte array makes
        // ByteBuffer.wrap throw, which the catch below turns into a null decoder.
        ImageHeader header = image.header;
        byte[] bytes = image.bytes;
        ImageDecoder decoder;
        try {
            DecoderContext decoderContext = new DecoderContext();
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            decoder = new ImageDecoder(decoderContext);
            decoder.setData(header, buffer);
            view.decoder = decoder;
        } catch (Exception e) {
            view.decoder = null;
            return;
        }
        // visible is read once: a visible view just starts, while a hidden one is rewound only if
        // its decoder has moved off pointer 0.
        boolean visible = view.visible;
        if (visible) {
            view.start();
        } else if (decoder.framePointer != 0) {
            // reset the frame pointer to before the first frame
            boolean rewound;
            // The rewind needs a frame count of 0 or more; with -1 or below, the pointer is left
            // alone and start is not called. After a rewind, decodeRequested is set before start.
            if (-1 >= decoder.header.frameCount) {
                rewound = false;
            } else {
                decoder.framePointer = -1;
                rewound = true;
            }
            if (rewound && !visible) {
                view.decodeRequested = true;
                view.start();
            }
        }
    }

    /**
     * Releases the shared resources cache after the base class has finished detaching.
     */
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewUtils.release(this.resources.cache);
    }

    /**
     * Runs orientation detection and cell placement before handing off to RelativeLayout, so the
     * base measures the children with the sizes and margins set here. Width equal to height counts
     * as landscape; 1080 by 1920 gives portrait.
     */
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float tableWidth;
        float tableHeight;
        int childrenCount;
        int i;
        View child;
        LayoutParams layoutParams;
        LayoutItem item;
        float viewWidth;
        float viewHeight;
        float itemLeft;
        float itemTop;
        int horizontalRule;
        int verticalRule;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width >= height) {
            if (this.orientation != Orientation.LANDSCAPE) {
                this.orientation = Orientation.LANDSCAPE;
                rebuildLayouts();
            }
        } else if (this.orientation != Orientation.PORTRAIT) {
            this.orientation = Orientation.PORTRAIT;
            rebuildLayouts();
        }
        // Placement is skipped when the size has not changed since the last pass, so the cells
        // keep their earlier margins.
        if (!(this.lastWidth == width && this.lastHeight == height)) {
            this.lastWidth = width;
            this.lastHeight = height;
            float totalWidth = width;
            float totalHeight = height;
            float xOffset = 0.0f;
            float yOffset = 0.0f;
            // fit the screen's aspect ratio into the view and center it
            if (this.currentScreen == null || this.currentScreen.ratio == null) {
                tableWidth = totalWidth;
                tableHeight = totalHeight;
            } else {
                // screenRatio is the table height that using the full width would need. For a 1080
                // by 1920 view and a 16:9 ratio it is 9 * 1080 / 16 = 607.5, below 1920, so the
                // table is 1080 by 607.5 with yOffset 656.25. For 1920 by 1080 and 4:3 it is 1440,
                // above 1080, so the table is 1440 wide with xOffset 240.
                float screenRatio = (this.currentScreen.ratio.y * totalWidth) / this.currentScreen.ratio.x;
                float heightRatio = screenRatio / totalHeight;
                if (heightRatio < 1.0f) {
                    yOffset = (totalHeight - screenRatio) / 2.0f;
                    tableHeight = screenRatio;
                    tableWidth = totalWidth;
                } else if (heightRatio > 1.0f) {
                    tableWidth = (this.currentScreen.ratio.x * totalHeight) / this.currentScreen.ratio.y;
                    xOffset = (totalWidth - tableWidth) / 2.0f;
                    tableHeight = totalHeight;
                } else {
                    tableWidth = totalWidth;
                    tableHeight = totalHeight;
                }
            }
            childrenCount = getChildCount();
            i = 0;
            while (i < childrenCount) {
                child = getChildAt(i);
                layoutParams = (LayoutParams) child.getLayoutParams();
                item = (LayoutItem) child.getTag();
                // Each item's position and size resolve against the table, not the whole view; the
                // table offset is added only when the margins are set below.
                itemLeft = item.left.resolve(tableWidth, tableHeight);
                itemTop = item.top.resolve(tableWidth, tableHeight);
                viewWidth = item.width.resolve(tableWidth, tableHeight);
                viewHeight = item.height.resolve(tableWidth, tableHeight);
                horizontalRule = item.horizontalRule;
                verticalRule = item.verticalRule;
                // The centering rules become ALIGN_PARENT_LEFT and ALIGN_PARENT_TOP with a computed
                // offset, so the item centers within the table rather than the whole view. For
                // example, table width 1440 and item width 400 add 520 to the left.
                if (horizontalRule == RelativeLayout.CENTER_HORIZONTAL) {
                    horizontalRule = RelativeLayout.ALIGN_PARENT_LEFT;
                    itemLeft += (tableWidth - viewWidth) / 2.0f;
                }
                if (verticalRule == RelativeLayout.CENTER_VERTICAL) {
                    verticalRule = RelativeLayout.ALIGN_PARENT_TOP;
                    itemTop += (tableHeight - viewHeight) / 2.0f;
                }
                // An item keeps the same verbs on every pass, so re-adding a rule overwrites it
                // instead of stacking.
                layoutParams.addRule(horizontalRule, RelativeLayout.TRUE);
                layoutParams.addRule(verticalRule, RelativeLayout.TRUE);
                layoutParams.width = Math.round(viewWidth);
                layoutParams.height = Math.round(viewHeight);
                // Rules other than the four parent alignments get no margin on that axis; the
                // rounded values go into leftMargin or rightMargin and topMargin or bottomMargin.
                if (horizontalRule == RelativeLayout.ALIGN_PARENT_LEFT) {
                    layoutParams.leftMargin = Math.round(itemLeft + xOffset);
                } else if (horizontalRule == RelativeLayout.ALIGN_PARENT_RIGHT) {
                    // The table is centered, so its offset is equal on both sides and adding it to
                    // a right or bottom margin is also correct.
                    layoutParams.rightMargin = Math.round(itemLeft + xOffset);
                }
                if (verticalRule == RelativeLayout.ALIGN_PARENT_TOP) {
                    layoutParams.topMargin = Math.round(itemTop + yOffset);
                } else if (verticalRule == RelativeLayout.ALIGN_PARENT_BOTTOM) {
                    layoutParams.bottomMargin = Math.round(itemTop + yOffset);
                }
                i++;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only primaries get visible set to true here, and hiding calls stop without clearing that
     * flag. Views whose weak references were cleared are skipped, and the lists are not pruned.
     */
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // On showing, secondaries are hidden and stopped while primaries are shown and started.
        // Any other visibility stops every view.
        if (visibility == VISIBLE) {
            if (this.secondaryViews != null) {
                Iterator<WeakReference<AnimatedImageView>> secondaryIt = this.secondaryViews.iterator();
                while (secondaryIt.hasNext()) {
                    AnimatedImageView view = secondaryIt.next().get();
                    if (view != null) {
                        view.setVisibility(INVISIBLE);
                        view.stop();
                    }
                }
            }
            if (this.primaryViews != null) {
                Iterator<WeakReference<AnimatedImageView>> primaryIt = this.primaryViews.iterator();
                while (primaryIt.hasNext()) {
                    AnimatedImageView view = primaryIt.next().get();
                    if (view != null) {
                        view.setVisibility(VISIBLE);
                        view.visible = true;
                        view.start();
                    }
                }
                return;
            }
            return;
        }
        if (this.primaryViews != null) {
            Iterator<WeakReference<AnimatedImageView>> primaryIt = this.primaryViews.iterator();
            while (primaryIt.hasNext()) {
                AnimatedImageView view = primaryIt.next().get();
                if (view != null) {
                    view.stop();
                }
            }
        }
        if (this.secondaryViews != null) {
            Iterator<WeakReference<AnimatedImageView>> secondaryIt = this.secondaryViews.iterator();
            while (secondaryIt.hasNext()) {
                AnimatedImageView view = secondaryIt.next().get();
                if (view != null) {
                    view.stop();
                }
            }
        }
    }
}
