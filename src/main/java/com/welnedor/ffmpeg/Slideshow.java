package com.welnedor.ffmpeg;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a video of pictures shown one after another at the output size, each for its duration,
 * fading out over the fade time from its effect point (seconds into the picture). Background
 * music, when set, plays under it and is cut at the end of the pictures.
 */
public class Slideshow extends BaseEngine {
    private final List<double[]> timings = new ArrayList<>();
    private String music;
    private double fade;
    private int width;
    private int height;

    public void addSource(String picture, double duration, double effectPoint) {
        addSource(picture);
        timings.add(new double[]{duration, effectPoint});
    }

    public void setBGM(String music) {
        this.music = music;
    }

    public void setFade(double fade) {
        this.fade = fade;
    }

    public void setOutputRes(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected String[] buildCommand() {
        List<String> c = new ArrayList<>();
        c.add("ffmpeg");
        StringBuilder filter = new StringBuilder();
        StringBuilder chain = new StringBuilder();
        for (int i = 0; i < sources.size(); i++) {
            double[] t = timings.get(i);
            c.add("-loop");
            c.add("1");
            c.add("-t");
            c.add(String.valueOf(t[0]));
            c.add("-i");
            c.add(sources.get(i));
            filter.append("[").append(i).append(":v]scale=").append(width).append(":").append(height)
                    .append(",setsar=1,format=yuv420p");
            if (fade > 0) {
                filter.append(",fade=t=out:st=").append(t[1]).append(":d=").append(fade);
            }
            filter.append("[s").append(i).append("];");
            chain.append("[s").append(i).append("]");
        }
        filter.append(chain).append("concat=n=").append(sources.size()).append(":v=1:a=0[v]");
        if (music != null && !music.isEmpty()) {
            c.add("-i");
            c.add(music);
        }
        c.add("-filter_complex");
        c.add(filter.toString());
        c.add("-map");
        c.add("[v]");
        if (music != null && !music.isEmpty()) {
            c.add("-map");
            c.add(sources.size() + ":a");
            c.add("-shortest");
        }
        c.add("-y");
        c.add(output);
        return c.toArray(new String[0]);
    }
}
