/*
 * Completion callback that carries an integer response and a closePrinter string.
 */
package it.brasabex.mobipos.interfaces;

public interface IOperation {
    void completeOperation(final int response, String closePrinter);
}
