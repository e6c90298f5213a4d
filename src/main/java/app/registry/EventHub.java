package app.registry;

import java.util.ArrayList;
import java.util.List;

import app.session.Listener;

/**
 * The in-process listeners that app.network's tasks hand their JSON text to.
 */
public class EventHub {

    private static final EventHub INSTANCE = new EventHub();

    private final List<Listener> listeners = new ArrayList<>();

    public static EventHub getInstance() {
        return INSTANCE;
    }

    /** The registered listeners; callers add and remove through this list. */
    public List<Listener> getListeners() {
        return listeners;
    }
}
