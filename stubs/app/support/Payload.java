// Stand-in for the Tapjoy SDK's payload base class (not served by any registry); called members only.
package app.support;

/** Base class of payloads attached to ad content. */
public abstract class Payload {

    /** Whether the JSON key names a payload; the stand-in knows no payload keys. */
    public static boolean isPayloadKey(String key) {
        return false;
    }

    /** Reads the payload under the key; the stand-in reads none. */
    public static Payload parse(String key, JsonSource reader) {
        reader.skipValue();
        return null;
    }
}
