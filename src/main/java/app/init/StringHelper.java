/*
 * Passes both strings to TextCombiner.combine and returns its result as it is.
 */
package app.init;

public final class StringHelper {
  public static String combine(String s1, String s2) {
    return TextCombiner.combine(s1, s2);
  }
}
