/*
 * Encrypts and decrypts payment messages with DES or Triple DES (DESede) through the JCE, moving
 * ciphertext either as raw bytes or as upper-case hex made by toHex and read back by
 * hexStringToByteArray. The string-based methods take a transformation such as
 * "DESede/ECB/PKCS5Padding" and use the part before the first slash to pick the key spec and key
 * factory. CifraMsg and DeCifraMsg frame a message as a clear prefix of 22 plus header-length
 * characters followed by a DES-encrypted tail. Each of those calls rebuilds the 8-byte key by
 * XORing the RUPP_ECOMM INI value with "KEY_PART". Many failures are printed and turned into an
 * empty result or null rather than thrown.
 */
package com.cyrarix.pagamento;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

/**
 * All members are static, so the only state callers share is the DES field and the DIGITS table.
 */
public class DES_TDES_Encryption_Decryption {

    /**
     * Algorithm name used by decryptMessageByteDES for the key factory and its log line; it is not
     * final, so an assignment anywhere in the package changes that method.
     */
    static String DES = "DES";
    /**
     * Upper-case hex alphabet indexed by a 4-bit value 0..15, so toHex emits A-F;
     * hexStringToByteArray accepts either case through Character.digit.
     */
    private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Reads two hex characters per byte, high nibble first: "0AFF" gives {0x0A, (byte) 0xFF}. The
     * length must be even, because with an odd length charAt(i + 1) runs past the end and throws.
     */
    static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }


    static final String toHex(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);

        // two characters form the hex value.
        for (int i = 0; i < buf.length; i++) {
            // The byte is sign-extended to int before the shift, so for (byte) 0xFF the shift
            // gives 0x0FFFFFFF; the 0x0f mask brings the index back to 15 ('F') instead of running
            // past DIGITS.
            strbuf.append(DIGITS[(buf[i] >>> 4) & 0x0f]);
            strbuf.append(DIGITS[buf[i] & 0x0f]);
        }

        return strbuf.toString();

    }

    static String encryptMessage(String plainMessage, String strKey, String mod) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        String dataInString = null;
        KeySpec keySpec = null;
        MyLogger.appendLog("message to encrypt: " + plainMessage.length() + " chars");
        MyLogger.appendLog("encrypt mode: " + mod);
        // The algorithm part of mod picks the key spec; a mod whose first part is neither DESede
        // nor DES leaves keySpec null.
        if (mod.split("/")[0].equals("DESede")) {
            try {
                // DESedeKeySpec needs 24 key bytes, so the first 8 characters are appended: a
                // 16-character key K1..K16 becomes K1..K16K1..K8, making the first and third DES
                // keys equal. A key shorter than 8 characters throws from substring.
                String strKey16 = strKey + strKey.substring(0, 8);
                keySpec = (KeySpec) new DESedeKeySpec(strKey16.getBytes());
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        } else {
            if (mod.split("/")[0].equals("DES")) {
                try {
                    // Here the key's characters are used directly as bytes, and DESKeySpec takes
                    // the first 8. They are not hex-decoded as in decryptMessage and
                    // decryptMessageBP.
                    keySpec = (KeySpec) new DESKeySpec(strKey.getBytes());
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
        }

        byte[] encryptedbytes = {};

        try {
            // The key factory is chosen by the algorithm name only, while Cipher gets the full
            // transformation, so mode and padding come from mod. InvalidKeyException and
            // NoSuchPaddingException raised here are not caught and reach the caller.
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(mod.split("/")[0]);
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(mod);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedbytes = cipher.doFinal(plainMessage.getBytes("UTF8"));


        } catch (NoSuchAlgorithmException ignored) {
            ignored.printStackTrace();
        } catch (InvalidKeySpecException ignored) {
            ignored.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (BadPaddingException ignored) {
            ignored.printStackTrace();
        } catch (IllegalBlockSizeException ignored) {
            ignored.printStackTrace();
        }

        // When a caught exception has left encryptedbytes empty, the result is an empty string
        // rather than an error.
        dataInString = new String(toHex(encryptedbytes));
        MyLogger.appendLog("encrypted message: " + dataInString);

        return dataInString;
    }

    /**
     * Follows the same flow as the DES branch of encryptMessage, but takes the key as raw bytes
     * and returns the ciphertext unencoded so CifraMsg can place it in its buffer. The bare "DES"
     * transformation leaves mode and padding to the provider's defaults. Caught failures return an
     * empty array.
     */
    static byte[] encryptMessageByteDES(String plainMessage, byte[] strKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        KeySpec keySpec = null;
        MyLogger.appendLog("message to encrypt: " + plainMessage.length() + " chars");
        String mod = "DES";
        MyLogger.appendLog("encrypt mode: " + mod);
                try {
                    keySpec = (KeySpec) new DESKeySpec(strKey);
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }

        byte[] encryptedbytes = {};

        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(mod);
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(mod);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedbytes = cipher.doFinal(plainMessage.getBytes("UTF8"));


        } catch (NoSuchAlgorithmException ignored) {
            ignored.printStackTrace();
        } catch (InvalidKeySpecException ignored) {
            ignored.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (BadPaddingException ignored) {
            ignored.printStackTrace();
        } catch (IllegalBlockSizeException ignored) {
            ignored.printStackTrace();
        }

        MyLogger.appendLog("encrypted message: ", encryptedbytes);

        return encryptedbytes;
    }


    /**
     * Reverses the hex output of encryptMessage: dataInString is hex-decoded before doFinal. For
     * DESede the key bytes are used as given, so strKey must already supply 24 bytes. For DES,
     * strKey is hex text, for example 16 hex digits for the 8-byte key. Any caught failure returns
     * null, and the plaintext is decoded with the platform default charset.
     */
    static String decryptMessage(String dataInString, String strKey, String mod) {
        KeySpec keySpec = null;
        MyLogger.appendLog("message to decrypt: " + new String(dataInString));
        MyLogger.appendLog("decrypt mode: " + mod);
        byte[] strKeyBt = strKey.getBytes();
        if (mod.split("/")[0].equals("DESede")) {
            try {
                keySpec = (KeySpec) new DESedeKeySpec(strKeyBt);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        } else {
            if (mod.split("/")[0].equals("DES")) {
                try {
                    keySpec = (KeySpec) new DESKeySpec(hexStringToByteArray(strKey));
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
        }
        byte[] decryptedbytes;

        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(mod.split("/")[0]);
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(mod);
            cipher.init(Cipher.DECRYPT_MODE, key);
            decryptedbytes = cipher.doFinal(hexStringToByteArray(dataInString));
        } catch (NoSuchAlgorithmException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (InvalidKeySpecException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (NoSuchPaddingException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (InvalidKeyException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (BadPaddingException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException ignored) {
            ignored.printStackTrace();
            return null;
        }
        MyLogger.appendLog("decrypted message: " + decryptedbytes.length + " bytes");
        return new String(decryptedbytes);
    }


    /**
     * Decrypts the raw ciphertext carried in CifraMsg frames, always with DES/ECB/PKCS7Padding
     * from the provider registered as "BC". If that provider is absent, the method returns null.
     */
    static String decryptMessageByteDES(byte[] dataInString, byte[] strKey) {
        KeySpec keySpec = null;
        MyLogger.appendLog("message to decrypt: ", dataInString);
        MyLogger.appendLog("decrypt mode: " + DES);

                try {
                    keySpec = (KeySpec) new DESKeySpec(strKey);
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }

        byte[] decryptedbytes;

        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher;
            try {
                cipher = Cipher.getInstance("DES/ECB/PKCS7Padding", "BC");
            } catch (NoSuchProviderException ignored) {
                ignored.printStackTrace();
                return null;
            }
            cipher.init(Cipher.DECRYPT_MODE, key);
            // getOutputSize gives an upper bound, so the buffer may be longer than the plaintext.
            // update writes the first part, and doFinal continues at offset ctLength.
            decryptedbytes = new byte[cipher.getOutputSize(dataInString.length)];
            int ctLength;
            try {
                ctLength = cipher.update(dataInString, 0, dataInString.length, decryptedbytes, 0);
            } catch (ShortBufferException e) {
                e.printStackTrace();
                return null;
            }
            try {
                // The count that doFinal returns is not used, so the string built below covers the
                // whole buffer, including any zero bytes left past the plaintext after the padding
                // is removed.
                cipher.doFinal(decryptedbytes, ctLength);
            } catch (ShortBufferException e) {
                e.printStackTrace();
                return null;
            }
        } catch (NoSuchAlgorithmException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (InvalidKeySpecException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (NoSuchPaddingException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (InvalidKeyException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (BadPaddingException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException ignored) {
            ignored.printStackTrace();
            return null;
        }
        MyLogger.appendLog("decrypted message: " + decryptedbytes.length + " bytes");
        return new String(decryptedbytes);
    }


    /**
     * Works like decryptMessage, except that a DESede key is extended the way encryptMessage
     * extends it. A hex string that encryptMessage produced in a DESede mode therefore decrypts
     * here with the same 16-character key.
     */
    static String decryptMessageBP(String dataInString, String strKey, String mod) {
        KeySpec keySpec = null;
        MyLogger.appendLog("message to decrypt: " + dataInString);
        MyLogger.appendLog("decrypt mode: " + mod);
        if (mod.split("/")[0].equals("DESede")) {
            try {
                String strKey16 = strKey + strKey.substring(0, 8);
                byte[] strKeyBt = strKey16.getBytes();
                keySpec = (KeySpec) new DESedeKeySpec(strKeyBt);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        } else {
            if (mod.split("/")[0].equals("DES")) {
                try {
                    keySpec = (KeySpec) new DESKeySpec(hexStringToByteArray(strKey));
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
        }
        byte[] decryptedbytes;

        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(mod.split("/")[0]);
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(mod);
            cipher.init(Cipher.DECRYPT_MODE, key);
            decryptedbytes = cipher.doFinal(hexStringToByteArray(dataInString));
        } catch (NoSuchAlgorithmException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (InvalidKeySpecException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (NoSuchPaddingException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (InvalidKeyException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (BadPaddingException ignored) {
            ignored.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException ignored) {
            ignored.printStackTrace();
            return null;
        }
        MyLogger.appendLog("decrypted message: " + decryptedbytes.length + " bytes");
        return new String(decryptedbytes);
    }

    /**
     * Writes a frame into buffNew and returns its length: the first 22 + header-length characters
     * of message, copied as single bytes, then the DES encryption of the rest. For example, a
     * 4-character header gives a 26-byte clear prefix. Returns 0 when sepDataTrailer has fewer
     * than 16 characters or when encryption throws. buffNew must hold the prefix plus the
     * ciphertext.
     */
    public static int CifraMsg(String sepDataHeader, String sepDataTrailer, String message, byte[] buffNew) {
        if (sepDataTrailer.length() < 16)
            return 0;

        // read at each message: the login writes MONETICA.INI again
        String key = MessageBuilderPagamento.readINIFile("RUPP_ECOMM", "/storage/emulated/0/EPP2/MONETICA.INI");

        // The session key is the XOR of the first 8 bytes of "KEY_PART" with the first 8 bytes of
        // the INI value, so that value needs at least 8 bytes or the loop throws.
        byte[] keyArg = "KEY_PART".getBytes();
        byte[] keyComm = key.getBytes();
        byte[] ret = new byte[8];

        for (int i = 0; i < 8; ++i) {
            ret[i] = (byte) (keyArg[i] ^ keyComm[i]);
        }

        int i, lenMex;
        String sMex;

        lenMex = 22 + sepDataHeader.length();

        // The cast keeps only the low 8 bits of each char, so characters above 0xFF lose their
        // high bits in the clear prefix.
        for (i = 0; i < lenMex; i++)
            buffNew[i] = (byte) message.charAt(i);

        // prelevo la parte di messaggio '#<data>#<trailer>#'
        sMex = message.substring(lenMex);
        byte[] encryptedbytes;
        try {
            encryptedbytes = encryptMessageByteDES(sMex, ret);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        // If encryptMessageByteDES caught an error and returned an empty array, nothing is
        // appended and the result is just lenMex.
        for (i = 0; i < encryptedbytes.length; i++)
            buffNew[lenMex + i] = encryptedbytes[i];
        return lenMex + encryptedbytes.length;
    }

    /**
     * Reverses CifraMsg on a received buffer of lenBuff bytes, using the same XOR key. It reads
     * the clear prefix of 22 + header-length bytes as UTF-8, then decrypts the encrypted part and
     * appends it. Returns null on a short trailer or on any decoding or decryption failure.
     */
    public static String DeCifraMsg(String sepDataHeader, String sepDataTrailer, byte[] buff, int lenBuff) {
        if (sepDataTrailer.length() < 16)
            return null;

        // read at each message: the login writes MONETICA.INI again
        String key = MessageBuilderPagamento.readINIFile("RUPP_ECOMM", "/storage/emulated/0/EPP2/MONETICA.INI");

        byte[] keyArg = "KEY_PART".getBytes();
        byte[] keyComm = key.getBytes();
        byte[] ret = new byte[8];

        for (int i = 0; i < 8; ++i) {
            ret[i] = (byte) (keyArg[i] ^ keyComm[i]);
        }

        int lenMex;
        byte[] messageBytes;
        String sMex;

        lenMex = 22 + sepDataHeader.length();

        messageBytes = Arrays.copyOfRange(buff, 0, lenMex);


        String messageString;
        try {
            messageString = new String(messageBytes, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MyLogger.appendLog("Bad UTF8 encoding");
            return null;
        }

        // prelevo la parte di messaggio '#<data>#<trailer>#'
        byte[] encryptedbytes = Arrays.copyOfRange(buff, lenMex, lenBuff - 2);
        // The ciphertext passed here spans buff[lenMex, lenBuff - 2), leaving out the last two of
        // the lenBuff bytes. With lenMex 26 and lenBuff 44, bytes 26 to 41 (16 bytes) are
        // decrypted.
        sMex = decryptMessageByteDES(encryptedbytes, ret);
        if (sMex == null)
            return null;

        return messageString + sMex;
    }

}
