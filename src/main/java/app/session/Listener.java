package app.session;

/**
 * A listener known to {@link app.registry.EventHub} by its key, with the handler that receives the
 * JSON text sent or notified for that key.
 */
public interface Listener {

    String getKey();

    Handler getHandler();

    /** Receives the JSON text and the time the task was made. */
    interface Handler {

        void onSend(String json, long timestamp);

        void onNotify(String json, long timestamp);
    }
}
