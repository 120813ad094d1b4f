/*
 * Contract for a communication device. Implementations open and close both a device and a
 * connection, exchange raw byte arrays, report a ConnectionErrorCode and initialize annotations.
 */
package com.velbelio.mpos.connectionlayer;

public interface ICommDevice {

    void close();

    void closeConnection();

    boolean open(Object device);

    boolean openConnection();

    void send(byte[] sendData);

    byte[] read();

     ConnectionErrorCode getConnectionErrorCode();

     void initializeAnnotations();
}
