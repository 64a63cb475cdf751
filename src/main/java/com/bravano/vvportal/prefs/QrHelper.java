/*
 * Turns a scanned QR URL into a BookListener, decides whether it needs online activation, and
 * finishes the work on the shared executor, reporting through the "qr_worker_success" and
 * "qr_worker_fail" broadcasts. The path is parseQrUrl, then handleQrResult, which calls either
 * UserWorker.activateOnline or executeQr. executeQr queues a QrDispatchTask, which calls back into
 * processQrResult or handleOffline. The class also holds size helpers for laying out the scan
 * screen.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.dao.PurchaseDbManager;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookListener;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.async.UserWorker;
import com.bravano.vvportal.record.ReadRecordCache;
import com.zjupress.aHsBsV1.R;

import java.io.Serializable;
import java.sql.SQLException;

public class QrHelper {

    public static int scaleHeight(int height) {
        Resources res = MyApplication.instance.getResources();
        int minHeight = res.getDimensionPixelSize(R.dimen.scan_h);
        int bottomViewHeight = res.getDimensionPixelSize(R.dimen.scan_bot_h);
        int scanHintHeight = res.getDimensionPixelSize(R.dimen.scan_hint_margin);
        int titleBarHeight = res.getDimensionPixelSize(R.dimen.title_bar_height);
        // When the height is below the room needed for the scan box, bottom bar, three hint
        // margins and title bar, it is scaled instead. A 1000 px height gives 500 on a pad and 380
        // elsewhere; otherwise the fixed scan height is returned.
        if (height < minHeight + bottomViewHeight + scanHintHeight * 3 + titleBarHeight) {
            return (int) (height * (res.getBoolean(R.bool.isPad) ? 0.5F : 0.38F));
        }
        return minHeight;
    }

    public static int centerOffset(int screenDimension, int viewDimension) {
        // A 1080-wide screen and a 600-wide view give 240.
        return (screenDimension - viewDimension) / 2;
    }

    public static int centerOffsetWithMargin(int screenDimension, int viewDimension, int startMargin, int endMargin) {
        // Margins are removed before halving and the end margin is added back: with start 40 and
        // end 20, (1080 - 600 - 40 - 20) / 2 + 20 = 230.
        return (screenDimension - viewDimension - startMargin - endMargin) / 2 + endMargin;
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static BookListener parseQrUrl(String url, int fromType) {
        BookListener entity = null;
        String tempScheme = "//";
        String[] schemes = url.split(tempScheme);
        if (schemes.length == 2) {
            entity = new BookListener(fromType);
            String splitSchemes = schemes[1];
            String[] schemeArray = splitSchemes.split("\\?");
            for (String oneScheme : schemeArray) {
                parseQrParam(entity, oneScheme);
            }
        }
        return entity;
    }

    private static String getQueryValue(String value) {
        // Returns everything after the first "=", so "code=a=b" gives "a=b".
        return value.substring(value.indexOf("=") + 1);
    }

    public static void handleQrResult(BookListener entity) throws SQLException {
        // With no code or no logged-in user, the purchase check is skipped and the entity is
        // queued with needDownload false.
        if (TextUtils.isEmpty(entity.code) || MyApplication.instance.user == null) {
            executeQr(entity, false);
        } else {
            // Paid series book ids are looked up only for item type 1; other types pass an empty
            // string.
            String seriesPayedInfo = entity.itemType == 1 ? PurchaseDbManager.getInstance().getPayedSeriesBookIds() : "";
            entity.purchaseStatus = PurchaseDbManager.getInstance().checkPurchaseStatus(entity.userId, entity.itemId, entity.itemType, seriesPayedInfo);
            // Only purchase status 1 goes to online activation; every other status is queued as in
            // the no-code case.
            if (entity.purchaseStatus != 1) {
                executeQr(entity, false);
            } else {
                UserWorker.activateOnline(entity.code, MyApplication.instance.user.id, entity.itemId, entity.itemType, entity.companyId, entity.companyIdentifier, entity.itemIdentifier, entity);
            }
        }
    }

    public static void sendQrFailure(BookListener entity, int operation) {
        Intent data = new Intent("qr_worker_fail");
        // Every failure sent from this class and from QrDispatchTask passes a null entity and
        // operation 0.
        data.putExtra("bundle_key_qr_entity", entity);
        data.putExtra("bundle_key_qr_data", operation);
        BroadcastHelper.sendBroadcast(data);
    }

    private static void sendQrSuccess(BookListener entity, Serializable curAccessory) {
        Intent data = new Intent("qr_worker_success");
        data.putExtra("bundle_key_qr_entity", entity);
        data.putExtra("bundle_key_qr_data", curAccessory);
        BroadcastHelper.sendBroadcast(data);
    }

    private static void parseQrParam(BookListener entity, String oneScheme) {
        // A value that fails to parse is logged and its field keeps its prior value; each piece is
        // parsed in its own call, so later pieces are still read.
        try {
            if (oneScheme.startsWith("itemid=")) {
                entity.itemId = Integer.parseInt(getQueryValue(oneScheme));
            } else if (oneScheme.startsWith("itemtype=")) {
                int type = Integer.parseInt(getQueryValue(oneScheme));
                entity.itemType = normalizeItemType(type);
            } else if (oneScheme.startsWith("itemidentifier=")) {
                entity.itemIdentifier = getQueryValue(oneScheme);
            } else if (oneScheme.startsWith("compyid=")) {
                entity.companyId = (Integer.parseInt(getQueryValue(oneScheme)));
            } else if (oneScheme.startsWith("compyidentifier=")) {
                entity.companyIdentifier = getQueryValue(oneScheme);
            } else if (oneScheme.startsWith("opentype=")) {
                entity.openType = (Integer.parseInt(getQueryValue(oneScheme)));
            } else if (oneScheme.startsWith("code=")) {
                entity.code = getQueryValue(oneScheme);
            } else if (oneScheme.startsWith("lessonid=")) {
                entity.lessonId = Integer.parseInt(getQueryValue(oneScheme));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static void executeQr(BookListener entity, boolean needDownload) {
        // needDownload is stored as activated, which processQrResult reads to decide whether a
        // purchase is saved. Open types 3 and 4 turn retryOnFail off, so QrDispatchTask processes
        // them whatever checkAndLoad returns.
        entity.activated = needDownload;
        boolean checkNet = !(entity.openType == 4 || entity.openType == 3);
        MyApplication.instance.executor.execute(new QrDispatchTask(entity, checkNet));
    }

    private static int normalizeItemType(int type) {
        // Item types 6, 7 and 8 are all stored as 1; any other value passes through.
        if (type == 7 || type == 6 || type == 8) {
            return 1;
        }
        return type;
    }

    static void handleOffline() {
        // When online, nothing is broadcast and the entity goes no further.
        if (!ApiClient.isNetworkConnected()) {
            sendQrFailure(null, 0);
        }
    }

    public static void processQrResult(BookListener entity) {
        try {
            // The book is loaded only for open type 1. For other types a null book is sent with
            // success, and a non-series purchase uses type -1 with an empty name and identifier.
            BookItem book = entity.openType == 1 ? BookDao.getInstance().loadBookById(entity.itemId) : null;
            if (entity.activated) {
                String identifier;
                String name;
                int contentType;
                if (entity.itemType == 2) {
                    // A series purchase uses content type -1, an empty name and identifier, and
                    // the series timestamp, or 0 when the series is not found.
                    Series series = BookDao.getInstance().loadSeries(entity.itemId, 2, false, "", false, 0);
                    long seriesTime = series != null ? series.timestamp : 0L;
                    name = "";
                    identifier = "";
                    contentType = -1;
                    PurchaseDbManager.getInstance().savePurchaseFromOrder(entity, contentType, identifier, name, seriesTime);
                } else {
                    contentType = book != null ? book.type : -1;
                    name = book != null ? book.name : "";
                    identifier = book != null ? book.identifier : "";
                    long time;
                    if (book != null) {
                        // The book is loaded a second time to read its timestamp.
                        book = BookDao.getInstance().loadBookById(entity.itemId);
                        time = book.timestamp;
                    } else {
                        time = 0L;
                    }
                    PurchaseDbManager.getInstance().savePurchaseFromOrder(entity, contentType, identifier, name, time);
                }
                // The read-record cache for the entity's user is refreshed only after a purchase
                // has been saved.
                ReadRecordCache.refresh(entity.userId);
            }
            sendQrSuccess(entity, book);
        } catch (SQLException e) {
            ErrorLogger.log(e);
            sendQrFailure(null, 0);
        }
    }


}
