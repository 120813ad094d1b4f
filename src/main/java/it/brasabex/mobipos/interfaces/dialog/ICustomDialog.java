/*
 * Dialog hooks called on load and when the dialog's operation completes.
 */
package it.brasabex.mobipos.interfaces.dialog;

public interface ICustomDialog {
    void onLoad();

    void completeOperation();
}
