/*
 * Callback receiving the music volume as the ratio VolumeRatioCalculator computes.
 */
package volume;

public interface VolumeListener {

    void onVolumeChanged(float ratio);
}
