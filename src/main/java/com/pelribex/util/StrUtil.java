package com.pelribex.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class StrUtil
{
    private static final String TAG = StrUtil.class.getSimpleName();

    private StrUtil()
    {
    }

    /**
     * A copy of data[from..to); positions past the end of data are filled with zeros.
     */
    public static byte[] copyOfRange(byte[] data, int from, int to)
    {
        return Arrays.copyOfRange(data, from, to);
    }

    /**
     * The whole content of an asset file, or null when it cannot be read.
     */
    public static byte[] getBinary(Context context, String assetName)
    {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Cannot read asset " + assetName, e);
            return null;
        }
    }
}
