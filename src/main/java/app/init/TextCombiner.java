package app.init;

/**
 * Joins two strings for {@link StringHelper}; a null part counts as empty.
 */
public final class TextCombiner {

    private TextCombiner() {
    }

    public static String combine(String s1, String s2) {
        return (s1 == null ? "" : s1) + (s2 == null ? "" : s2);
    }
}
