package app.support;

public abstract class Globals {
    public static final CacheStore cache;
    /**
     * This is a per-instance flag, volatile so other threads see updates.
     */
    public volatile boolean initialized = false;

    static {
        // reading these makes sure their classes are initialized first
        int mode = Config.mode;
        int flags = Defaults.flags;
        // Built only after Config and Defaults have finished their static initialization.
        cache = new CacheStore();
    }
}
