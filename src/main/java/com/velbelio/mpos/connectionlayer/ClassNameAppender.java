/*
 * Appends the class's fully qualified name, then the file name, to the builder and returns it.
 */
package com.velbelio.mpos.connectionlayer;

public final class ClassNameAppender {
    public static StringBuilder appendClassName(final Class clazz, final StringBuilder builder
            , final String fileName) {
        return builder.append(clazz.getName())
                .append(fileName);
    }
}
