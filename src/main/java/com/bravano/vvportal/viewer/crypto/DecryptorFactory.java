package com.bravano.vvportal.viewer.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One Decryptor per key name; the AES key is the first 16 bytes of the SHA-256 of the name, so
 * the writer and the reader of a cache file that use the same name use the same key.
 */
public class DecryptorFactory {

    private static final HashMap<String, Decryptor> decryptors = new HashMap<>();

    public static synchronized Decryptor getDecryptor(String keyName) {
        Decryptor decryptor = decryptors.get(keyName);
        if (decryptor == null) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyName.getBytes(StandardCharsets.UTF_8));
                decryptor = new Decryptor(Arrays.copyOf(digest, 16));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            decryptors.put(keyName, decryptor);
        }
        return decryptor;
    }
}
