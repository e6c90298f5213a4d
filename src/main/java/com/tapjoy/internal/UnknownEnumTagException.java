/*
 * Rejects an enum tag that matches no constant, keeping the number and naming the enum class in
 * the message.
 */
package com.tapjoy.internal;

public final class UnknownEnumTagException extends IllegalArgumentException {
    public final int tag;

    public UnknownEnumTagException(int tag, Class enumType) {
        super("Unknown enum tag " + tag + " for " + enumType.getCanonicalName());
        this.tag = tag;
    }
}
