/*
 * Extends DialogInterface with isShowing and access to the dialog's root View.
 */
package it.brasabex.mobipos.interfaces.dialog;

import android.content.DialogInterface;
import android.view.View;

public interface IDialog extends DialogInterface {
    boolean isShowing();

    View getRootView();
}
