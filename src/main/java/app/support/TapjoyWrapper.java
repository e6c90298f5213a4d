/*
 * Accepts a b_2 instance but keeps nothing; the class holds no state.
 */
package app.support;

public final class TapjoyWrapper {
    public TapjoyWrapper(com.tapjoy.b_2 tapjoy) {
    }
}
