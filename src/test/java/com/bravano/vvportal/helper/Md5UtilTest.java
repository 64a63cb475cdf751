package com.bravano.vvportal.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilTest {

    @Test
    public void passwordsAreSentAsLowerCaseHexWithLeadingZerosKept() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex("abc"));
        // the digest of "jk8ssl" starts with a 0x00 byte: every byte keeps its two digits
        assertEquals("0000000018e6137ac2caab16074784a6", Md5Util.md5Hex("jk8ssl"));
    }
}
