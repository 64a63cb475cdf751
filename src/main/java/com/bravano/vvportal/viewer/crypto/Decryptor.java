package com.bravano.vvportal.viewer.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the viewer's cache files (rendered pages) with AES/CBC under one key: a
 * file is a random 16-byte IV followed by the ciphertext. The same Decryptor (same key) reads
 * what it wrote.
 */
public class Decryptor {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    Decryptor(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    /**
     * Reads the whole stream and returns the plain bytes. A stream too short for the IV, or one
     * not written under this key, throws IOException.
     */
    public byte[] decrypt(InputStream in) throws IOException {
        byte[] iv = new byte[IV_LENGTH];
        int read = 0;
        while (read < IV_LENGTH) {
            int n = in.read(iv, read, IV_LENGTH - read);
            if (n == -1) throw new IOException("encrypted data too short");
            read += n;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher.doFinal(body.toByteArray());
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot decrypt", e);
        }
    }

    /**
     * Writes the IV and the encrypted stream to out. out is left open. A failure to read or
     * write is thrown as IllegalStateException.
     */
    public void encrypt(InputStream in, OutputStream out) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            out.write(iv);
            CipherOutputStream cos = new CipherOutputStream(new NonClosingStream(out), cipher);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                cos.write(buffer, 0, n);
            }
            cos.close();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot encrypt", e);
        }
    }

    /**
     * Lets CipherOutputStream write its last block on close without closing the caller's stream.
     */
    private static final class NonClosingStream extends java.io.FilterOutputStream {
        NonClosingStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
            flush();
        }
    }
}
