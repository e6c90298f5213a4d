// Stand-in for the Tapjoy SDK's pair factory (not served by any registry).
package app.support;

/** Creates pairs. */
public class PairFactory {
}
