package convert;

import app.audio2.AudioProcessor;

/** Decodes the source into a WAV working copy, keeping its sample rate and channels. */
public class WavConvertStrategy implements ConvertStrategy {

    @Override
    public boolean convert(String input, String output) {
        return AudioProcessor.create(input, output).convertFormat(input, output) != null;
    }
}
