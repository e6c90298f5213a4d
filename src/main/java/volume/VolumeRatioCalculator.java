/*
 * Maps a level to a 0 to 1 ratio, e.g. 7 of 15 gives about 0.467. Non-positive input gives 0, and
 * levels above max give 1.
 */
package volume;

public class VolumeRatioCalculator {

    public float computeRatio(int volume, int maxVolume) {
        if (maxVolume <= 0 || volume <= 0) {
            return 0;
        }
        float ratio = (volume / (float) maxVolume);
        return ratio > 1 ? 1 : ratio;
    }
}
