/*
 * Reads one JSON object into a PurchaseItem from id, name, quantity and token, skipping other
 * keys.
 */
package app.support;

public final class ItemReader implements ValueReader {
    @Override
    public final Object read(JsonSource reader) {
        ((JsonStreamReader)reader).expect(3);
        String id = null;
        String name = null;
        String token = null;
        // quantity is 1 when its key is absent; the other fields stay null.
        int quantity = 1;

        // The outer loop runs once: the labelled continues only resume the inner key loop, and the
        // method returns once keys run out. Example: {"id":"a","quantity":3} gives
        // PurchaseItem("a", null, 3, null).
        while(true) {
            String key;
            label44:
            while(reader.hasNext()) {
                key = reader.nextName();
                if ("id".equals(key)) {
                    id = reader.nextString();
                } else if ("name".equals(key)) {
                    name = reader.nextString();
                } else {
                    if (!"quantity".equals(key)) {
                        if ("token".equals(key)) {
                            token = reader.nextString();
                            continue label44;
                        }

                        reader.skipValue();
                        continue label44;
                    }

                    quantity = reader.nextInt();
                }
            }

            ((JsonStreamReader)reader).expect(4);
            return new PurchaseItem(id, name, quantity, token);
        }
    }
}
