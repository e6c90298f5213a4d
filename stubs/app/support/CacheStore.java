// Stand-in for the Tapjoy SDK's cache store (not served by any registry).
package app.support;

/** A cache shared across the SDK: the one Globals instance, with its request manager. */
public class CacheStore extends Globals {

    public final RequestManager requestManager = new RequestManager();
}
