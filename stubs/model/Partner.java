// Stands in for the Open Measurement SDK's integration partner, named in a session's context.
package model;

/**
 * The partner's name and version.
 */
public class Partner {

    private final String name;
    private final String version;

    public Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
