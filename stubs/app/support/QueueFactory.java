// Stand-in for the Tapjoy SDK's queue factory (not served by any registry); called members only.
package app.support;

/** Wraps file queues for app.support.DiskQueue. */
public final class QueueFactory {

    private QueueFactory() {
    }

    /** Never reached in this build, since a FileQueue cannot be opened. */
    public static QueueBackend create(FileQueue fileQueue) {
        throw new IllegalStateException("File-backed queue not available");
    }
}
