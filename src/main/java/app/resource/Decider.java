/*
 * Callback that decides whether a resource should be retried, given a marker callback type.
 */
package app.resource;

public interface Decider<R> {

    interface ResourceCallback {
    }

    boolean shouldRetry(R resource, ResourceCallback cb);

}
