// Stand-in for the unavailable 1C module com._1c.dmf.common (shared utilities); written from this project's callers.
package com._1c.dmf.common;

/** Thrown when a switch meets an enum constant it does not handle. */
public class UnexpectedEnumValueException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnexpectedEnumValueException(Enum<?> value) {
        super("Unexpected value " + value + " of enum " + value.getDeclaringClass().getName());
    }
}
