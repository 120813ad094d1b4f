package com.pelribex.hardware.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A port opened through SerialPortManager on a node that loops back what is written (a plain
 * file stands for the device node).
 */
public class SerialPortTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenBytesAreReadBackWithinTheTimeout() throws IOException {
        File node = folder.newFile("ttyS1");
        SerialPortDevice device = new SerialPortDevice(node.getPath(), "COM2", "Serial port", "ttyS1");
        device.setBaudrate(9600);

        SerialPort port = SerialPortManager.openDevice(device);
        assertNotNull(port);
        assertTrue(port.isValid() && port.isOpen());
        port.setTimeout(0, 100, 0, 100, 0);

        byte[] data = "HELLO".getBytes(StandardCharsets.US_ASCII);
        assertEquals(5, port.write(data, data.length));
        assertEquals(5, port.available());

        byte[] buffer = new byte[16];
        assertEquals(3, port.read(buffer, 0, 3));
        ByteBuffer rest = ByteBuffer.allocate(16);
        assertEquals(2, port.read(rest, 16));
        assertEquals("HEL", new String(buffer, 0, 3, StandardCharsets.US_ASCII));
        assertEquals("LO", new String(rest.array(), 0, rest.position(), StandardCharsets.US_ASCII));

        long start = System.currentTimeMillis();
        assertEquals(0, port.read(buffer, 0, 16));
        assertTrue(System.currentTimeMillis() - start >= 100);

        port.close();
        assertFalse(port.isOpen());
        try {
            port.available();
            fail("a closed port refuses to work");
        } catch (SerialPortNotOpenedException expected) {
            // expected
        }
    }

    @Test
    public void missingNodeIsNotOpened() throws IOException {
        SerialPortDevice device = new SerialPortDevice(new File(folder.getRoot(), "ttyUSB3").getPath(), "ttyUSB3", "", "");
        try {
            new SerialPort.Builder(device).create();
            fail("no port without its node");
        } catch (SerialPortIOException expected) {
            // expected
        }
    }
}
