package com.velbelio.mpos.connectionlayer;

import android.os.Handler;

import com.velbelio.mpos.common.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * The StreamServer class handles streams:
 * - reading characters from the InputStream on a dedicated thread
 * - accumulates read characters into a permanent buffer
 * - writing characters to the OutputStream
 * this class provides also general methods:
 * - open( recipientObject )
 * - close()
 * close() shall be explicitly called
 */
public abstract class StreamServer
{
    /**
     * CONNECTING lasts only while open() is running openConnection.
     */
    public enum StreamServerStatus { STREAM_SERVER_DISCONNECTED, STREAM_SERVER_CONNECTING, STREAM_SERVER_CONNECTED }

    protected Class<? extends Annotation> dataReceivedAnnotationType;
    protected Class<? extends Annotation> connectionDroppedAnnotationType;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    private StreamReaderThread inputStreamReader;
    /**
     * Notification methods are found on this object by annotation and invoked through reflection.
     */
    private Object recipientObject; //server object
    /**
     * Created in open() on the calling thread, so that thread must have a Looper; notifications
     * run on that thread.
     */
    private Handler recipientThreadHandler;
    private StreamServerStatus streamServerStatus = StreamServerStatus.STREAM_SERVER_DISCONNECTED;

    private final Buffer inputBuffer = new Buffer();

    private final Logger logger = new Logger("ConnectionLayer: StreamServer");

    /**
     * General constructor
     */
    public StreamServer()
    {
        // Called from the superclass constructor, so subclass fields are not yet initialised when
        // initializeAnnotations runs.
        this.initializeAnnotations();
    }

