// Stand-in for the Tapjoy SDK's ad-unit measurement session (not served by any registry).
package support;

/** Measures an ad unit's impressions. */
public class AdUnitSession {
}
