// Stand-in for the Tapjoy SDK's ad-unit seek listener (not served by any registry).
package support;

import android.media.MediaPlayer;

import com.tapjoy.a_2;

/** Reports the video ready once a seek completes; the stand-in reports nothing. */
public class VideoSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    public VideoSeekCompleteListener(a_2 adUnit, int duration, int width, int height) {
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
    }
}
