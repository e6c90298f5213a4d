package com.welnedor.ffmpeg;

/**
 * Crops the picture to the area at (left, top) of width x height pixels; the sound is copied.
 */
public class MovieCrop extends BaseEngine {
    private int left;
    private int top;
    private int width;
    private int height;

    public void setCropArea(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    protected String[] buildCommand() {
        return new String[]{"ffmpeg", "-i", source(),
                "-vf", "crop=" + width + ":" + height + ":" + left + ":" + top,
                "-c:a", "copy", "-y", output};
    }
}
