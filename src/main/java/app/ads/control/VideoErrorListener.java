package app.ads.control;

import com.tapjoy.TJPlacement;

/**
 * @deprecated
 */
@Deprecated
public interface VideoErrorListener {

    /**
     * @deprecated
     */
    @Deprecated
    void onVideoError(TJPlacement placement, String error);

}
