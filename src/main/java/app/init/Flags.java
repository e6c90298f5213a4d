/*
 * Holds one boxed Boolean constant, DISABLED, fixed at false.
 */
package app.init;

public final class Flags {
  public static final Boolean DISABLED = false;
}
