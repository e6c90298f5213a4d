/*
 * Holds one purchase's start and expiry times in milliseconds, its auto-renew flag and three
 * integer state codes. It gives them value semantics: equals and hashCode compare all six fields,
 * and toString prints them all. The three int fields are not final, but nothing in the class
 * reassigns them after construction.
 */
package app.billing;

public final class PurchaseState {
    /**
     * startTimeMillis and purchaseType have no getter and are visible only through equals,
     * hashCode and toString.
     */
    private final long startTimeMillis;
    private final long expiryTimeMillis;
    private final boolean autoRenewing;
    private int paymentState;
    private int purchaseType;
    private int acknowledgementState;

    public PurchaseState(long startTimeMillis, long expiryTimeMillis, boolean autoRenewing, int paymentState, int purchaseType, int acknowledgementState) {
        this.startTimeMillis = startTimeMillis;
        this.expiryTimeMillis = expiryTimeMillis;
        this.autoRenewing = autoRenewing;
        this.paymentState = paymentState;
        this.purchaseType = purchaseType;
        this.acknowledgementState = acknowledgementState;
    }

    public final int getAcknowledgementState() {
        return this.acknowledgementState;
    }

    public final boolean isAutoRenewing() {
        return this.autoRenewing;
    }

    public final long getExpiryTimeMillis() {
        return this.expiryTimeMillis;
    }

    public final int getPaymentState() {
        return this.paymentState;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PurchaseState)) {
            return false;
        }
        PurchaseState purchaseState = (PurchaseState) other;
        // Two states are equal only when every field matches, so instances differing only in
        // purchaseType are distinct.
        if (this.startTimeMillis == purchaseState.startTimeMillis && this.expiryTimeMillis == purchaseState.expiryTimeMillis && this.autoRenewing == purchaseState.autoRenewing && this.paymentState == purchaseState.paymentState && this.purchaseType == purchaseState.purchaseType && this.acknowledgementState == purchaseState.acknowledgementState) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        long j = this.startTimeMillis;
        long j2 = this.expiryTimeMillis;
        boolean autoRenewing = this.autoRenewing;
        // Combines the fields in declaration order with the multiply-by-31 scheme, mapping
        // autoRenewing to 1 or 0. It uses the same six fields as equals, so equal objects get
        // equal hashes.
        return (((((((((Long.hashCode(j) * 31) + Long.hashCode(j2)) * 31) + (autoRenewing ? 1 : 0)) * 31) + this.paymentState) * 31) + this.purchaseType) * 31) + this.acknowledgementState;
    }

    @Override
    public String toString() {
        long j = this.startTimeMillis;
        long j2 = this.expiryTimeMillis;
        boolean autoRenewing = this.autoRenewing;
        int i = this.paymentState;
        int i2 = this.purchaseType;
        int i3 = this.acknowledgementState;
        StringBuilder sb = new StringBuilder();
        sb.append("PurchaseState(startTimeMillis=");
        sb.append(j);
        sb.append(", expiryTimeMillis=");
        sb.append(j2);
        sb.append(", autoRenewing=");
        sb.append(autoRenewing);
        sb.append(", paymentState=");
        sb.append(i);
        sb.append(", purchaseType=");
        sb.append(i2);
        sb.append(", acknowledgementState=");
        sb.append(i3);
        sb.append(")");
        return sb.toString();
    }
}
