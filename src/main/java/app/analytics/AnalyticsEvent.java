/*
 * Holds a named analytics event and its Bundle of parameters; because the constructor is private,
 * events can only be made through AnalyticsEventBuilder.
 */
package app.analytics;

import android.os.Bundle;

public class AnalyticsEvent {

    private String name;
    private Bundle bundle;

    private AnalyticsEvent() {
    }

    public String getName() {
        return name;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public static class AnalyticsEventBuilder {

        private final String name;

        protected final Bundle bundle;

        public AnalyticsEventBuilder(String name) {
            this.name = name;
            bundle = new Bundle();
        }

        /**
         * The event gets the builder's own Bundle, not a copy, so later addParam calls on the same
         * builder also change events it already built.
         */
        public AnalyticsEvent build() {
            AnalyticsEvent event = new AnalyticsEvent();
            event.name = name;
            event.bundle = bundle;
            return event;
        }

        public AnalyticsEventBuilder addParam(String key, String value) {
            bundle.putString(key, value);
            return this;
        }
    }

}
