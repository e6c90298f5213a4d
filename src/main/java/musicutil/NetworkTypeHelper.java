package musicutil;

import app.media.MediaUtils;

/**
 * Time text for the music screens (the name is the code's own). Both methods take milliseconds and
 * give "mm:ss", as MediaUtils.formatDurationMmSs does.
 */
public class NetworkTypeHelper {

    public static String formatDuration(int duration) {
        return MediaUtils.formatDurationMmSs(duration);
    }

    public static String formatTime(long time) {
        return MediaUtils.formatDurationMmSs(time);
    }
}
