package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.MyApplication;

/**
 * Image addresses and image loading of the app. Images are fetched by Volley through
 * MyApplication's image loader, that is its request queue and its memory cache of bitmaps,
 * keyed by URL.
 *
 * <p>A cover address is the cover itself when the server gave a full URL; otherwise it lies on
 * the image host as {@code <imageHost>/<companyIdentifier>/<identifier>/<cover>}, and the large
 * rendition as {@code <imageHost>/<companyIdentifier>/<identifier>/large/<cover>}.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    private static boolean isAbsolute(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")
                || url.startsWith("/");
    }

    private static String imageHost() {
        return MyApplication.instance.appInfo.imageHost;
    }

    /**
     * Shows the image at url in view. A cover (isCover) shows white until it is loaded and when
     * it fails; other images show nothing. An empty url shows the default. bookType is the type
     * of the book the cover belongs to (-1 for other images); every type loads the same way.
     */
    public static void loadImage(NetworkImageView view, String url, boolean isCover, int bookType) {
        if (view == null) {
            return;
        }
        if (isCover) {
            view.setDefaultImageResId(android.R.color.white);
            view.setErrorImageResId(android.R.color.white);
        }
        view.setImageUrl(TextUtils.isEmpty(url) ? null : url, MyApplication.instance.imageLoader);
    }

    /**
     * Address of the cover of a book or series. type (the book type) does not change it; large
     * asks for the large rendition. An empty cover gives "".
     */
    public static String getCoverUrl(int type, String companyIdentifier, String identifier, String cover,
                                     boolean large) {
        if (TextUtils.isEmpty(cover)) {
            return "";
        }
        if (isAbsolute(cover)) {
            return cover;
        }
        return imageHost() + "/" + companyIdentifier + "/" + identifier + "/" + (large ? "large/" : "") + cover;
    }

    /** Address of the normal cover rendition. */
    public static String getCoverUrl(String companyIdentifier, String identifier, String cover) {
        return getCoverUrl(-1, companyIdentifier, identifier, cover, false);
    }

    /**
     * Address of a category image: {@code <imageHost>/<imageDir>/<categoryId>/<url>}, or url
     * itself when it is a full URL. An empty url gives "".
     */
    public static String getImageUrl(String imageHost, String imageDir, String url, int categoryId) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (isAbsolute(url)) {
            return url;
        }
        return imageHost + "/" + imageDir + "/" + categoryId + "/" + url;
    }

    /**
     * Address of a banner image: {@code <baseUrl>/<imageDir>/<identifier>}; a non-empty salt is
     * added as the query "v=salt" so a changed banner is not served from a cache.
     */
    public static String getBannerUrl(String baseUrl, String imageDir, String identifier, String salt) {
        if (TextUtils.isEmpty(identifier)) {
            return "";
        }
        if (isAbsolute(identifier)) {
            return identifier;
        }
        String url = baseUrl + "/" + imageDir + "/" + identifier;
        return TextUtils.isEmpty(salt) ? url : url + "?v=" + salt;
    }

    /**
     * Address of a micro-course image: {@code <host>/<imageDir>/<coverType>/<path>}.
     */
    public static String buildMicroUrl(String host, String imageDir, int coverType, String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (isAbsolute(path)) {
            return path;
        }
        return host + "/" + imageDir + "/" + coverType + "/" + path;
    }

    /**
     * Address of the head image of the member that is logged in; "" when there is none.
     */
    public static String getHeadImageUrl() {
        if (MyApplication.instance.user == null || TextUtils.isEmpty(MyApplication.instance.user.logoUrl)) {
            return "";
        }
        String logo = MyApplication.instance.user.logoUrl;
        return isAbsolute(logo) ? logo : imageHost() + "/" + logo;
    }

    /**
     * The bitmap scaled by numerator / denominator in both directions (at least 1 px); null for
     * a null bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap source, int numerator, int denominator) {
        if (source == null || denominator <= 0) {
            return null;
        }
        int width = Math.max(1, source.getWidth() * numerator / denominator);
        int height = Math.max(1, source.getHeight() * numerator / denominator);
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * A blurred copy of the bitmap: it is first shrunk by downScale, then box-blurred with the
     * given radius (in pixels of the shrunk copy) horizontally and vertically. Null for a null
     * bitmap.
     */
    public static Bitmap blurBitmap(Bitmap source, int radius, int downScale) {
        Bitmap small = scaleBitmap(source, 1, Math.max(1, downScale));
        if (small == null) {
            return null;
        }
        int w = small.getWidth();
        int h = small.getHeight();
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, Math.min(radius, Math.max(w, h)));
        int[] tmp = new int[w * h];
        boxBlur(pixels, tmp, w, h, r, true);
        boxBlur(tmp, pixels, w, h, r, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One pass of a box blur along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            int count = 0;
            // window [i - r, i + r], clamped to the line
            for (int k = 0; k <= Math.min(r, len - 1); k++) {
                int p = src[index(line, k, w, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                dst[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (red / count) << 16
                        | (green / count) << 8 | (blue / count));
                int out = i - r;
                if (out >= 0) {
                    int p = src[index(line, out, w, horizontal)];
                    a -= p >>> 24; red -= (p >> 16) & 0xff; green -= (p >> 8) & 0xff; blue -= p & 0xff;
                    count--;
                }
                int in = i + r + 1;
                if (in < len) {
                    int p = src[index(line, in, w, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int pos, int w, boolean horizontal) {
        return horizontal ? line * w + pos : pos * w + line;
    }
}
