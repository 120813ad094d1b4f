/*
 * Reflection helper that finds a method on an object by its annotation.
 */
package com.velbelio.mpos.connectionlayer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class Utility {

    /**
     * Scans only methods declared on the owner's runtime class, not inherited ones, and returns
     * the first match in reflection's listing order; returns null when there is none.
     */
    public static Method findMethodWithAnnotation(Class<? extends Annotation> annotationClass, Object owner) {
        Method[] methods = owner.getClass().getDeclaredMethods();
        for (Method currentMethod : methods) {
            Annotation annotation = currentMethod.getAnnotation(annotationClass);
            if (annotation != null)
                return currentMethod;
        }

        return null;
    }

}
