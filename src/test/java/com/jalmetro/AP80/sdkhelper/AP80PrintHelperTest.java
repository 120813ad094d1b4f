package com.jalmetro.AP80.sdkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.graphics.Bitmap;

import com.jalmetro.AP80.printerlibrary.UsbDriver;
import com.prints.printerservice.IPrinterCallback;
import com.prints.printerservice.IPrinterService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Printing on the built-in printer: lines are queued and go to the printer service as one package
 * at printStart, unless the printer's cover is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class AP80PrintHelperTest {

    /** The printer service as the device binds it, recording the packages. */
    private static class Service implements IPrinterService {
        final List<byte[]> packages = new ArrayList<>();
        int flip = 1;

        public boolean printerPaper(IPrinterCallback callback) { return true; }
        public void sendPackageData(byte[] data) { packages.add(data); }
        public void setPrinterSpeed(int speed, IPrinterCallback callback) { }
        public void sendRAWData(byte[] data, IPrinterCallback callback) { }
        public void printWrapPaper(int lines, IPrinterCallback callback) { }
        public int printerHSStart(IPrinterCallback callback) { return flip; }
        public int updatePrinterState(IPrinterCallback callback) { return 0; }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        AP80PrintHelper.mIPrinterService = null;
    }

    @Test
    public void queuedLinesGoOutAsOnePackage() {
        Service service = new Service();
        AP80PrintHelper.mIPrinterService = service;
        AP80PrintHelper helper = AP80PrintHelper.getInstance();

        service.flip = 0;
        helper.printData("SCARTATO", 24, 0, false, 0, 80, 16);
        helper.printStart();
        assertEquals(0, service.packages.size());

        service.flip = 1;
        helper.printData("TOTALE", 24, 1, false, 1, 80, 16);
        helper.printData("GRAZIE", 24, 0, true, 0, 80, 16);
        helper.printStart();

        assertEquals(1, service.packages.size());
        String sent = new String(service.packages.get(0), StandardCharsets.ISO_8859_1);
        assertTrue(sent.indexOf("TOTALE") < sent.indexOf("GRAZIE"));
        assertTrue(!sent.contains("SCARTATO"));
    }

    /** The USB printer: an image file is scaled to the width asked for. */
    @Test
    public void usbPrinterScalesTheImageToTheWidthAskedFor() throws Exception {
        List<byte[]> written = new ArrayList<>();
        Field driver = AP80PrintHelper_MS.class.getDeclaredField("mUsbDriver");
        driver.setAccessible(true);
        driver.set(null, new UsbDriver(null, null) {
            @Override
            public int write(byte[] data) { written.add(data); return data.length; }
        });
        File logo = folder.newFile("logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AP80PrintHelper_MS.getInstance().printBitmap(logo.getPath(), 32, 0, 0, 0);

        // margins, then a GS v 0 image of 32 x 16 dots (4 bytes a row)
        assertEquals(3, written.size());
        byte[] image = written.get(2);
        assertEquals(4, image[4]);
        assertEquals(16, image[6]);
        driver.set(null, null);
    }
}
