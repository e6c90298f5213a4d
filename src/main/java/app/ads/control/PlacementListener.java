/*
 * Receives lifecycle callbacks for a placement: request success or failure, content ready, shown
 * and dismissed, clicks, and reward or purchase requests that carry an action request.
 */
package app.ads.control;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJPlacement;

public interface PlacementListener {

    void onRequestSuccess(TJPlacement placement);
    void onRequestFailure(TJPlacement placement, PlacementError error);
    void onContentReady(TJPlacement placement);
    void onContentShow(TJPlacement placement);
    void onContentDismiss(TJPlacement placement);
    void onClick(TJPlacement placement);
    void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity);
    void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId);
}
