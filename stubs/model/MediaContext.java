// Stands in for the Open Measurement SDK's media context that AdSession starts a session with.
package model;

/**
 * Names the location of the measurement service script.
 */
public class MediaContext {

    private final String serviceLocation;

    public MediaContext(String serviceLocation) {
        this.serviceLocation = serviceLocation;
    }

    public String getServiceLocation() {
        return serviceLocation;
    }
}
