package com.pelribex.util;

/**
 * The font tables that the printer downloads (assets rx/&lt;vendor&gt;/*.bin) are shipped by the
 * printer maker in its own ciphered form; neither the tables nor their key are part of this code,
 * so the data is handed on as it is stored.
 */
public final class Encryptor
{
    private Encryptor()
    {
    }

    public static byte[] decrypt(byte[] data)
    {
        return data;
    }
}
