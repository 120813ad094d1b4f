package it.brasabex.cimalibrary.interfaces;

public interface ITransaction {

    /**
     * When transaction is started this event is called
     */
    void onStart();
}
