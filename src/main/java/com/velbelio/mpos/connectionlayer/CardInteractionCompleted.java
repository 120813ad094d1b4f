/*
 * Method marker annotation with no elements, kept at runtime so reflection can find annotated
 * methods.
 */
package com.velbelio.mpos.connectionlayer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CardInteractionCompleted {
}
