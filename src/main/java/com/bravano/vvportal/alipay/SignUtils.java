package com.bravano.vvportal.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs an Alipay order string with the merchant's RSA private key (sign_type "RSA": SHA1withRSA).
 */
public final class SignUtils {

    private static final String ALGORITHM = "RSA";

    private static final String SIGN_ALGORITHM = "SHA1WithRSA";

    private SignUtils() {
    }

    /**
     * @param content    the order string, signed as its UTF-8 bytes
     * @param privateKey the PKCS#8 private key, Base64 (as the server's order answer gives it)
     * @return the signature, Base64 without line breaks
     * @throws Exception when the key cannot be read or the signing fails
     */
    public static String sign(String content, String privateKey) throws Exception {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
        PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
