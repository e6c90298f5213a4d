/*
 * Reads one JSON object into a ClickableRegion from region, value, dismiss, url, redirect_url,
 * ad_content and payload keys, skipping any other key.
 */
package app.support;

import android.graphics.Rect;

public final class AdUnitParser implements ValueReader {
    @Override
    public final Object read(JsonSource reader) {
        ((JsonStreamReader)reader).expect(3);
        // url defaults to "" while the other strings default to null and dismiss to false. A
        // repeated key keeps its last value.
        String url = "";
        Rect region = null;
        String value = null;
        String redirectUrl = null;
        String adContent = null;
        Payload payload = null;
        boolean dismiss = false;

        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("region".equals(key)) {
                region = (Rect) Readers.RECT.read(reader);
            } else if ("value".equals(key)) {
                value = reader.nextString();
            } else if ("dismiss".equals(key)) {
                dismiss = reader.nextBoolean();
            } else if ("url".equals(key)) {
                url = reader.nextString();
            } else if ("redirect_url".equals(key)) {
                redirectUrl = reader.nextStringOrNull();
            } else if ("ad_content".equals(key)) {
                adContent = reader.nextStringOrNull();
            } else if (Payload.isPayloadKey(key)) {
                payload = Payload.parse(key, reader);
            } else {
                reader.skipValue();
            }
        }

        ((JsonStreamReader)reader).expect(4);
        return new ClickableRegion(region, value, dismiss, url, redirectUrl, adContent, payload);
    }
}
