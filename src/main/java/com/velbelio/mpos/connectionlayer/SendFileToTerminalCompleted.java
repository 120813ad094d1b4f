package com.velbelio.mpos.connectionlayer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use the SendFileToTerminalCompleted annotation to identify which method must be called on
 * the recipient object on SendFileToTerminal operation completion notification
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SendFileToTerminalCompleted
{
}
