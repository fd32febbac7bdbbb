/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.tencent.ai.dobby.x.taf;

public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
