package com.welnedor.ffmpeg;

/**
 * Multiplies the sound by volume (1 keeps it); the picture is copied.
 */
public class VolumeAdjustor extends BaseEngine {
    private double volume = 1;

    public void setVolume(double volume) {
        this.volume = volume;
    }

    @Override
    protected String[] buildCommand() {
        return new String[]{"ffmpeg", "-i", source(), "-af", "volume=" + volume,
                "-c:v", "copy", "-y", output};
    }
}
