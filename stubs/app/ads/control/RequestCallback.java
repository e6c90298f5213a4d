// Stand-in for the Tapjoy SDK's request listener (not served by any registry).
package app.ads.control;

/** Told the outcome of a request that SdkFacade sends. */
public interface RequestCallback {
}
