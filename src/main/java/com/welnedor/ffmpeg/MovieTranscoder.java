package com.welnedor.ffmpeg;

/**
 * Re-encodes the source into the format the output's extension names.
 */
public class MovieTranscoder extends BaseEngine {

    @Override
    protected String[] buildCommand() {
        return new String[]{"ffmpeg", "-i", source(), "-y", output};
    }
}
