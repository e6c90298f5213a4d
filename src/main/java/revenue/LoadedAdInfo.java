package revenue;

/**
 * Paid value of a shown ad, as the ad network reports it: currency, value in micros and the
 * precision type.
 */
public class LoadedAdInfo {
    private final String currencyCode;
    private final long valueMicros;
    private final int precisionType;

    public LoadedAdInfo(String currencyCode, long valueMicros, int precisionType) {
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
        this.precisionType = precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    @Override
    public String toString() {
        return "LoadedAdInfo{currencyCode=" + currencyCode + ", valueMicros=" + valueMicros
                + ", precisionType=" + precisionType + '}';
    }
}
