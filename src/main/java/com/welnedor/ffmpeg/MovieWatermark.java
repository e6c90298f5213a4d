package com.welnedor.ffmpeg;

/**
 * Lays a picture over the video at (left, top) from startSec to endSec; the sound is copied.
 */
public class MovieWatermark extends BaseEngine {
    private String picture;
    private double startSec;
    private double endSec;
    private int left;
    private int top;

    public void setWatermarkInfo(String picture, double startSec, double endSec, int left, int top) {
        this.picture = picture;
        this.startSec = startSec;
        this.endSec = endSec;
        this.left = left;
        this.top = top;
    }

    @Override
    protected String[] buildCommand() {
        return new String[]{"ffmpeg", "-i", source(), "-i", picture,
                "-filter_complex", "[0:v][1:v]overlay=" + left + ":" + top
                + ":enable='between(t," + startSec + "," + endSec + ")'",
                "-c:a", "copy", "-y", output};
    }
}