    /**
     * This method closes the InputStream and the OutputStream
     */
    private void closeStreamReader()
    {
        this.logger.logInfo("closing StreamReader...");

        try
        {
            if (this.inputStream != null)
            {
                this.inputStream.close();
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            ExceptionLogger.logException(e,new StringBuilder("close error: inputStream: caught exception: "),logger);
        }

        try
        {
            if (this.outputStream != null)
            {
                this.outputStream.close();
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            ExceptionLogger.logException(e,new StringBuilder("close error: outputStream: caught exception: "),logger);
        }

        this.logger.logInfo("StreamReader closed");
    }

    /**
     * This private method dispatches a notification to the recipient.
     * The recipient must have exposed the method annotated with the specified annotation
     *
     * @param annotationType specifies the type of the annotation used to identify the activity to be notified to the recipient
     */
    private void notifyEventToRecipient(final Class<? extends Annotation> annotationType)
    {
        // Looked up on every notification; if no method carries the annotation, only an error is
        // logged.
        final Method notificationMethod = Utility.findMethodWithAnnotation(annotationType, this.recipientObject);
        if (notificationMethod != null)
        {
            this.logger.logInfo(ClassNameAppender.appendClassName(annotationType, new StringBuilder("notify "), " event to the method ").append(this.recipientObject.getClass().getName()).append(".").append(notificationMethod.getName()).toString());
            try
            {
                // Exceptions thrown by the recipient method are logged and do not reach the reader
                // thread.
                notificationMethod.invoke(this.recipientObject);
            }
            catch (final Exception e)
            {
                ExceptionLogger.logException(e,ClassNameAppender.appendClassName(annotationType,new StringBuilder("failed "), " notify: "), this.logger);
            }
        }
        else
        {
            this.logger.logError("annotation " + annotationType.getName() + " not found");
        }
    }

    /**
     * This private method is used to read data from the input buffer.
     *
     * @param len specifies the amount of data to be read
     * @return a byte array with the read buffer.
     * The buffer might be null.
     */
    private synchronized byte[] readFromInputBuffer(final int len)
    {
        // Reading always starts from the front of the buffer; deleteBefore then drops what was
        // read, so unread bytes stay for the next call.
        this.inputBuffer.setDataBlockPointer(0);

        // A negative length means read everything available.
        final byte[] data = len < 0 ? this.inputBuffer.readDataBlock() : this.inputBuffer.readDataBlock(len);

        this.inputBuffer.deleteBefore();

        return data;
    }

    /**
     * This private method waits until the InputStreamReader has been terminated and returns just after that.
     * If the InputStreamReader does not exist (null) then it returns immediately.
     */
    private void waitForInputStreamReaderTermination()
    {
        if (this.inputStreamReader != null)
        {
            this.logger.logInfo("waitForInputStreamReaderTermination: start waiting for InputStreamReader termination...");

            try
            {
                // Waits, releasing the StreamServer monitor, until the previous reader has left
                // its loop and cleared its reference; the reader needs that same monitor in the
                // synchronized onConnectionDropped.
                while (this.inputStreamReader != null)
                {
                    this.wait();
                }

                this.logger.logInfo("waitForInputStreamReaderTermination: InputStreamReader terminated");
            }
            catch (final InterruptedException e)
            {
                e.printStackTrace();

                this.logger.logError("waitForInputStreamReaderTermination: caught exception: " + e.getMessage());
            }
        }
        else
        {
            this.logger.logInfo("waitForInputStreamReaderTermination: no previoulsy started InputStreamReader");
        }
    }

    /**
     * This method accumulates all data read from the physical media in a permanent internal buffer
     *
     * @param byteArray  specifies the array of bytes to be added to the permanent buffer
     * @param byteLength specifies the number of bytes to be taken from byteArray.
     */
    protected synchronized void appendToInputBuffer(final byte[] byteArray, final int byteLength)
    {
        // Synchronized with readFromInputBuffer, so the reader thread and the consumer never use
        // the buffer at the same time.
        this.inputBuffer.appendDataBlock(byteArray, byteLength);
    }


    /**
     * This method closes the streams and the physical media connection.
     */
    public synchronized void close()
    {
        this.logger.logInfo("closing connection...");

        // Makes close idempotent; this guard also stops onConnectionDropped from closing twice.
        if(this.streamServerStatus == StreamServerStatus.STREAM_SERVER_DISCONNECTED)
        {
            this.logger.logWarning("connection already close");
            return;
        }

        // The status is set before the streams close, so the drop raised by the blocked read is
        // treated as already closed and not reported.
        this.streamServerStatus = StreamServerStatus.STREAM_SERVER_DISCONNECTED;

        this.closeStreamReader();

        this.closeConnection();
    }

    public StreamServerStatus getStreamServerStatus()
    {
        return this.streamServerStatus;
    }

    /**
     * This method is called when the link drop is detected:
     * - signals the connection drop to the recipient (not for Wlan)
     * - closes the stream server
     */
    protected synchronized void onConnectionDropped()
    {
        if(this.streamServerStatus != StreamServerStatus.STREAM_SERVER_DISCONNECTED) {
            this.logger.logInfo("connection dropped detected: try closing stream server");
            // Wlan and its subclasses, TcpCom among them, get no drop notification, but they are
            // still closed.
            if(this instanceof Wlan){
                this.logger.logInfo("ignoring GT connection drop");
            }else{
                // The notification is posted rather than called, so the recipient runs on its own
                // thread and not on the reader thread.
                this.recipientThreadHandler.post(this.doConnectionDroppedEventToRecipientThread);
            }

            //close stream server when connection is dropped
            //for TCP connection we MUST force the client to close the connection
            //so that the next request to open connection will work
            this.close();
        }
        else
        {
            this.logger.logInfo("stream server alreay closed: connection dropped not notified");
        }
    }

    /**
     * This method is called from the stream reader to notify the new data received:
     * the notification is posted to the recipient thread
     */
    protected void onDataReceived()
    {
        // Posted once per chunk received; the recipient may find several chunks, or none left,
        // when it reads.
        this.recipientThreadHandler.post(this.doNotifyDataReceivedEventToRecipientThread);
    }

    /**
     * This method is called by the sub-class to initialize all annotations specific to the sub-class
     */
    protected abstract void initializeAnnotations();

    /**
     * This method tries to open device and waits until and only if the device has been opened.
     * If the device cannot be opened then it just returns false.
     * This method is a synchronous blocking method. Therefore it must be called outside the UI thread and preferably on a dedicated thread
     *
     * @return false if the connection cannot be opened, true otherwise
     */
    protected abstract boolean openConnection();

    /**
     * This method must be called at the very beginning to specify and initialize correctly the recipient object of all notifications.
     * It opens the connection and, on success, starts the stream reader thread.
     *
     * @return false if the connection cannot be opened, true otherwise
     */
    public synchronized boolean open(final Object recipientObject)
    {
        // wait for the previous stream reader to terminate before opening again
        this.waitForInputStreamReaderTermination();

        // Set before openConnection, so any event raised during opening already has a handler to
        // post to.
        this.recipientObject = recipientObject;

        this.recipientThreadHandler = new Handler();

        this.streamServerStatus = StreamServerStatus.STREAM_SERVER_CONNECTING;

        final boolean isOpened = this.openConnection();
        if (isOpened)
        {
            this.streamServerStatus = StreamServerStatus.STREAM_SERVER_CONNECTED;

            // allocating and starting the InputStreamReader thread
            this.inputStreamReader = new StreamReaderThread();
            this.inputStreamReader.start();
        }
        else
        {
            // After a failed open there is no reader thread, so the next open does not wait.
            this.streamServerStatus = StreamServerStatus.STREAM_SERVER_DISCONNECTED;
        }

        return isOpened;
    }

    /**
     * This method reads all the data available on the permanent buffer (if any)
     *
     * @return a byte array with the accumulated data
     * The buffer might be null.
     */
    public byte[] read()
    {
        // -1 selects the read-all path in readFromInputBuffer.
        return this.readFromInputBuffer(-1);
    }

    /**
     * This mehtod is called to reset the input buffer.
     */
    protected void resetInputBuffer(){
        this.logger.logInfo(">>>  resetInputBuffer()");
        this.inputBuffer.clear();
    }

    /**
     * This method reads the specified amount of data from the permanent buffer (if any)
     *
     * @param readLength the number of bytes to be read.
     * @return a byte array with the accumulated data.
     */
    public byte[] read(final int readLength)
    {
        return this.readFromInputBuffer(readLength);
    }

    /**
     * This method writes the given bytes to the OutputStream
     *
     * @param byteArray this is the array of bytes to be written to the OutputStream.
     */
    public void send(final byte[] byteArray)
    {
        try
        {
            if (this.outputStream != null)
            {
                this.outputStream.write(byteArray);
            }
            else
            {
                this.logger.logError("send(byte [] byteArray): outputStream.write(byteArray) NOT called because outputStream obj is NULL");
            }
        }
        catch (final IOException e)
        {
            this.logger.logError("send error: caught exception: " + e.getMessage());
        }
    }

    /**
     * This method is a realization of the InputStreamReader reading loop.
     * The stream is read into a fixed 16 KiB long buffer. However, if the read actual size is less than the buffer size, just that amount is appended to the permanent buffer.
     * The permanent buffer has no limit
     */
    protected void streamReaderLoop()
    {
        this.logger.logInfo("start streamReaderLoop");

        byte[] readByteArray; // note: this buffer is allocated and disregarded for any single read
        int readLength;
        try
        {
            // read loop
            for (;;)
            {
                // A new 16 KiB array is allocated on each pass; only readLength bytes are appended
                // to the buffer.
                readByteArray = new byte [16*1024];

                // Note: the read is a blocking method: possible loop exit conditions are:
                // - exception is thrown due to the connection being lost
                // - inputStream has been closed from another thread
                if (this.inputStream != null)
                {
                    readLength = this.inputStream.read(readByteArray);
                }
                else
                {
                    // With no stream the loop exits at once and the connection is treated as
                    // dropped.
                    readLength = -1;
                    this.logger.logError("streamReaderLoop(): inputStream.read() NOT called because inputStream obj is NULL");
                }

                if (readLength == -1)
                {
                    // end of stream: connection dropped
                    break;
                }

                this.appendToInputBuffer(readByteArray, readLength);

                this.logger.logInfo("streamReaderLoop: received " + readLength + " bytes");
                this.onDataReceived();

            }
        }
        catch (final Exception e)
        {
            // Exceptions are logged as warnings only; every exit from the loop still goes through
            // reset and drop handling below.
            this.logger.logWarning("read: " + e.getMessage());
        }

        this.resetInputBuffer();

        // Synchronized with close, so if close() already ran, the status guard stops a second
        // notification.
        this.onConnectionDropped();

        this.logger.logInfo("end streamReaderLoop");
    }


    /**
     * This method is called to close the physical connection.
     */
    protected abstract void closeConnection();

    private final Runnable doNotifyDataReceivedEventToRecipientThread = new Runnable()
    {
        /**
         * This runnable is submitted to the recipientThread to notify the data received event
         */
        public final void run()
        {
            StreamServer.this.notifyEventToRecipient(StreamServer.this.dataReceivedAnnotationType);
        }
    };
    private final Runnable doConnectionDroppedEventToRecipientThread = new Runnable()
    {
        /**
         * This runnable is submitted to the recipientThread to notify the connection dropped event
         */
        public final void run()
        {
            StreamServer.this.notifyEventToRecipient(StreamServer.this.connectionDroppedAnnotationType);
        }
    };

    /**
     * The class encapsulates the stream reader thread
     */
    private final class StreamReaderThread extends Thread
    {
        public final void run()
        {
            try
            {
                StreamServer.this.streamReaderLoop();
            }
            finally
            {
                synchronized (StreamServer.this)
                {
                    StreamServer.this.inputStreamReader = null;
                    StreamServer.this.notifyAll();
                }
            }
        }
    }
}
