package com.welnedor.ffmpeg;

/**
 * Changes the playing speed of the source, picture and sound; 2 plays twice as fast.
 */
public class SpeedAdjustor extends BaseEngine {
    private double speed = 1;

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    protected String[] buildCommand() {
        return new String[]{"ffmpeg", "-i", source(), "-vf", "setpts=PTS/" + speed,
                "-af", "atempo=" + speed, "-y", output};
    }
}
