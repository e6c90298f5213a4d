// Stands in for the Open Measurement SDK's session configuration that AdSession starts with.
package model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A session's type, partner, optional content URL and reference data, and its script resources
 * by key.
 */
public class SessionConfiguration {

    private final String sessionType;
    private final Partner partner;
    private final String contentUrl;
    private final String customReferenceData;
    private final Map<String, ScriptResource> resourceMap = new LinkedHashMap<>();

    public SessionConfiguration(String sessionType, Partner partner, String contentUrl,
            String customReferenceData, List<ScriptResource> resources) {
        this.sessionType = sessionType;
        this.partner = partner;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
        for (ScriptResource resource : resources) {
            resourceMap.put(resource.getKey(), resource);
        }
    }

    public String getSessionType() {
        return sessionType;
    }

    public Partner getPartner() {
        return partner;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getCustomReferenceData() {
        return customReferenceData;
    }

    public List<ScriptResource> getResources() {
        return new ArrayList<>(resourceMap.values());
    }

    public Map<String, ScriptResource> getResourceMap() {
        return resourceMap;
    }
}
