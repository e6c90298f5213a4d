/*
 * Payload holding two strings; loading the class also constructs one PairFactory.
 */
package app.support;

public final class StringPair extends Payload implements KeyValue {
    static {
        new PairFactory();
    }

    public final String first;

    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
