package serial;

import java.io.IOException;

/**
 * Stand-in for the I/O error of the serial port SDK (package serial).
 */
public class SerialIOException extends IOException {

    public SerialIOException(String message) {
        super(message);
    }
}
