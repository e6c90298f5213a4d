// Stands in for the Open Measurement SDK's ad event that AdSession.fireEvent reports.
package model;

/**
 * An ad event by name.
 */
public class AdEvent {

    private final String name;

    public AdEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
