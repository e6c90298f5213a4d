package com.welnedor.ffmpeg;

/**
 * Turns the part from startSec to endSec of a video into a GIF at fps frames a second (10 unless
 * set), scaled to width x height (-1 keeps the aspect ratio).
 */
public class Movie2GIF extends BaseEngine {
    private int fps = 10;
    private int width = -1;
    private int height = -1;
    private double startSec;
    private double endSec;

    public void setFPS(int fps) {
        this.fps = fps;
    }

    public void setScaleOption(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void addSource(String source, double startSec, double endSec) {
        addSource(source);
        this.startSec = startSec;
        this.endSec = endSec;
    }

    @Override
    protected String[] buildCommand() {
        return new String[]{"ffmpeg", "-ss", String.valueOf(startSec), "-t", String.valueOf(endSec - startSec),
                "-i", source(), "-vf", "fps=" + fps + ",scale=" + width + ":" + height,
                "-y", output};
    }
}
