// Stand-in for the Tapjoy SDK's marker interface that app.support.Marker extends (not served by any registry).
package app.support;

/** A marker interface. */
public interface MarkerBase {
}
