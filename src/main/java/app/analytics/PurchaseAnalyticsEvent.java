/*
 * Builds the "purchase_analytics" event as string parameters: where a purchase screen was opened
 * from, the sku, the stage reached and days since install.
 */
package app.analytics;

public class PurchaseAnalyticsEvent extends AnalyticsEvent.AnalyticsEventBuilder {

    /**
     * Left at the default 0; setPurchaseState treats it like any other value that is neither
     * CLICKED nor COMPLETED.
     */
    public static int DISPLAY;
    public static int CLICKED = 1;
    public static int COMPLETED = 2;

    public PurchaseAnalyticsEvent() {
        super("purchase_analytics");
    }

    /**
     * Prefixed with "d", so 7 is stored as "d7".
     */
    public PurchaseAnalyticsEvent setDaysSinceInstall(int days) {
        addParam("days_since_install", "d" + days);
        return this;
    }

    public PurchaseAnalyticsEvent setFrom(String from) {
        addParam("from", from);
        return this;
    }

    /**
     * Every state other than CLICKED and COMPLETED, DISPLAY included, is recorded as "display".
     */
    public PurchaseAnalyticsEvent setPurchaseState(int state) {
        if (state == CLICKED) {
            addParam("purchase_id", "clicked");
        } else if (state == COMPLETED) {
            addParam("purchase_id", "completed");
        } else {
            addParam("purchase_id", "display");
        }
        return this;
    }

    public PurchaseAnalyticsEvent setSku(String sku) {
        addParam("sku", sku);
        return this;
    }

    public PurchaseAnalyticsEvent setWhich(String which) {
        addParam("which", which);
        return this;
    }
}
