// Stand-in for the Tapjoy SDK's result holder filled by app.support.LatchObserver (not served by any registry).
package app.support;

/** Holds a result set before a latch opens. */
public class LatchResult {

    /** The stored result. */
    public boolean value;
}
