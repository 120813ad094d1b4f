/*
 * Connects to the terminal over a local serial device through the PAX GL comm helper and plugs
 * into StreamServer. openConnection creates and connects the port; streamReaderLoop polls it on
 * the reader thread and feeds the shared input buffer; send writes bytes; closeConnection
 * disconnects. Polls and writes synchronize on the same port object so they do not overlap. Events
 * reach the recipient through the Usb annotations, so the recipient's UsbDataReceived and
 * UsbConnectionDropped methods are the ones invoked.
 */
package com.velbelio.mpos.connectionlayer;

import android.content.Context;

import com.pax.gl.commhelper.ICommSerialPort;
import com.pax.gl.commhelper.exception.CommException;
import com.pax.gl.commhelper.impl.PaxGLComm;

public class SerialCom extends StreamServer implements ICommDevice
{
    /**
     * Stays null until openConnection runs. It becomes SUCCESS after a connect, or
     * CONNECTION_ERROR_DEVICE_NOT_FOUND when createSerialPort returned null or connect threw. An
     * exception from createSerialPort leaves it unchanged.
     */
    private ConnectionErrorCode connectionErrorCode = null;
    private final Context context;

    private final Logger logger = new Logger("ConnectionLayer: USB");
    private ICommSerialPort serialPort;
    /**
     * Default device path, kept when the constructor receives null; setDevice replaces it, and the
     * new path is used at the next openConnection.
     */
    private String serialDevice = "/dev/ttyPos1";


    public SerialCom( final Context context, final String serialDevice )
    {
        this.context = context;
        if(serialDevice != null)
            this.serialDevice = serialDevice;
    }

    /**
     * This method is called from StreamServer to close the physical serial connection.
     */
    @Override
    public void closeConnection()
    {
        try
        {
            serialPort.disconnect();
        }
        catch ( final CommException e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public ConnectionErrorCode getConnectionErrorCode()
    {
        return this.connectionErrorCode;
    }

    /**
     * This method is called from StreamServer:constructor to initialize the
     * specific annotations:
     * - UsbDataReceived.class
     * - UsbConnectionDropped.class
     */
    @Override
    public void initializeAnnotations()
    {
        // Runs from the StreamServer constructor before this class's own field initializers, so it
        // must touch only the inherited annotation fields.
        this.dataReceivedAnnotationType=UsbDataReceived.class;
        this.connectionDroppedAnnotationType=UsbConnectionDropped.class;
    }

    @Override
    public boolean openConnection()
    {
        try
        {
            this.serialPort=PaxGLComm.getInstance(this.context).createSerialPort(this.serialDevice,"115200,8,n,1");
        }
        catch (final  Exception e)
        {
            this.logger.logError("Caught EXCEPTION on:  PaxGLComm.getInstance(context).createUsbHost() !!!");
            return false;
        }

        if (this.serialPort!=null)
        {
            try
            {
                this.serialPort.connect();
                this.connectionErrorCode = ConnectionErrorCode.SUCCESS;
                return true;
            }
            catch (final CommException e)
            {
                this.logger.logInfo("UsbCom: serialPort.connect("+this.serialDevice+") failed: "+ e.getMessage());
            }
        }
        else
        {
            this.logger.logInfo("UsbCom: createSerialPort("+this.serialDevice+") failed");
        }

        this.connectionErrorCode = ConnectionErrorCode.CONNECTION_ERROR_DEVICE_NOT_FOUND;
        return false;
    }

    @Override
    public void send( final byte [] byteArray)
    {
        if (byteArray!=null)
        {
            try
            {
                synchronized (this.serialPort)
                {
                    this.serialPort.send(byteArray);
                }
            }
            catch (final CommException e)
            {
                e.printStackTrace();

                this.logger.logError("send error: caught exception: " + e.getMessage());
            }
        }
    }

    public void setDevice(final String serialDevice){
        this.serialDevice = serialDevice;
    }



    /**
     * This method is called from StreamServer to start the stream reader loop.
     * It doesn't return until reading from the serial port fails.
     */
    @Override
    protected void streamReaderLoop()
    {
        this.logger.logInfo("start streamReaderLoop");

        this.serialPort.setRecvTimeout(500);
    
        // read loop
        for (byte [] readByteArray; ;)
        {
            // the loop polls the port without blocking and ends only when the port throws
            try
            {
                synchronized (this.serialPort)
                {
                    // The lock covers only this one poll, so a sender can take the port while the
                    // loop sleeps.
                    readByteArray = this.serialPort.recvNonBlocking();
                }
            }
            catch (final CommException e)
            {
                e.printStackTrace();

                // end stream reader loop on exception
                break;
            }

            // A null or empty poll means no data yet. Received bytes are appended to the
            // StreamServer buffer and the recipient is notified, then the loop polls again at once
            // without sleeping.
            if(readByteArray != null && readByteArray.length > 0)
            {
                appendToInputBuffer(readByteArray, readByteArray.length);

                // log again data received, with byte size
                this.logger.logInfo("usb streamReaderLoop: received " + readByteArray.length + " bytes");
                onDataReceived();
                continue;
            }

            // Waits 100 ms between empty polls. An interrupt is swallowed, so only a CommException
            // ends the loop.
            try{Thread.sleep(100);}catch(final InterruptedException ie){}
        }

        resetInputBuffer();

        // Because this class is not a Wlan, the recipient is notified of the drop, and
        // StreamServer then closes, which calls closeConnection here unless the server was already
        // closed.
        onConnectionDropped();

        this.logger.logInfo("end streamReaderLoop");
    }
}
