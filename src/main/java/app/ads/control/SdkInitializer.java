/*
 * Constructing an instance only makes sure the SDK bootstrap has been loaded.
 */
package app.ads.control;

import app.support.SdkBootstrap;

public final class SdkInitializer {

	public SdkInitializer(com.tapjoy.b_2 publicSettings) {
        SdkBootstrap.ensureLoaded();
	}
}
