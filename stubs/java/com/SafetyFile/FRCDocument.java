/*
 * Stand-in of the file-protection engine's re-encryption of authorisation data for this device
 * (native, not served). It reads the requested byte range of the auth file and hands the bytes
 * back unchanged; the creator, device, mode, company, reading times and user map are kept only.
 */
package com.SafetyFile;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class FRCDocument {

    private String path;
    private long start;
    private int size;
    private byte[] result;

    public void setReDocFilePath(String path, int start, int size) {
        this.path = path;
        this.start = start;
        this.size = size;
    }

    public void setReDocCreator(String creator) {
    }

    public void setDocReDeviceinfo(String device) {
    }

    public void setDocReEnCryptmode(char mode) {
    }

    public void setReDocCompanyinfo(String company) {
    }

    public void setDefDocReBeginReadTime() {
    }

    public void setDefReDocEndReadTime() {
    }

    public void setDocReUsermap(ArrayList<S_USERMAP_R> users) {
    }

    /** 1 when the whole range was read, 0 otherwise. */
    public int reCryptFile() {
        result = null;
        if (path == null || size <= 0) return 0;
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            if (start + size > in.length()) return 0;
            byte[] data = new byte[size];
            in.seek(start);
            in.readFully(data);
            result = data;
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    public byte[] getRecryptFile() {
        return result;
    }

    public void freeFileRecrypt() {
    }
}
