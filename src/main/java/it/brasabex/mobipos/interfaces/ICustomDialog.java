/*
 * Dialog callback with one hook for loading and one for completing the operation.
 */
package it.brasabex.mobipos.interfaces;

public interface ICustomDialog {
    void completeOperation();
    void onLoad();
}
