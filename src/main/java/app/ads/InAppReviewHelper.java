/*
 * Shows the Google Play in-app review prompt in two asynchronous steps. requestReview asks the
 * ReviewManager for a ReviewInfo, and when that task completes, launchReview starts the review
 * flow with it. A failed request only prints its exception, and a finished flow needs no
 * follow-up.
 */
package app.ads;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import helper.BaseFeatureHelper;

public class InAppReviewHelper extends BaseFeatureHelper {

    private static void onReviewDone(Task<Void> task) {
        // Nothing to do once the review flow has finished.
    }

    /**
     * Runs when the ReviewInfo request completes; getResult is read only after isSuccessful, and a
     * failure without an exception is ignored.
     */
    private static void launchReview(ReviewManager manager, Activity activity, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            Task<Void> flow = manager.launchReviewFlow(activity, task.getResult());
            flow.addOnCompleteListener(InAppReviewHelper::onReviewDone);
        } else {
            Exception e = task.getException();
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns true as soon as the request is queued, before it is known whether the prompt
     * appeared; the listener holds the activity until the request completes.
     */
    @Override
    public boolean requestReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> launchReview(manager, activity, task));
        return true;
    }

}
