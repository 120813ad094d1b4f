/*
 * Lets a host ask a fragment whether it is modified, and then clear, close or relaunch it.
 */
package it.brasabex.mobipos.interfaces;

public interface IFragmentModified {
    boolean isModified();

    void clearView();

    void setClosed();

    void reLaunch();
}
