// Stand-in for the maker's house-ad SDK (package "reserve"): ReserveAdRequest, as called by ReserveAdapter.
package reserve;

import android.content.Context;

/** A request for one house ad unit. */
public class ReserveAdRequest {
    final Context context;
    final String unitId;

    ReserveAdRequest(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    /** Builds a request. */
    public static class Builder {
        private final Context context;
        private String unitId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUnitId(String unitId) {
            this.unitId = unitId;
            return this;
        }

        public ReserveAdRequest build() {
            return new ReserveAdRequest(context, unitId);
        }
    }
}
