package serial;

/**
 * Stand-in for the serial port of the serial port SDK (package serial), with the calls that the
 * Axon serial printer transport makes. This machine has no such port: the port is built, but
 * opening it fails, and it never reports itself open.
 */
public class Serial {

    private final String port;

    private Serial(String port) {
        this.port = port;
    }

    public void open() throws SerialIOException {
        throw new SerialIOException("No serial port " + port);
    }

    public boolean isOpen() {
        return false;
    }

    public void flush() throws SerialIOException {
        throw new SerialIOException("Port not open");
    }

    public void close() {
    }

    public int write(byte[] data, int length) throws SerialIOException {
        throw new SerialIOException("Port not open");
    }

    public byte[] read() throws SerialIOException {
        throw new SerialIOException("Port not open");
    }

    public int read(byte[] buffer, int offset, int count) throws SerialIOException {
        throw new SerialIOException("Port not open");
    }

    public int available() throws SerialIOException {
        throw new SerialIOException("Port not open");
    }

    public static class Builder {
        private final String port;

        public Builder(String port, int baudRate) {
            this.port = port;
        }

        public Serial create() throws SerialIOException {
            return new Serial(port);
        }
    }
}
