/*
 * Marker interface that adds no members to MarkerBase.
 */
package app.support;

public interface Marker extends MarkerBase {
}
