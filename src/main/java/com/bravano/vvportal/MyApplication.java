package com.bravano.vvportal;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.LruCache;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.prefs.AppPrefs;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: one process-wide object, reached as {@link #instance} and used as the Context
 * of code that has none of its own. It holds the state the screens share: the current member, the
 * app settings, the theme, the background executor, the Volley queue and the bitmap caches.
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    /** Background work: AsyncTask.executeOnExecutor and plain Runnables. */
    public ExecutorService executor;
    public RequestQueue requestQueue;
    /** Decoded bitmaps in memory, keyed by URL or by its MD5. */
    public MemoryCache memoryCache;
    /** The same bitmaps on disk, under FileCacheHelper.getImageCacheDir(). */
    public DiskCache diskCache;
    /** Volley's image loader over requestQueue and memoryCache (NetworkImageView). */
    public ImageLoader imageLoader;

    /** App identity and settings, filled by the setters below and in onCreate. */
    public final AppInfo appInfo = new AppInfo();
    public final ThemeConfig theme = new ThemeConfig();

    /** The current member (guest or logged in); null until the start-up flow sets it. */
    public BookInfo user;
    /** The third-party user waiting for a phone number to be bound, and its avatar. */
    public BookInfo thirdLoginInfo;
    public Bitmap thirdLoginAvatar;

    /** Account calls go over https when set. */
    public boolean useSsl = false;
    public String marketId = "";
    /** Last network type seen by ConnectivityReceiver: 0 none, 1 mobile, 2 wifi. */
    public int networkType;
    /** Server time in seconds, as last reported by the server. */
    public long serverTime;
    /** Minimum time in ms between two accepted clicks (ScreenUtil.isFrequentCall). */
    public long clickInterval = 500L;
    public boolean allowMobileDownload;
    public boolean loggedIn;
    public boolean guest;
    public boolean autoResume;

    public boolean serviceNeedRefresh;
    public boolean refreshOnResume;
    public boolean loadingVisible;
    public boolean isPullRefreshing;
    public boolean recRefreshing;

    public boolean viewerPayPending;
    public boolean viewerPaySuccess;
    public int viewerPayItemId;
    public boolean viewerLoginPending;
    public boolean viewerLoginSuccess;
    public boolean viewerOpened;
    public int openedBookId = -1;
    public boolean viewerChanged;
    public boolean mediaStarted;
    public boolean activeBookChanged;
    public int activeBookId;
    /** The video view handed between an inline player and the full-screen activity. */
    public View pendingVideoView;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        executor = Executors.newCachedThreadPool();
        requestQueue = Volley.newRequestQueue(this, new HurlStack());
        memoryCache = new MemoryCache((int) (Runtime.getRuntime().maxMemory() / 1024L / 8L));
        diskCache = new DiskCache();
        imageLoader = new ImageLoader(requestQueue, memoryCache);

        appInfo.appId = getPackageName();
        appInfo.osEdition = Build.VERSION.RELEASE;
        try {
            appInfo.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appInfo.versionName = null;
        }
        serverTime = AppPrefs.getServerTime();
    }

    public void addToRequestQueue(Request<?> request) {
        requestQueue.add(request);
    }

    public void setTokens(String deviceToken, String appToken) {
        appInfo.deviceId = deviceToken;
        appInfo.token = appToken;
    }

    public void setAppInfo(int companyId, String companyIdentifier, String appIdentifier, String coinName, String speedUrl, String shareUrl) {
        appInfo.companyId = companyId;
        appInfo.companyIdentifier = companyIdentifier;
        appInfo.appIdentifier = appIdentifier;
        appInfo.coinName = coinName;
        appInfo.speedUrl = speedUrl;
        appInfo.shareUrl = shareUrl;
    }

    public void setAppConfig(int appType, int scanShowState, int msgShowState, int loginPageState, int categoryType, String forceUpdateVersion, String suggestUpdateVersion, int updateFlag, String updateUrl) {
        appInfo.appType = appType;
        appInfo.optionalEntryMode = scanShowState;
        appInfo.redDotMode = msgShowState;
        appInfo.loginPageState = loginPageState;
        appInfo.categoryType = categoryType;
        appInfo.forceUpdateVersion = forceUpdateVersion;
        appInfo.suggestUpdateVersion = suggestUpdateVersion;
        appInfo.updateFlag = updateFlag;
        appInfo.updateUrl = updateUrl;
    }

    public void setAppType(int appType) {
        appInfo.appType = appType;
    }

    public void setThemeConfig(int backgroundColor, String loginCoverUrl) {
        theme.backgroundColor = backgroundColor;
        theme.loginCoverUrl = loginCoverUrl;
    }

    /**
     * App identity and settings. Server-given values come through setTokens, setAppInfo and
     * setAppConfig (AppInitFlow, ApiResponseParser, LocalDataStore, AppPrefs); the device values
     * are set in onCreate; the server addresses are fixed.
     */
    public static final class AppInfo {
        /** The application package, e.g. for Android/data/&lt;appId&gt;/files. */
        public String appId;
        public String osEdition;
        public String versionName;

        /** The app token sent as "token" with every request. */
        public String token;
        /** The device token; also the device key given to the PDF and EPUB engines. */
        public String deviceId;

        public int companyId;
        public String companyIdentifier;
        public String appIdentifier;
        public String coinName;
        public String speedUrl;
        public String shareUrl;

        /** 1 single book, 3 and 5 book store, 4 series. */
        public int appType;
        /** Scan entry shown when 1. */
        public int optionalEntryMode;
        /** Message entry and its red dot shown when 1. */
        public int redDotMode;
        public int loginPageState;
        /** Category page layout: 2 grid, otherwise list. */
        public int categoryType;
        public String forceUpdateVersion;
        public String suggestUpdateVersion;
        public int updateFlag;
        public String updateUrl;

        /** Root of the book files, packages and media: root + "/" + relative path. */
        public String fileServerUrl = "http://api.bookportal.example/files";
        /** Root of the images (logo, categories, micro covers). */
        public String imageHost = "http://api.ebookhub.example/files/images";
        public String imageDir = "category";
        public String logoPath = "logo.png";
        /** Share is hidden in the viewer when 1, 2 or 4. */
        public int detachStatus;
        /** The client platform in statistics: 2 is Android, as the "os" request value. */
        public int clientType = 2;
    }

    public static final class ThemeConfig {
        public int backgroundColor;
        public String loginCoverUrl;
    }

    /** An LRU of bitmaps sized in KB; also Volley's ImageCache. */
    public static final class MemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        MemoryCache(int maxKb) {
            super(maxKb);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getByteCount() / 1024);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            if (bitmap != null) {
                put(url, bitmap);
            }
        }
    }

    /** Bitmaps saved as JPEG files named by the MD5 of their key. */
    public static final class DiskCache implements ImageLoader.ImageCache {

        private File fileOf(String key) {
            return new File(FileCacheHelper.getImageCacheDir(), FileCacheHelper.getHashedName(key));
        }

        @Override
        public Bitmap getBitmap(String key) {
            File file = fileOf(key);
            return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            if (bitmap != null) {
                FileCacheHelper.saveBitmapJpeg(bitmap, fileOf(key));
            }
        }
    }
}
