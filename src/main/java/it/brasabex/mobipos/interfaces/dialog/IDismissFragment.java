/*
 * Serializable callback that receives the DialogInterface of the fragment being dismissed.
 */
package it.brasabex.mobipos.interfaces.dialog;

import android.content.DialogInterface;

import java.io.Serializable;

public interface IDismissFragment extends Serializable {
    void dismissFragment(DialogInterface dialog);
}
