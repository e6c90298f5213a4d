// Stand-in for the maker's house-ad SDK (package "reserve"): ReserveAdLoader, as called by ReserveAdapter.
// Loads at once: every request gets a plain native ad marked "Ad".
package reserve;

/** Shared loader of house ads. */
public class ReserveAdLoader {
    private static final ReserveAdLoader INSTANCE = new ReserveAdLoader();

    public static ReserveAdLoader getInstance() {
        return INSTANCE;
    }

    public void loadNativeAd(ReserveAdRequest request, ReserveNativeAd.Listener listener) {
        listener.onAdLoaded(new ReserveNativeAd(listener));
    }
}
