package convert;

/** How AudioConverter turns one source file into its working copy. */
public interface ConvertStrategy {

    /** Writes the working copy of input to output; false when it failed. */
    boolean convert(String input, String output);
}
