package it.brasabex.kozenmonitor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The QR code drawn for the sub-LCD reads back as its content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RQCodeTest {

    @Test
    public void qrCodeReadsBack() throws Exception {
        Bitmap bitmap = RQCode.getRQCode("https://pay.example/ord/1234");

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        assertEquals("https://pay.example/ord/1234", new QRCodeReader().decode(image).getText());
    }
}
