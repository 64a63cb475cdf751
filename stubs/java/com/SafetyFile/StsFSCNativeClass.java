/*
 * Stand-in of the file-protection engine's decrypting copy (native, not served). The book files
 * of the server replacement are plain, so the "decryption" copies the bytes through.
 */
package com.SafetyFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StsFSCNativeClass {

    /** Copies src to dst; 0 when done, -1 when src cannot be read or dst written. */
    public static int SimpleDeCryptByBigFile(String src, String dst, String key, int start, int length, boolean overwrite, boolean whole) {
        try {
            File out = new File(dst);
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            Files.copy(new File(src).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
