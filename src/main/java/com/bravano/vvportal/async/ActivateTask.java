/*
 * Background job that checks an activation response and reports the outcome. It parses the status
 * code and may add the book to the shelf. It then reports through the supplied BookListener via
 * QrHelper, or through UserWorker's activate broadcasts when no listener was given. Exceptions are
 * logged and reported as code 0.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookListener;
import com.bravano.vvportal.network.ApiResponseParser;
import com.bravano.vvportal.prefs.QrHelper;

/** 执行激活码激活操作 */
final class ActivateTask implements Runnable {
    final String key;
    final int categoryId;
    final int bookId;
    final int pageId;
    final int index;
    final String name;
    final String remark;
    final BookListener callback;

    ActivateTask(String key, int categoryId, int bookId, int pageId, int index,
                 String name, String remark, BookListener callback) {
        this.key = key;
        this.categoryId = categoryId;
        this.bookId = bookId;
        this.pageId = pageId;
        this.index = index;
        this.name = name;
        this.remark = remark;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            int code = ApiResponseParser.checkStatusOnly(key);
            if (code == 1) {
                // A -1 in any of the three ids means there is no book to shelve, so activation
                // still succeeds but nothing is added.
                if (categoryId != -1 && bookId != -1 && pageId != -1) {
                    // Only user types 3 and 5 get the book added, and the add call gets a null
                    // listener, so its own result is not reported here.
                    if (MyApplication.instance.user.type == 3
                            || MyApplication.instance.user.type == 5) {
                        BookShelfTasks.addBookAsync(categoryId, bookId, pageId, index,
                                name, remark, null);
                    }
                }
                // A null callback selects the broadcast route; otherwise only the caller's
                // listener hears the result.
                if (callback == null) {
                    UserWorker.broadcastActivateSuccess();
                } else {
                    QrHelper.executeQr(callback, true);
                }
            } else {
                if (callback == null) {
                    UserWorker.broadcastActivateFail(code);
                } else {
                    QrHelper.sendQrFailure(callback, code);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (callback == null) {
                UserWorker.broadcastActivateFail(0);
            } else {
                QrHelper.sendQrFailure(callback, 0);
            }
        }
    }
}
