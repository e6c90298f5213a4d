// Stand-in for the Tapjoy SDK's JSON token source (not served by any registry); called members only.
package app.support;

/** A source of JSON tokens. */
public interface JsonSource {

    boolean hasNext();

    String nextName();

    String nextString();

    String nextStringOrNull();

    boolean nextBoolean();

    int nextInt();

    void skipValue();
}
