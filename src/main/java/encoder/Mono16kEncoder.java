package encoder;

/**
 * Format 2: mono at 16000 Hz, which PcmRecorder forces for it; written as WAV.
 */
public class Mono16kEncoder extends Format101Encoder {
}
