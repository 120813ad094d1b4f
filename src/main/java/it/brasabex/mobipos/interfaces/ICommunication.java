/*
 * Success-or-failure callback, where the failure path carries an integer response code.
 */
package it.brasabex.mobipos.interfaces;

public interface ICommunication {
    void SuccessCommunication();
    void ErrorCommunication(int response);
}
