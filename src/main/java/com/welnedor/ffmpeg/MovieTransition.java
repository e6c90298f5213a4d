package com.welnedor.ffmpeg;

/**
 * Cuts the video at transitionPoint and shows a still picture there for pictureDuration seconds;
 * the video fades out into the picture and in again over fadeDuration. Everything is scaled to
 * the output size, and the sound pauses with silence while the picture shows.
 */
public class MovieTransition extends BaseEngine {
    private String picture;
    private double pictureDuration;
    private double transitionPoint;
    private double fadeDuration;
    private int width;
    private int height;

    public void setTransitionPicture(String picture, double duration) {
        this.picture = picture;
        this.pictureDuration = duration;
    }

    public void setTransitionPoint(double seconds) {
        this.transitionPoint = seconds;
    }

    public void setFadeDuration(double seconds) {
        this.fadeDuration = seconds;
    }

    public void setOutRes(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected String[] buildCommand() {
        String scale = "scale=" + width + ":" + height + ",setsar=1";
        double p = transitionPoint;
        double f = fadeDuration;
        String filter = "[0:v]" + scale + ",split[v0][v1];"
                + "[v0]trim=0:" + p + ",setpts=PTS-STARTPTS,fade=t=out:st=" + Math.max(0, p - f) + ":d=" + f + "[va];"
                + "[1:v]" + scale + ",format=yuv420p,fade=t=in:st=0:d=" + f
                + ",fade=t=out:st=" + Math.max(0, pictureDuration - f) + ":d=" + f + "[vb];"
                + "[v1]trim=start=" + p + ",setpts=PTS-STARTPTS,fade=t=in:st=0:d=" + f + "[vc];"
                + "[va][vb][vc]concat=n=3:v=1:a=0[v];"
                + "[0:a]asplit[a0][a1];[a0]atrim=0:" + p + ",asetpts=PTS-STARTPTS[aa];"
                + "aevalsrc=0:d=" + pictureDuration + "[ab];"
                + "[a1]atrim=start=" + p + ",asetpts=PTS-STARTPTS[ac];"
                + "[aa][ab][ac]concat=n=3:v=0:a=1[a]";
        return new String[]{"ffmpeg", "-i", source(), "-loop", "1", "-t", String.valueOf(pictureDuration),
                "-i", picture, "-filter_complex", filter, "-map", "[v]", "-map", "[a]", "-y", output};
    }
}
