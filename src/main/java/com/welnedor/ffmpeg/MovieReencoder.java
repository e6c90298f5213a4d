/*
 * Builds the ffmpeg argument list that re-encodes the source's picture with libx264 and copies its
 * sound unchanged. The setters only store values, and buildCommand reads whatever they hold when
 * it runs.
 */
package com.welnedor.ffmpeg;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-encodes the video with x264 at a size, an optional frame rate, a CRF quality and a preset;
 * the sound is copied.
 */
public class MovieReencoder extends BaseEngine {
    private int width;
    private int height;
    private double framerate;
    private int crf = 23;
    private String preset = "medium";

    public void setOutputRes(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFramerate(double framerate) {
        this.framerate = framerate;
    }

    public void setQualityMode(int crf) {
        this.crf = crf;
    }

    public void setEncodingPreset(String preset) {
        this.preset = preset;
    }

    @Override
    protected String[] buildCommand() {
        List<String> c = new ArrayList<>();
        c.add("ffmpeg");
        c.add("-i");
        c.add(source());
        // Scaling is added only when both sides are positive, so the default 0 by 0 keeps the
        // source size, and so does a setting of 1280 by 0.
        if (width > 0 && height > 0) {
            c.add("-vf");
            c.add("scale=" + width + ":" + height);
        }
        // A frame rate of 0, the default, or below adds no -r option, so the source's rate is
        // kept.
        if (framerate > 0) {
            c.add("-r");
            c.add(String.valueOf(framerate));
        }
        c.add("-c:v");
        c.add("libx264");
        c.add("-crf");
        c.add(String.valueOf(crf));
        c.add("-preset");
        c.add(preset);
        c.add("-c:a");
        c.add("copy");
        c.add("-y");
        c.add(output);
        return c.toArray(new String[0]);
    }
}
