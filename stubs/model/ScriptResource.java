// Stands in for the Open Measurement SDK's verification script resource of a session.
package model;

import java.net.URL;

/**
 * A script by key, with its URL, its parameters and its value.
 */
public class ScriptResource {

    private final String key;
    private final URL url;
    private final String parameters;
    private final String value;

    public ScriptResource(String key, URL url, String parameters, String value) {
        this.key = key;
        this.url = url;
        this.parameters = parameters;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public URL getUrl() {
        return url;
    }

    public String getParameters() {
        return parameters;
    }

    public String getValue() {
        return value;
    }
}
