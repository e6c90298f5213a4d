package com.welnedor.ffmpeg;

/**
 * Joins the clips named in a concat list file (one "file '<path>'" line each), the source, by
 * stream copy.
 */
public class MovieConcat extends BaseEngine {

    @Override
    protected String[] buildCommand() {
        return new String[]{"ffmpeg", "-f", "concat", "-safe", "0", "-i", source(), "-c", "copy", "-y", output};
    }
}
