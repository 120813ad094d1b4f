/*
 * Generic callback: on completion it yields a T, and on a communication error a T plus a message.
 */
package it.brasabex.mobipos.interfaces;

public interface IOperationGeneric<T> {
    void completeOperation(final T response);
    void errorComunication(T obj, String str);
}
