package convert;

import java.util.List;

/** Hears the end of one AudioConverter run. */
public interface ConvertListener {

    /** files are the working copies made, failed the sources that could not be converted. */
    void onConverted(List<AudioSource> files, int failed, boolean aborted);
}
