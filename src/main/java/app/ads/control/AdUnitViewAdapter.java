/*
 * Adapts a wrapped ad unit to the AdUnitHost interface, reading the unit's fields to supply a
 * WebView, a context and volume arguments, and pausing its video while recording where playback
 * stopped.
 */
package app.ads.control;

import android.content.Context;
import android.webkit.WebView;
import android.widget.VideoView;

import com.tapjoy.a_2;
import com.tapjoy.g_2;

import app.support.DebugFlags;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AdUnitViewAdapter extends AdUnitHost {

    public final a_2 adUnit;

    public AdUnitViewAdapter(a_2 adUnit) {
        this.adUnit = adUnit;
    }
    
    @Override
    public final WebView getWebView() {
        return adUnit.i;
    }

    @Override
    public final Context getContext() {
        // Prefers the unit's e field, falls back to the WebView's context, and returns null when
        // neither exists.
        Context context = null;
        if (adUnit.e != null) {
            context = adUnit.e;
        } else if (adUnit.i != null) {
            context = adUnit.i.getContext();
        }
        return context;
    }

    @Override
    public final Map getVolumeArgs() {
        Map map = null;
        float f = adUnit.r();
        // Locale.ENGLISH keeps a dot as the decimal separator on every device, so a volume of 0.5
        // becomes "0.50".
        String s = String.format(Locale.ENGLISH, "%.2f", new Object[] {
            Float.valueOf(f)
        });
        boolean flag = adUnit.v();
        g_2.c("TJAdUnit", (new StringBuilder("getVolumeArgs: volume=")).append(s).append("; isMuted=").append(flag).toString());
        map = new HashMap();
        map.put("currentVolume", s);
        map.put("isMuted", flag);
        return map;
    }

    /**
     * Returns true only when a video view existed and was playing; the position read after pausing
     * is kept in l and passed to f.p.
     */
    public final boolean pauseVideo() {
        boolean flag = false;
        // The three callbacks are removed even when nothing is playing, so calling this also
        // clears that pending work.
        adUnit.b.removeCallbacks(adUnit.I);
        adUnit.b.removeCallbacks(adUnit.J);
        adUnit.b.removeCallbacks(adUnit.K);
        VideoView videoView = adUnit.j;
        if (videoView != null && videoView.isPlaying()) {
            flag = true;
            if (DebugFlags.enabled) {
                adUnit.o().a("pause", null);
            }
            adUnit.j.pause();
            adUnit.l = adUnit.j.getCurrentPosition();
            g_2.f("TJAdUnit", (new StringBuilder("Video paused at: ")).append(adUnit.l).toString());
            adUnit.f.p(adUnit.l);
        }
        return flag;
    }
}
