/*
 * Unchecked exception that carries only a message string.
 */
package com.tapjoy.internal;

public final class ProtoException extends RuntimeException {
    public ProtoException(String message) {
        super(message);
    }
}
