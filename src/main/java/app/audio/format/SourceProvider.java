package app.audio.format;

import convert.AudioSource;

/**
 * Anything that stands for one source audio file.
 */
public interface SourceProvider {
    AudioSource getAudioSource();
}
