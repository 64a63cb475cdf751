/*
 * Static entry points that hand bookshelf work to the application-wide executor and report results
 * as broadcast intents or through a Callback. The enqueue and post methods each wrap their
 * arguments in a task object and return at once, so callers never block on the work.
 * broadcastSuccess and broadcastFailure build intents under the actions "bs_success" and
 * "bs_fail", and both use "key_worker_flag" for the operation type. isItemEnabled and
 * isRecordEnabled apply the same charge-type rule, one to a BookItem and one to a ShelfItem, and
 * read the current user from MyApplication.instance.
 */
package com.bravano.vvportal.async;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ShelfItem;

import java.io.Serializable;
import java.util.HashMap;

public class BookshelfWorker {

    /**
     * The task receives its arguments in a different order from this method's parameters: itemId,
     * category, catIndex, then operationType.
     */
    public static void enqueueBookOperation(int operationType, int itemType, int category, int catIndex, int itemId) {
        MyApplication.instance.executor.execute(new CacheQueryTask(itemId, category, catIndex, operationType));
    }

    public static void enqueueBookLoad(int intentionType, int itemType, String url) {
        MyApplication.instance.executor.execute(new CheckDownloadTask(url, itemType, intentionType));
    }

    /**
     * With no logged-in user, no fetch is queued and the callback fires straight away, so the
     * caller still gets onFinished.
     */
    public static void loadShelfData(String wmUrl, Callback callback) {
        if (MyApplication.instance.user != null) {
            int userId = MyApplication.instance.user.id;
            MyApplication.instance.executor.execute(new FetchTask(wmUrl, userId, callback));
        } else {
            notifyCallback(callback);
        }
    }

    public static void postShelfRequest(String url, Callback callback, String boundary,
            HashMap params) {
        MyApplication.instance.executor.execute(new LoadCallbackTask(url, params, callback, boundary));
    }

    /**
     * Worked cases: chargeType 3 is enabled only when flag is 2. chargeType 2 is disabled only
     * when flag is not 2 and there is either no user or a user of type 2. Every other chargeType
     * is enabled. For example, chargeType 2 with flag 0 and a user of type 1 gives true.
     */
    public static boolean isItemEnabled(BookItem item) {
        boolean enabled;
        if (item.chargeType == 3) {
            enabled = item.flag == 2;
        } else if (item.chargeType == 2) {
            if (item.flag != 2 && (MyApplication.instance.user == null || MyApplication.instance.user.type == 2)) {
                enabled = false;
            } else {
                enabled = true;
            }
        } else {
            enabled = true;
        }
        return enabled;
    }

    public static boolean isRecordEnabled(ShelfItem item) {
        // Only records of type 1 are read as a BookItem to get chargeType. Any other record type
        // is treated as chargeType 3, so it is enabled only when its item flag is 2.
        int bookType = item.type == 1 ? ((BookItem) item.item).chargeType : 3;
        boolean enabled;
        if (bookType == 3) {
            enabled = item.item.flag == 2;
        } else if (bookType == 2) {
            // Gives the same outcome as the chargeType 2 branch of isItemEnabled, written as the
            // positive case: flag 2, or a logged-in user whose type is not 2.
            if (item.item.flag == 2 || MyApplication.instance.user != null && MyApplication.instance.user.type != 2) {
                enabled = true;
            } else {
                enabled = false;
            }
        } else {
            enabled = true;
        }
        return enabled;
    }

    /**
     * The failure intent puts the operation type under the same "key_worker_flag" key as the
     * success intent, so a receiver can match either result to the operation that started it.
     */
    static void broadcastFailure(int errorCode, int operationType) {
        Intent i = new Intent("bs_fail");
        i.putExtra("key_worker_error_code", errorCode);
        i.putExtra("key_worker_flag", operationType);
        BroadcastHelper.sendBroadcast(i);
    }

    static void broadcastSuccess(int operationType, Object response, int itemId, int type) {
        Intent i = new Intent("bs_success");
        i.putExtra("key_worker_flag", operationType);
        // A non-null response that does not implement Serializable throws ClassCastException here,
        // before any broadcast is sent.
        i.putExtra("key_worker_data", (Serializable) response);
        i.putExtra("key_bookshelf_item_id", itemId);
        i.putExtra("key_bookshelf_type", type);
        BroadcastHelper.sendBroadcast(i);
    }

    static void enqueuePost(int operationType, String url, HashMap<String, Object> formParams) {
        MyApplication.instance.executor.execute(new WriteCacheTask(url, formParams, operationType));
    }

    /**
     * A null callback is accepted and ignored.
     */
    static void notifyCallback(Callback callback) {
        if(callback != null) callback.onFinished();
    }

}
