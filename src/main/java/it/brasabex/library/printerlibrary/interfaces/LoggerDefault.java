/*
 * Callback that receives log messages as plain strings.
 */
package it.brasabex.library.printerlibrary.interfaces;

public interface LoggerDefault {
    void writeLog(String message);
}
