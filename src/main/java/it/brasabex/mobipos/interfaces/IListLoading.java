/*
 * Delivers a loaded list with a yetToLoad flag, or else an error code and message.
 */
package it.brasabex.mobipos.interfaces;

import java.util.ArrayList;

public interface IListLoading<T> {
    void completeOperation(ArrayList<T> items, boolean yetToLoad);
    void errorResponse(final int response, String errorString);
}
