/*
 * Builds and drives a campaign dialog view from these parts: a scaled background, a centered
 * frame, invisible clickable region views over the frame, a close button and an optional two-state
 * toggle button. The constructor creates the child views and sets the button images. setLandscape
 * picks the orientation's bitmaps and rebuilds the region views. onMeasure then sizes and places
 * everything from one scale factor c. onClick routes taps: the close button cancels the session's
 * dialog, a region records a click event and runs its link, action and listener, and the toggle
 * flips its drawn half and the session state's toggled flag.
 */
package com.tapjoy.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.support.Base64Decoder;
import app.support.Campaign;
import app.support.CampaignData;
import app.support.CampaignState;
import app.support.ClickTag;
import app.support.ExceptionUtil;
import app.support.ImageLoader;
import app.support.ImagePair;
import app.support.ImageRef;
import app.support.JsonWriter;
import app.support.Session;
import app.support.SessionTracker;
import app.support.TrackingEvent;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class s4_2 extends RelativeLayout implements View.OnClickListener {
    // whether the landscape layout is used
    public boolean b;
    // background view
    public View d;
    // foreground frame view
    public View e;
    // holds one clickable view per click region
    public FrameLayout f;
    // close button
    public ImageView g;
    // toggle button, only present when the campaign defines one
    public u0_2 h;
    // scale from layout units to pixels
    public float c = 1.0f;
    /**
     * Campaign assets read by every layout step: bitmaps, region lists, close button image and
     * offset, and toggle button image and offsets.
     */
    public final CampaignData i;
    /**
     * Session whose state, context, tracker and listener receive the results of clicks.
     */
    public final Session j;

    public s4_2(Context context, CampaignData data, Session session) {
        super(context);

        this.i = data;
        this.j = session;

        // b() must run before the image calls below, because it creates g and, when the campaign
        // allows one, h.
        b();

        g.setImageBitmap(data.closeButton.getBitmap());

        // h is non-null only when b() found a toggle image and at least one offset, so the inner
        // checks repeat part of that test.
        if (h != null && data.toggleButton != null) {
            ImageRef iref = data.toggleButton.image;
            if (iref != null) {
                h.setImageBitmap(iref.getBitmap());
            }
        }
    }

    /**
     * Converts layout units to pixels with the scale from the last onMeasure, truncating toward
     * zero; with c = 1.5, a(30) is 45.
     */
    public final int a(int dp) {
        return (int)(c * dp);
    }

    /**
     * Creates the child views once, in drawing order: background, frame, region container, close
     * button, then the toggle button on top. All start with 0x0 layout params that onMeasure fills
     * in later.
     */
    public final void b() {
        final Context context = getContext();

        d = new View(context);
        // The close button aligns to this id, so d needs one.
        d.setId(1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        params.addRule(CENTER_IN_PARENT);
        addView(d, params);

        e = new View(context);
        // The toggle button aligns to this id, so e needs one.
        e.setId(2);
        params = new RelativeLayout.LayoutParams(0, 0);
        params.addRule(CENTER_IN_PARENT);
        addView(e, params);

        f = new FrameLayout(context);
        params = new RelativeLayout.LayoutParams(0, 0);
        params.addRule(CENTER_IN_PARENT);
        // The region container is centered like the frame and gets the frame's size in onMeasure,
        // so region margins count from the frame's top-left corner.
        addView(f, params);

        g = new ImageView(context);
        g.setOnClickListener(this);
        params = new RelativeLayout.LayoutParams(0, 0);
        // Pins the close button to the background's top-right corner; onMeasure then shifts it by
        // the campaign's offset.
        params.addRule(ALIGN_RIGHT, d.getId());
        params.addRule(ALIGN_TOP, d.getId());
        addView(g, params);

        ImagePair ip = i.toggleButton;
        // The toggle button is built only when there is an image and at least one orientation
        // offset to place it with.
        if (ip != null && ip.image != null && (ip.landscapeOffset != null || ip.portraitOffset != null)) {
            h = new u0_2(context);
            h.setOnClickListener(this);
            params = new RelativeLayout.LayoutParams(0, 0);
            params.addRule(ALIGN_LEFT, e.getId());
            params.addRule(ALIGN_BOTTOM, e.getId());
            addView(h, params);
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == g) {
            j.state.dialog.cancel();
        } else if (v == null || v != h) {
            Object tag = v.getTag();
            if (tag instanceof ClickTag) {
                final Session s = j;
                ClickTag ct = (ClickTag) tag;

                CampaignState state = s.state;
                Campaign campaign = state.campaign;
                LinkedHashMap attributes = state.content.attributes;
                SessionTracker tracker = campaign.tracker;
                TrackingEvent event = tracker.createEvent(j2_2.CAMPAIGN, "click");
                // Copies the content attributes so that adding "region" leaves the state's map
                // unchanged; the copy keeps their order.
                Map map = new LinkedHashMap<>(attributes);
                map.put("region", ct.region);
                StringWriter writer = new StringWriter();
                JsonWriter json = new JsonWriter(writer);
                try {
                    // Serializes the attributes plus the region as one JSON object, which becomes
                    // the event's params string.
                    json.write(map);
                } catch (IOException e) {
                    ExceptionUtil.propagate(e);
                    throw null;
                }
                String params;
                try {
                    // Flushes the writer so the buffered JSON reaches the StringWriter before it
                    // is read.
                    json.out.flush();
                    params = writer.toString();
                } catch (IOException e) {
                    ExceptionUtil.propagate(e);
                    throw null;
                }
                event.params = params;
                tracker.record(event);

                Context context = s.context;
                String d = ct.url;
                // The URL is opened through ACTION_VIEW. Any exception from startActivity, such as
                // having no handler, is swallowed so the action, listener and dismiss steps still
                // run.
                if (!TextUtils.isEmpty(d)) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(d)));
                    } catch (Exception e) {
                        // failures to open the link are ignored
                    }
                }

                d = ct.action;
                if (!TextUtils.isEmpty(d)) {
                    // The action data is Base64-decoded before the session's handler gets it, and
                    // actionTaken records that an action ran.
                    s.state.actionHandler.handle(s.context, d, Base64Decoder.decode(ct.actionData));
                    s.state.actionTaken = true;
                }
                // The listener is told about every region click, even when the region has no URL
                // or action.
                s.listener.onRegionClicked(s.state.placement, ct.payload);

                // Dismissal comes last, so tracking, link, action and listener all run before the
                // dialog closes.
                if (ct.dismiss) {
                    s.state.dialog.dismiss();
                }
            }
        } else {
            // When b is true the toggle shows the right half (d) of its bitmap, and when false the
            // left half (e). invalidate redraws it, and the session state's toggled flag flips
            // along with it.
            h.b = !h.b;
            if (h.b) {
                h.f = h.d;
            } else {
                h.f = h.e;
            }
            h.invalidate();

            CampaignState state = j.state;
            state.toggled = !state.toggled;
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Picks the largest scale at which a 480x320 landscape or 320x480 portrait layout fits.
        // For landscape 960x720, c = min(2.0, 2.25) = 2.0, so the background becomes 960x640.
        if (b) {
            c = Math.min(width / 480.f, height / 320.f);
        } else {
            c = Math.min(width / 320.f, height / 480.f);
        }
        int sep;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) d.getLayoutParams();
        params.width = a(b ? 480 : 320);
        params.height = a(b ? 320 : 480);

        // The frame is smaller than the background and centered on it; the region container takes
        // the same size.
        RelativeLayout.LayoutParams pparent = (RelativeLayout.LayoutParams) e.getLayoutParams();
        pparent.width = a(b ? 448 : 290);
        pparent.height = a(b ? 290 : 448);

        RelativeLayout.LayoutParams cparent = (RelativeLayout.LayoutParams) f.getLayoutParams();
        cparent.width = pparent.width;
        cparent.height = pparent.height;

        ViewGroup group = f;
        // Each region view gets its ClickTag area scaled into a size and top-left margin inside
        // the container. Every child must carry a ClickTag, which setLandscape ensures.
        for (int index = 0, count = group.getChildCount(); index < count; index += 1) {
            View child = group.getChildAt(index);
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) child.getLayoutParams();
            ClickTag tag = (ClickTag) child.getTag();
            Rect area = tag.area;
            layout.width = a(area.width());
            layout.height = a(area.height());
            layout.leftMargin = a(area.left);
            layout.topMargin = a(area.top);
        }

        // a(0) is always 0, so the padding is zero and the margins below reduce to the scaled
        // offsets.
        sep = a(0);
        g.setPadding(sep, sep, sep, sep);
        params = (RelativeLayout.LayoutParams) g.getLayoutParams();
        int size = a(30);
        params.width = params.height = size;
        // With ALIGN_RIGHT, a positive x offset moves the button left of the background's right
        // edge, and a positive y moves it down.
        params.rightMargin = -sep + a(i.closeButtonOffset.x);
        params.topMargin = -sep + a(i.closeButtonOffset.y);

        if (h != null) {
            // Fixed insets from the frame's bottom-left corner, already in pixels, swapped between
            // orientations; the campaign offset is added below.
            int left = a(b ? 16 : 15);
            int bottom = a(b ? 15 : 16);
            h.setPadding(sep, sep, sep, sep);
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) h.getLayoutParams();
            size = a(26);
            layout.width = layout.height = size;
            int x = 0;
            int y = 0;
            ImagePair ip = i.toggleButton;
            if (ip != null) {
                // Prefers the offset for the current orientation and falls back to the other one.
                Point p = b ?
                        ip.landscapeOffset != null ? ip.landscapeOffset : ip.portraitOffset :
                            ip.portraitOffset != null ? ip.portraitOffset : ip.landscapeOffset;
                if (p != null) {
                    x = p.x;
                    y = p.y;
                }
            }
            layout.leftMargin = left + a(x);
            layout.bottomMargin = bottom + a(y);
        }


        // The layout params are updated before the superclass measures, so children are measured
        // with the new sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Switches orientation. It stores b for onMeasure, swaps the background and frame bitmaps, and
     * replaces the region views with the ones for that orientation.
     */
    public void setLandscape(boolean landscape) {
        b = landscape;

        final CampaignData data = this.i;
        final Bitmap bg, fgBitmap;
        final ArrayList<ClickTag> tags;
        if (landscape) {
            bg = data.landscapeBackground.bitmap;
            fgBitmap = data.landscapeFrame.bitmap;
            tags = data.landscapeRegions;
        } else {
            bg = data.portraitBackground.bitmap;
            fgBitmap = data.portraitFrame.bitmap;
            tags = data.portraitRegions;
        }

        ImageLoader.setBackground(d, new BitmapDrawable(null, bg));
        ImageLoader.setBackground(e, new BitmapDrawable(null, fgBitmap));

        {
            if (f.getChildCount() > 0) {
                f.removeAllViews();
            }
            final Context context = getContext();
            // Adds one transparent, clickable view per region, tagged with its ClickTag for
            // onClick and onMeasure. Each stays 0x0 until the next measure.
            for (final ClickTag tag : tags) {
                final View view = new View(context);
                view.setTag(tag);
                view.setOnClickListener(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP);
                f.addView(view, params);
            }
        }
    }
}
