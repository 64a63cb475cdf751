/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as lowercase hexadecimal
 * text, or null if any exception occurs, including a null input.
 */
package com.bravano.vvportal.helper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5Hex(String src) {
        String ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(src.getBytes("UTF-8"));

            StringBuilder hs = new StringBuilder(b.length * 2);
            String stmp;
            for (int n = 0; n < b.length; n++) {
                // Masking with 0xFF turns a signed byte into 0..255, so -1 becomes "ff". Values
                // under 16 get a leading zero, so byte 0x0A becomes "0a" and every byte yields
                // exactly two characters.
                stmp = Integer.toHexString(b[n] & 0xFF);
                if ((b[n] & 0xFF) < 16) {
                    hs.append("0");
                }
                hs.append(stmp);
            }
            ret = hs.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // null is returned on failure
        } catch (Exception e) {
            // null is returned on failure
        }

        return ret;
    }

}
