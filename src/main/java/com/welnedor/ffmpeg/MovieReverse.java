package com.welnedor.ffmpeg;

/**
 * Plays the source backwards, picture and sound.
 */
public class MovieReverse extends BaseEngine {

    @Override
    protected String[] buildCommand() {
        return new String[]{"ffmpeg", "-i", source(), "-vf", "reverse", "-af", "areverse", "-y", output};
    }
}
