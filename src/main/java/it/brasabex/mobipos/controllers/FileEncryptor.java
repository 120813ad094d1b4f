package it.brasabex.mobipos.controllers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the database backups (AES/CBC): the backup file is the random IV followed by the
 * encrypted copy of the database file.
 */
public class FileEncryptor {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "it.brasabex.mobipos.backup";

    private FileEncryptor() {
    }

    public static void encryptFile(File from, File to) throws IOException, GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        try (InputStream in = new FileInputStream(from); OutputStream file = new FileOutputStream(to)) {
            file.write(iv);
            try (OutputStream out = new CipherOutputStream(file, cipher)) {
                copy(in, out);
            }
        }
    }

    public static void decryptFile(File from, File to) throws IOException, GeneralSecurityException {
        try (InputStream file = new FileInputStream(from)) {
            byte[] iv = new byte[16];
            int read = 0;
            while (read < iv.length) {
                int n = file.read(iv, read, iv.length - read);
                if (n < 0) throw new IOException("Backup non valido");
                read += n;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(iv));
            // decrypted into a temporary file first, so a wrong backup leaves the target untouched
            File tmp = new File(to.getAbsolutePath() + ".tmp");
            try (InputStream in = new CipherInputStream(file, cipher); OutputStream out = new FileOutputStream(tmp)) {
                copy(in, out);
            }
            if (to.exists() && !to.delete() || !tmp.renameTo(to)) {
                tmp.delete();
                throw new IOException("Impossibile ripristinare " + to.getName());
            }
        }
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }
}
