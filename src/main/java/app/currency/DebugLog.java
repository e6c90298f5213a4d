/*
 * Logging hook whose log method ignores both arguments and does nothing.
 */
package app.currency;

public class DebugLog {
    public static void log(String key, Object vat) {
    }
}
