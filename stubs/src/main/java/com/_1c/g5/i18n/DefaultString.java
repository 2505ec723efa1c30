// Stand-in for the unavailable 1C module com._1c.g5.i18n (message localization); written from this project's callers.
package com._1c.g5.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The default (non-localized) message pattern of a message method, in {@link java.text.MessageFormat} syntax. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefaultString {
    String value();
}
