/*
 * Singleton with a static run method that does nothing when called.
 */
package app.core;

public final class NoOp {

    public static final NoOp INSTANCE = new NoOp();

    private NoOp() {
    }

    public static final void run() {
    }

}
