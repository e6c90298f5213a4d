/*
 * Returns a new VolumeRatioCalculator on every call.
 */
package volume;

public class VolumeRatioCalculatorFactory {

    public VolumeRatioCalculator createCalculator() {
        return new VolumeRatioCalculator();
    }
}
