/*
 * Generic click callback that hands the listener both the typed view and a value tied to it.
 */
package it.brasabex.mobipos.interfaces;

import android.view.View;

public interface CustomClickListner<V extends View, T> {
    void onClick(V v, T value);
}
