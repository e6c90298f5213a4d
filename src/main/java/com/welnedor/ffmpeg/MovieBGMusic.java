package com.welnedor.ffmpeg;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixes background music under the video's sound, each at its own volume, for the length of the
 * video; loop repeats the music. The picture is copied.
 */
public class MovieBGMusic extends BaseEngine {
    private String music;
    private boolean loop;
    private double originVolume = 1;
    private double musicVolume = 1;

    public void setBackgroundAudio(String music, boolean loop) {
        this.music = music;
        this.loop = loop;
    }

    public void setVolume(double originVolume, double musicVolume) {
        this.originVolume = originVolume;
        this.musicVolume = musicVolume;
    }

    @Override
    protected String[] buildCommand() {
        List<String> c = new ArrayList<>();
        c.add("ffmpeg");
        c.add("-i");
        c.add(source());
        if (loop) {
            c.add("-stream_loop");
            c.add("-1");
        }
        c.add("-i");
        c.add(music);
        c.add("-filter_complex");
        c.add("[0:a]volume=" + originVolume + "[a0];[1:a]volume=" + musicVolume
                + "[a1];[a0][a1]amix=inputs=2:duration=first[a]");
        c.add("-map");
        c.add("0:v");
        c.add("-map");
        c.add("[a]");
        c.add("-c:v");
        c.add("copy");
        c.add("-y");
        c.add(output);
        return c.toArray(new String[0]);
    }
}
