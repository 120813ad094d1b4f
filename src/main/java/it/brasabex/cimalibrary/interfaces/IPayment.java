package it.brasabex.cimalibrary.interfaces;

public interface IPayment {

    void onStart();

    /**
     * Both amounts are plain doubles with no currency attached.
     */
    void onComplete(double received, double change);

    void onError();

    /**
     * @param received Received amount in the Bill acceptor/safe.
     */
    void onProgress(double received);
}
