/*
 * Stand-in of the native EPUB renderer's image list (com.stsepub, not served): the images of the
 * page last drawn by EPUBNativeClass, each with its box on the page and its size.
 */
package com.stsepub;

import java.util.ArrayList;

public class ImageValue {

    public ArrayList imglist = new ArrayList();

    public static class EpubImage {
        /** The image's path inside the EPUB file. */
        public String imgkey;
        public float x0;
        public float y0;
        public float x1;
        public float y1;
        public int width;
        public int height;
    }
}
