// Stand-in for LanSo's video editing SDK (com.lansosdk.videoeditor), a commercial native library that
// can't be had here. Only what the project calls. Without the native engine no command
// runs: each returns null (no output file), which callers take as failure (WaveCache then draws the
// waveform with FFmpegHelper instead).
package com.lansosdk.videoeditor;

public class VideoEditor {

    public VideoEditor() {
    }

    /** Would draw the waveform of the audio in {@code input} to the image {@code output}; returns its path. */
    public String executeShowwavespic(String input, String output) {
        return null;
    }
}
