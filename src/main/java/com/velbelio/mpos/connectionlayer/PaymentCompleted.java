/*
 * Marker annotation with no elements: whether a method carries it is the only thing that can be
 * tested.
 */
package com.velbelio.mpos.connectionlayer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD) // Applies to methods
@Retention(RetentionPolicy.RUNTIME) // Available at runtime for reflection
public @interface PaymentCompleted {
}
