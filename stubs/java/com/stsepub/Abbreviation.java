/*
 * Stand-in of the native EPUB renderer's page text holder (com.stsepub, not served): the
 * characters of the start of a page, one Integer each.
 */
package com.stsepub;

import java.util.ArrayList;

public class Abbreviation {
    public ArrayList wordlist = new ArrayList();
}
