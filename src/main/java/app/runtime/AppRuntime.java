package app.runtime;

import java.util.ArrayList;
import java.util.List;

import app.plugin.TrackerPlugin;

/**
 * The in-process tracker plugins that task/'s report tasks hand their events to.
 */
public class AppRuntime {

    private static final AppRuntime INSTANCE = new AppRuntime();

    private final List<TrackerPlugin> plugins = new ArrayList<>();

    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    /** The registered plugins; callers add and remove through this list. */
    public List<TrackerPlugin> getPlugins() {
        return plugins;
    }
}
