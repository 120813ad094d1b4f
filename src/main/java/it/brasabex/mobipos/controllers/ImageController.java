/*
 * Loads images from content or file URIs at a reduced power-of-two sample size, then center-crops
 * them to a fixed target size, optionally in grayscale or rotated, and re-encodes them as JPEG.
 * getDimension maps each SaveDirImage kind to a target Dimension. The workImageButton overloads
 * default to the product size and call loadImageWithRes, which uses calculateInSampleSize.
 * saveImageDir picks either the cropped bitmap or the plain subsampled one and writes it to a .jpg
 * file.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import it.brasabex.kozenmonitor.SubLcdHelper;
import it.brasabex.mobipos.utils.DebugLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageController {
    /**
     * Equal to the PRODOTTI size returned by getDimension.
     */
    public final static int SIZE_WIDHT_IMG = 256;
    public final static int SIZE_HEIGHT_IMG = 187;

    /**
     * Uses the product target of 256x187, without enhancement.
     */
    public static Bitmap workImageButton(Context context, String imageName) {
        return workImageButton(context, imageName, getDimension(SaveDirImage.PRODOTTI));
    }

    public static Bitmap workImageButton(Context context, String imageName, Dimension dimension) {
        return workImageButton(context, imageName, dimension, false);
    }

    public static Bitmap workImageButton(Context context, String imageName, Dimension dimension, boolean enhance) {
        // Subsampled no smaller than the target size that the drawing below scales to; the decode
        // config stays that of a product image.
        Bitmap bitmap = loadImageWithRes(Uri.parse(imageName), context, new Dimension(dimension.getWidth(), dimension.getHeight(), SaveDirImage.PRODOTTI));

        // loadImageWithRes returns null on any failure, so a failed load throws a
        // NullPointerException here.
        int w = bitmap.getWidth(), h = bitmap.getHeight();


        float hScale = dimension.getWidth() / (float) w;
        float vScale = dimension.getHeight() / (float) h;
        // Taking the larger scale makes the image cover the whole target, and the overflow is
        // cropped equally on both sides. For a 512x187 source into 256x187: hScale 0.5, vScale
        // 1.0, scale 1.0, so left is (256-512)/2 = -128, and 128 pixels are cut from each side.
        float scale = Math.max(hScale, vScale);


        float scaledWidth = scale * w;
        float scaledHeight = scale * h;
        float left = (dimension.getWidth() - scaledWidth) / 2;
        float top = (dimension.getHeight() - scaledHeight) / 2;
        android.graphics.RectF targetRect = new android.graphics.RectF(left, top, left + scaledWidth, top + scaledHeight);

        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns the image gray; the paint is used only for PRINTER_BMP_CUSTOM.
        colorMatrix.setSaturation(0f);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(filter);

        // The printer kind is decoded with ALPHA_8 requested, so its canvas uses ARGB_8888 instead
        // of copying the source config.
        Bitmap b = Bitmap.createBitmap(dimension.getWidth(), dimension.getHeight(), dimension.getTypeImage().equals(SaveDirImage.PRINTER_BMP_CUSTOM) ? Bitmap.Config.ARGB_8888 : bitmap.getConfig());
        Canvas c = new Canvas(b);
        c.drawBitmap(bitmap, null, targetRect, dimension.getTypeImage().equals(SaveDirImage.PRINTER_BMP_CUSTOM) ? paint : null);
        // Rotation happens only for ADV_MONITOR_600 with enhance set; every other kind keeps the
        // canvas orientation.
        if (dimension.getTypeImage().equals(SaveDirImage.ADV_MONITOR_600) && enhance) {
            Bitmap tmp = SubLcdHelper.getInstance().doRotateBitmap(b, 90.0f);
            b = tmp;
        }

        // The JPEG round trip at quality 80 returns a freshly decoded bitmap, so any alpha channel
        // is lost.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());

        return BitmapFactory.decodeStream(bis, null, null);
    }

    /**
     * A null typeImage throws in the switch. CONFIGURAZIONE, PRINTER_BMP_CUSTOM and any kind not
     * listed share the 512x512 default.
     */
    public static Dimension getDimension(SaveDirImage typeImage) {
        switch (typeImage) {
            case PRODOTTI:
                return new Dimension(256, 187, typeImage);
            case SALE:
                return new Dimension(1024, 1024, typeImage);
            case ADV_MONITOR_600:
            case DISPLAY_800:
                return new Dimension(800, 480, typeImage);
            case ADV_MONITOR:
                return new Dimension(1024, 768, typeImage);
            case CONFIGURAZIONE:
            case PRINTER_BMP_CUSTOM:
            default:
                return new Dimension(512, 512, typeImage);
        }
    }

    public static String saveImageDir(Context context, String imageuri, SaveDirImage typeImage, Dimension dimension, String nameFile, boolean enhance) throws Exception {
        // Without enhance, the bitmap is only subsampled: it keeps its source aspect ratio and may
        // be larger than the dimension.
        Bitmap bitmap = (enhance) ? workImageButton(context, imageuri, dimension, true) : loadImageWithRes(Uri.parse(imageuri), context, dimension);
        FileManagerController.getInstance(context);
        String image = ""
                + (("".endsWith(File.separator)) ? "" : File.separator) + nameFile + ".jpg";
        // A failed write is only logged, and the path is returned anyway.
        try (FileOutputStream out = new FileOutputStream(image)){
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return image;
    }

    public static Bitmap loadImage(Uri uri, Context context) {
        return loadImageWithRes(uri, context, getDimension(SaveDirImage.PRODOTTI));
    }

    public static Bitmap loadImageWithRes(Uri uri, Context context, Dimension dimension) {
        try {
            String path = "";
            // A path containing "root" is used as a file path after "/root/" is stripped; any
            // other URI is looked up through the MediaStore DATA column.
            if (uri.getPath().contains("root"))
                path = uri.getPath().replace("/root/", "");
            else
                path = getRealPathFromURI(context, uri);
            File file = new File(path);
            InputStream imageStream = null;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // The length is divided by 1024, so the threshold is about 2000 KiB. Larger files ask
            // for RGB_565, which uses half the memory of ARGB_8888.
            if (file.exists()) {
                long mb = file.length() / 1024L;
                if (mb > 2000L)
                    bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            // The printer kind overrides the size-based config choice.
            if (dimension.typeImage.equals(SaveDirImage.PRINTER_BMP_CUSTOM)) {
                bitmapOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
            }
            // The bounds pass fills in outWidth and outHeight without allocating pixels. It
            // consumes the stream, which is why the stream is reopened before the real decode.
            bitmapOptions.inJustDecodeBounds = true;
            imageStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
            imageStream.close();
            bitmapOptions.inJustDecodeBounds = false;
            imageStream = context.getContentResolver().openInputStream(uri);
            bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, dimension.getWidth(), dimension.getHeight());
            return BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }

    /**
     * Returns the largest power of two whose halved dimensions still meet the request. For a
     * 2048x1536 image into 256x187, the halves are 1024x768: the loop passes at 1, 2 and 4 and
     * stops at 8, because 768/8 = 96 is below 187. The result is 8, which gives 256x192, still no
     * smaller than requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Adds the bitmap to MediaStore under the title "Title" and returns the URI of the new
        // entry.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column from the first row of the query. If the query returns no cursor, the
     * result is an empty string, and loadImageWithRes then finds no such file.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        } else {
            return "";
        }
    }

    /**
     * The kind chooses the target size and the special handling: grayscale and ALPHA_8 for the
     * printer, rotation for the 600 monitor.
     */
    public enum SaveDirImage {
        PRODOTTI, SALE, CONFIGURAZIONE, ADV_MONITOR_600, ADV_MONITOR, DISPLAY_800, PRINTER_BMP_CUSTOM
    }

    /**
     * Width and height can be changed after construction, but typeImage cannot; loadImageWithRes
     * reads typeImage directly.
     */
    public static class Dimension {
        int width;
        int height;
        SaveDirImage typeImage;

        public Dimension(int width, int height, SaveDirImage typeImage) {
            this.width = width;
            this.height = height;
            this.typeImage = typeImage;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public SaveDirImage getTypeImage() {
            return typeImage;
        }

        public void setHeight(int height) {
            this.height = height;
        }


    }
}
