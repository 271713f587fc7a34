/*
 * Unchecked exception thrown when a received record's layout does not add up.
 */
package com.cydanex.protocol;

// for formatting errors
public class ProtocolException extends RuntimeException {
    public ProtocolException(String message) {
        super(message);
    }
}
