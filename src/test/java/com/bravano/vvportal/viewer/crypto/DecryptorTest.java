/*
 * Checks the cache cipher behind DecryptorFactory. Bytes encrypted under one key decrypt back only
 * under that key, the stored bytes after the first 16 differ from the plaintext, and an input that
 * is too short is rejected.
 */
package com.bravano.vvportal.viewer.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DecryptorTest {

    /**
     * Encrypts a whole byte array in memory and returns what would have been written to the cache
     * file.
     */
    private static byte[] encrypt(String key, byte[] plain) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DecryptorFactory.getDecryptor(key).encrypt(new ByteArrayInputStream(plain), out);
        return out.toByteArray();
    }

    @Test
    public void cacheRoundTripUnderOneKeyOnly() throws Exception {
        byte[] plain = "a rendered page, as JPEG bytes".getBytes(StandardCharsets.UTF_8);
        byte[] stored = encrypt("IMAGE_KEY", plain);
        // The first 16 stored bytes are skipped, so the comparison looks at the bytes that follow
        // them.
        assertFalse(Arrays.equals(plain, Arrays.copyOfRange(stored, 16, 16 + plain.length)));
        assertArrayEquals(plain, DecryptorFactory.getDecryptor("IMAGE_KEY").decrypt(new ByteArrayInputStream(stored)));
        try {
            // A wrong key may throw IOException or return different bytes, and either outcome
            // passes.
            byte[] other = DecryptorFactory.getDecryptor("OTHER_KEY").decrypt(new ByteArrayInputStream(stored));
            assertFalse(Arrays.equals(plain, other));
        } catch (IOException expected) {
            // a wrong key fails the padding check
        }
    }

    @Test(expected = IOException.class)
    public void truncatedFileIsRejected() throws Exception {
        // A 7-byte input is too short to decrypt, so decrypt must raise IOException.
        DecryptorFactory.getDecryptor("IMAGE_KEY").decrypt(new ByteArrayInputStream(new byte[7]));
    }
}
