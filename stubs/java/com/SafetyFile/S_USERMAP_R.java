/*
 * Stand-in of the file-protection engine's user rights record (native, not served): the values
 * are only kept.
 */
package com.SafetyFile;

public class S_USERMAP_R {

    private String userName;
    private boolean print;
    private boolean dispense;
    private boolean extract;
    private long time;
    private int readCounts;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIsPrint(boolean print) {
        this.print = print;
    }

    public void setIsDispense(boolean dispense) {
        this.dispense = dispense;
    }

    public void setIsExtract(boolean extract) {
        this.extract = extract;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setReadCounts(int readCounts) {
        this.readCounts = readCounts;
    }
}
