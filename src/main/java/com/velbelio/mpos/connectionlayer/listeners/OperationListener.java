package com.velbelio.mpos.connectionlayer.listeners;

/** Generic interface for a listener passed as parameter that can be notified when something
 * is done (T is the type of the result)
 *
 */
public interface OperationListener<T> {
    /** Called when the operation has completed and gives us the result
     * @param result   The result of the operation
     */
    void onOperationDone(final T result);
}
