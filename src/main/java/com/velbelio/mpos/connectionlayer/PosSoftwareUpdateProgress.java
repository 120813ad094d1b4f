package com.velbelio.mpos.connectionlayer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to catch the event relative to the progress of the operating system update on pos.<br/>
 * Used in the  {@link PosPlugin#setCustomObjectListener(com.velbelio.mpos.connectionlayer.listeners.MyCustomObjectListener) setCustomObjectListener} method.
 * <br/><br/>
 * See documentation of {@link PosPlugin#setCustomObjectListener(com.velbelio.mpos.connectionlayer.listeners.MyCustomObjectListener) setCustomObjectListener} for more details.
 */

/**
 * The annotated method must accept a {@link PosSoftwareUpdateProgressValue PosSoftwareUpdateProgressValue} parameter.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface PosSoftwareUpdateProgress
{

}
