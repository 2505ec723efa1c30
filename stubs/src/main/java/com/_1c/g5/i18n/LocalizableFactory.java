// Stand-in for the unavailable 1C module com._1c.g5.i18n (message localization); written from this project's callers.
package com._1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/** Creates message list implementations that format the {@link DefaultString} pattern with the call's arguments. */
public final class LocalizableFactory {

    private LocalizableFactory() {
    }

    public static <T> T create(Class<T> messagesInterface) {
        Object proxy = Proxy.newProxyInstance(messagesInterface.getClassLoader(), new Class<?>[] {messagesInterface},
                (self, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return self == args[0];
                            case "hashCode":
                                return System.identityHashCode(self);
                            default:
                                return messagesInterface.getName() + "@" + Integer.toHexString(System.identityHashCode(self));
                        }
                    }
                    DefaultString pattern = method.getAnnotation(DefaultString.class);
                    if (pattern == null) {
                        throw new IllegalStateException("No @DefaultString on " + method);
                    }
                    return new MessageFormat(pattern.value()).format(args == null ? new Object[0] : args);
                });
        return messagesInterface.cast(proxy);
    }
}
