package app.support;

import com.tapjoy.a_2;
import com.tapjoy.b_2;

// Reports a media timeout to the ad's listener
public final class MediaTimeoutTask implements Runnable {
	public final a_2 videoAd;

	public MediaTimeoutTask(a_2 adContainer)
	{
		videoAd = adContainer;
	}

	@Override
	public final void run() {
		// With no listener, the timeout is dropped silently.
		b_2 listener = videoAd.f;
		if (listener != null) {
			listener.n("MEDIA_ERROR_TIMED_OUT");
		}
	}
}
