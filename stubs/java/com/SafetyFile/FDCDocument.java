/*
 * Stand-in of the file-protection engine's merge of a PDF body with its authorisation data
 * (native, not served). The server replacement splits each page PDF into a body and an auth part,
 * so merging appends the auth bytes to the body file; the bytes pass through unchanged.
 */
package com.SafetyFile;

import java.io.FileOutputStream;
import java.io.IOException;

public class FDCDocument {

    private final String path;

    public FDCDocument(String path) {
        this.path = path;
    }

    /** Appends length bytes of data to the body file: 0 when done, -1 on a write failure. */
    public int fileRebirth(byte[] data, int length) {
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(data, 0, length);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void freeFildcrypt() {
    }
}
