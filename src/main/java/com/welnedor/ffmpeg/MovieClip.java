package com.welnedor.ffmpeg;

/**
 * Cuts the part from startSec to endSec out of the source, by stream copy.
 */
public class MovieClip extends BaseEngine {
    private double startSec;
    private double endSec;

    public void addSource(String source, double startSec, double endSec) {
        addSource(source);
        this.startSec = startSec;
        this.endSec = endSec;
    }

    @Override
    protected String[] buildCommand() {
        return new String[]{"ffmpeg", "-ss", String.valueOf(startSec), "-i", source(),
                "-t", String.valueOf(endSec - startSec), "-c", "copy", "-y", output};
    }
}
