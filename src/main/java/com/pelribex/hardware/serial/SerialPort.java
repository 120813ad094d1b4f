package com.pelribex.hardware.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * An open serial port: the device node (for example /dev/ttyS1) read and written as a stream.
 * The line settings (baud rate, data bits, parity, stop bits, flow control) travel with the
 * SerialPortDevice; the node is used as the system has configured it. Reads wait for data up to
 * the read timeout; writes go straight to the node.
 */
public final class SerialPort
{
    private static final String DEV_DIR = "/dev";
    private static final String[] PORT_PREFIXES = {"ttyS", "ttyUSB", "ttyACM"};
    private static final int POLL_INTERVAL = 10;

    private final SerialPortDevice mDevice;
    private FileInputStream mInput;
    private FileOutputStream mOutput;
    private boolean mOpen;
    private SerialPortTimeout mTimeout;

    private SerialPort(SerialPortDevice device) throws SerialPortIOException
    {
        mDevice = device;
        mTimeout = device.getTimeout();
        File node = getNode(device.getDeviceName());
        try {
            mInput = new FileInputStream(node);
            // appending keeps whatever is already in a plain file that stands for the port
            mOutput = new FileOutputStream(node, true);
        } catch (IOException | SecurityException e) {
            closeQuietly();
            throw new SerialPortIOException("Cannot open " + node, e);
        }
        mOpen = true;
    }

    private static File getNode(String name)
    {
        return name.startsWith("/") ? new File(name) : new File(DEV_DIR, name);
    }

    /**
     * One tab-separated record per serial node in /dev: path, window name, description and
     * hardware ID. ttySn is given the window name COMn+1.
     */
    public static String[] listPortDescriptors()
    {
        String[] names = new File(DEV_DIR).list();
        if (names == null)
            return new String[0];
        Arrays.sort(names);
        List<String> ports = new ArrayList<>();
        for (String name : names) {
            for (String prefix : PORT_PREFIXES) {
                String number = name.startsWith(prefix) ? name.substring(prefix.length()) : "";
                if (number.isEmpty() || !number.chars().allMatch(Character::isDigit))
                    continue;
                String winName = prefix.equals("ttyS") ? "COM" + (Integer.parseInt(number) + 1) : name;
                String description = prefix.equals("ttyS") ? "Serial port" : "USB serial port";
                ports.add(String.format(Locale.ROOT, "%s/%s\t%s\t%s\t%s", DEV_DIR, name, winName, description, name));
            }
        }
        return ports.toArray(new String[0]);
    }

    public SerialPortDevice getDevice()
    {
        return mDevice;
    }

    public boolean isValid()
    {
        return mInput != null && mOutput != null;
    }

    public boolean isOpen()
    {
        return mOpen;
    }

    private void checkOpen(String function)
    {
        if (!mOpen)
            throw new SerialPortNotOpenedException(function, Thread.currentThread().getStackTrace()[3]);
    }

    public SerialPortTimeout getTimeout()
    {
        return mTimeout;
    }

    public void setTimeout(SerialPortTimeout timeout)
    {
        mTimeout = timeout;
    }

    public void setTimeout(int interByteTimeout, int readTimeoutConstant, int readTimeoutMultiplier,
                           int writeTimeoutConstant, int writeTimeoutMultiplier)
    {
        setTimeout(new SerialPortTimeout(interByteTimeout, readTimeoutConstant, readTimeoutMultiplier,
                writeTimeoutConstant, writeTimeoutMultiplier));
    }

    /**
     * Bytes waiting to be read.
     */
    public int available() throws SerialPortIOException
    {
        checkOpen("available");
        try {
            return mInput.available();
        } catch (IOException e) {
            throw new SerialPortIOException("available", e);
        }
    }

    /**
     * Waits for data up to the read timeout, then reads what has arrived, at most size bytes.
     * Returns the number of bytes read, 0 when nothing came.
     */
    public int read(byte[] buffer, int offset, int size) throws SerialPortIOException
    {
        checkOpen("read");
        long deadline = System.currentTimeMillis() + mTimeout.read_timeout_constant
                + (long) mTimeout.read_timeout_multiplier * size;
        try {
            int ready = mInput.available();
            while (ready <= 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(POLL_INTERVAL);
                ready = mInput.available();
            }
            if (ready <= 0)
                return 0;
            int read = mInput.read(buffer, offset, Math.min(ready, size));
            return Math.max(read, 0);
        } catch (IOException e) {
            throw new SerialPortIOException("read", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    /**
     * Reads up to size bytes into the buffer at its position, which moves past them.
     */
    public int read(ByteBuffer buffer, int size) throws SerialPortIOException
    {
        byte[] data = new byte[Math.min(size, buffer.remaining())];
        int read = read(data, 0, data.length);
        buffer.put(data, 0, read);
        return read;
    }

    /**
     * Writes the first size bytes and returns how many were written.
     */
    public int write(byte[] data, int size) throws SerialPortIOException
    {
        checkOpen("write");
        try {
            mOutput.write(data, 0, size);
            return size;
        } catch (IOException e) {
            throw new SerialPortIOException("write", e);
        }
    }

    /**
     * Drops the bytes waiting to be read and pushes out the written ones.
     */
    public void flush() throws SerialPortIOException
    {
        checkOpen("flush");
        try {
            mOutput.flush();
            int pending = mInput.available();
            if (pending > 0)
                mInput.skip(pending);
        } catch (IOException e) {
            throw new SerialPortIOException("flush", e);
        }
    }

    public void close() throws IOException
    {
        mOpen = false;
        try {
            if (mInput != null)
                mInput.close();
        } finally {
            if (mOutput != null)
                mOutput.close();
        }
    }

    private void closeQuietly()
    {
        try {
            close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Opens the port of a device with the device's settings.
     */
    public static final class Builder
    {
        private final SerialPortDevice mDevice;

        public Builder(SerialPortDevice device)
        {
            mDevice = device;
        }

        public SerialPort create() throws SerialPortIOException
        {
            return new SerialPort(mDevice);
        }
    }
}
