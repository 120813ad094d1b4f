package it.brasabex.library.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelribex.hardware.serial.SerialPortDevice;

import it.brasabex.library.display.serial.SerialPortDisplay;
import it.brasabex.library.display.setup.RequestMsgMaker;
import it.brasabex.library.display.setup.ResponseMsgContain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The VFD setup packet built and sent through the display's serial port, and the display's replies
 * checked.
 */
public class VFDDisplayTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void defaultMessagePacketGoesOutOnThePort() throws IOException {
        byte[] line1 = DisplayUtils.getBytesAndFillSpace("MOBIPOS", 20);
        byte[] line2 = DisplayUtils.getBytesAndFillSpace("BENVENUTI", 20);
        byte[] lines = new byte[40];
        System.arraycopy(line1, 0, lines, 0, 20);
        System.arraycopy(line2, 0, lines, 20, 20);

        byte[] packet = new byte[1024];
        int length = new RequestMsgMaker().x32_MakePacket(lines, packet);

        assertEquals(45, length);
        assertEquals(0x02, packet[0]);
        assertEquals(0x32, packet[1]);
        assertEquals(40, packet[2]);
        assertEquals("MOBIPOS             BENVENUTI           ", new String(packet, 3, 40, StandardCharsets.US_ASCII));
        assertEquals(0x03, packet[43]);
        byte lrc = 0;
        for (int i = 1; i <= 43; i++) lrc ^= packet[i];
        assertEquals(lrc, packet[44]);

        File node = folder.newFile("ttyS1");
        SerialPortDisplay display = new SerialPortDisplay(new SerialPortDevice(node.getPath(), "COM2", "", "ttyS1"));
        assertTrue(display.open());
        assertEquals(length, display.send(packet, length));
        display.close();
        byte[] sent = Files.readAllBytes(node.toPath());
        byte[] expected = new byte[length];
        System.arraycopy(packet, 0, expected, 0, length);
        assertArrayEquals(expected, sent);
    }

    @Test
    public void repliesAreCheckedAndRead() {
        ResponseMsgContain reply = new ResponseMsgContain();

        // ACK to a setup command, after a stray byte
        byte[] ack = {0x00, 0x02, 0x06, 0x00, 0x03, 0x05};
        assertEquals(1, reply.frameCheck(ack, ack.length));
        assertEquals(6, reply.rxCommandID);
        assertEquals(0, reply.rxDataValueLength);

        // version reply: data up to ETX
        byte[] version = {0x02, 0x44, 0x03, 'V', '1', '2', 0x03, 0};
        byte lrc = 0;
        for (int i = 1; i <= 6; i++) lrc ^= version[i];
        version[7] = lrc;
        assertEquals(1, reply.frameCheck(version, version.length));
        byte[] text = new byte[reply.rxDataValueLength];
        assertEquals(3, DisplayUtils.ArrayCopyUntilChar(text, reply.rxDataValue, reply.rxDataValueLength, (byte) 0x03));
        assertEquals("V12", new String(text, StandardCharsets.US_ASCII));

        version[7]++;
        assertEquals(-107, reply.frameCheck(version, version.length));
        assertEquals(-106, reply.frameCheck(version, 5));
        assertEquals(-105, reply.frameCheck(new byte[]{0x06, 0x06}, 2));
    }
}
