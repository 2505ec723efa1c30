/*
 * Unchecked exception for failures while building a migration plan; each constructor passes its
 * arguments straight to RuntimeException.
 */
package com._1c.dmf.migrationbuilder;

/**
 * Исключение в момент создания плана миграции.
 */
public class MigrationBuilderException extends RuntimeException {

    public MigrationBuilderException(Throwable cause) {
        super(cause);
    }

    public MigrationBuilderException(String message) {
        super(message);
    }

    public MigrationBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Passing false for enableSuppression or writableStackTrace turns off suppressed exceptions or
     * stack trace capture.
     */
    public MigrationBuilderException(String message, Throwable cause, boolean enableSuppression,
                                     boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
