/*
 * Builds the "ad_analytics" event, whose parameters are all strings: provider, ad id, network
 * label, stage, status and several timings. Each setter returns this so calls can be chained
 * before build().
 */
package app.analytics;

import app.media.NetworkUtils;

import java.util.Locale;

public class AdAnalyticsEvent extends AnalyticsEvent.AnalyticsEventBuilder {

    public AdAnalyticsEvent() {
        super("ad_analytics");
    }

    public AdAnalyticsEvent setAdProvider(String provider) {
        addParam("ad_provider", provider);
        return this;
    }

    /**
     * Takes milliseconds and stores seconds with two decimals, so 1534 becomes "1.53s".
     * Locale.ENGLISH keeps the separator a dot whatever the device locale, and the other timing
     * setters format the same way.
     */
    public AdAnalyticsEvent setInitTime(int time) {
        addParam("init_time", String.format(Locale.ENGLISH, "%.2fs", time / 1000f));
        return this;
    }

    public AdAnalyticsEvent setLoadTime(int time) {
        addParam("load_time", String.format(Locale.ENGLISH, "%.2fs", time / 1000f));
        return this;
    }

    public AdAnalyticsEvent setLoadTimeout(int time) {
        addParam("load_timeout", String.format(Locale.ENGLISH, "%.2fs", time / 1000f));
        return this;
    }

    /**
     * Maps NetworkUtils type constants to fixed labels; any unmatched value is recorded as
     * "unknown".
     */
    public AdAnalyticsEvent setNetwork(int type) {
        if (type == NetworkUtils.TYPE_WIFI) {
            addParam("network", "wifi");
        } else if (type == NetworkUtils.TYPE_5G) {
            addParam("network", "5G");
        } else if (type == NetworkUtils.TYPE_4G) {
            addParam("network", "4G");
        } else if (type == NetworkUtils.TYPE_3G) {
            addParam("network", "3G");
        } else if (type == NetworkUtils.TYPE_2G) {
            addParam("network", "2G");
        } else {
            addParam("network", "unknown");
        }

        return this;
    }

    public AdAnalyticsEvent setAdId(String id) {
        addParam("ad_id", id);
        return this;
    }

    public AdAnalyticsEvent setPreLoadTime(int time) {
        addParam("pre_load", String.format(Locale.ENGLISH, "%.2fs", time / 1000f));
        return this;
    }

    /**
     * Only 1 maps to "展示"; every other value, 0 included, maps to "填充".
     */
    public AdAnalyticsEvent setStage(int stage) {
        if (stage == 1) {
            addParam("stage", "展示");
        } else {
            addParam("stage", "填充");
        }
        return this;
    }

    /**
     * Only 1 maps to "成功"; any other value maps to "失败".
     */
    public AdAnalyticsEvent setStatus(int status) {
        if (status == 1) {
            addParam("status", "成功");
        } else {
            addParam("status", "失败");
        }
        return this;
    }

}
