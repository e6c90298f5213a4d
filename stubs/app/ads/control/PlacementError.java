// Stand-in for the Tapjoy SDK's placement error (com.tapjoy.TJError in the SDK, not served by any registry).
package app.ads.control;

/** Why a placement request failed. */
public class PlacementError {
}
