/*
 * Checked exception whose message appends " is invalid" to the entity name.
 */
package com.cydanex.exceptions;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String entityName) { super(entityName+" is invalid"); }
}
