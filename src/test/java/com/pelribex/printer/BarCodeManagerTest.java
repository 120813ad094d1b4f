package com.pelribex.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelribex.printer.command.Builder;

import org.junit.Test;

/** Command bytes built for the POS80FE printer. */
public class BarCodeManagerTest {

    @Test
    public void qrCodeIsSentWithTheVersionAskedFor() {
        byte[] cmd = BarCodeManager.makeQRCode("POS80FE", "https://example.com/r/1".getBytes(), 0x32, 3, 0x30, 20);

        // the version command (3 bytes), then the version
        assertEquals(20, cmd[3]);
    }

    @Test
    public void lowerCaseQrDataIsCutToTheByteCapacityOfItsVersion() {
        // version 1, level L: 25 alphanumeric characters but only 17 bytes; lower case needs bytes
        BarCodeManager.makeQRCode("POS80FE", "abcdefghijklmnopqrst".getBytes(), 0x32, 3, 0x30, 1);

        assertTrue(BarCodeManager.isOverFlow());
    }

    @Test
    public void characterSizeLeavesTheModelsCommandAsItWas() {
        assertArrayEquals(new byte[]{0x1D, 0x21, 0x11}, Builder.buildCharSize("POS80FE", 0x11));
        assertArrayEquals(new byte[]{0x1D, 0x21, 0x00}, Builder.build("POS80FE", "CHARACTER_SIZE"));
    }
}
