/*
 * Tracks the music stream volume as a 0 to 1 ratio by watching system settings. register reads and
 * reports the current ratio at once, then subscribes. Each onChange recomputes the ratio and calls
 * the listener only when it differs from lastVolume. unregister stops the updates.
 */
package volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;
    private final VolumeRatioCalculator calculator;
    private final VolumeListener listener;

    // last volume.
    private float lastVolume;

    public VolumeObserver(Handler handler, Context context, VolumeRatioCalculator calculator,
                          VolumeListener listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.calculator = calculator;
        this.listener = listener;
    }

    private float currentVolumeRatio() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return calculator.computeRatio(volume, maxVolume);
    }

    private boolean isVolumeChanged(float currentVolume) {
        return currentVolume != lastVolume;
    }

    private void notifyListener() {
        listener.onVolumeChanged(lastVolume);
    }

    public void register() {
        lastVolume = currentVolumeRatio();
        notifyListener();
        // Passing true includes descendant URIs, so any system setting change reaches onChange;
        // that is why onChange filters on the ratio.
        context.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float currentVolume = currentVolumeRatio();
        if (isVolumeChanged(currentVolume)) {
            lastVolume = currentVolume;
            notifyListener();
        }
    }
}
