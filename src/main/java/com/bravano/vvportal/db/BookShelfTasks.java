/*
 * Static entry points for shelf, read record and member storage work. Most methods wrap their
 * arguments in a task class from this package and hand it to MyApplication.instance.executor,
 * returning before the work runs. updateBookStatus, deleteShelfBookAsync and addBook run on the
 * caller's thread instead. InsertRecordTask also calls addBook from the executor, so the queued
 * add and the direct add follow one path. Failures are logged rather than thrown; callers learn of
 * them only through return values.
 */
package com.bravano.vvportal.db;

import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.async.DetailLoader;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.BookListener;
import com.bravano.vvportal.model.ShelfItem;

import java.sql.SQLException;
import java.util.ArrayList;

public class BookShelfTasks {

    // Builds " key = id1 or key = id2 ..." from a comma separated id list, without the trailing "or"
    public static StringBuilder spliceWhereBooks(String ids, String key) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            String[] iv = ids.split(",");
            if (!TextUtils.isEmpty(ids)) {
                for (String id : iv) {
                    sb.append(" ").append(key).append(" = ").append(id).append(" or");
                }
                // Trace for ids "3,5" and key "id": the loop builds " id = 3 or id = 5 or", and
                // the two deletions drop "r" then "o", leaving " id = 3 or id = 5 " with a
                // trailing space. Null or empty ids give an empty builder, and ids are appended
                // exactly as given.
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb;
    }

    public static void clearAllData() {
        MyApplication.instance.executor.execute(new ClearAllTask());
    }

    public static void deleteBook(int id) {
        MyApplication.instance.executor.execute(new DeleteBookTask(id));
    }

    /**
     * Runs synchronously on the caller's thread, logging any exception.
     */
    public static void updateBookStatus(int id, int status) {
        try {
            BookDao.getInstance().saveReadRecord(id, status);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static void addBookAsync(int member_id, int book_id, int type, int size, String name, String img, BookListener bookListener) {
        MyApplication.instance.executor.execute(new InsertRecordTask(member_id, book_id, type, size, name, img, bookListener));
    }

    public static void saveBookAsync(BookInfo bookInfo) {
        MyApplication.instance.executor.execute(new SaveBookTask(bookInfo));
    }

    public static void saveShelfItem(ShelfItem shelfItem) {
        MyApplication.instance.executor.execute(new SaveShelfIdsTask(shelfItem));
    }

    public static void deleteBookByKey(String key) {
        MyApplication.instance.executor.execute(new DeleteByKeyTask(key));
    }

    /**
     * A null or empty list schedules nothing.
     */
    public static void deleteListAsync(ArrayList bookList) {
        if (bookList != null && !bookList.isEmpty()) {
            MyApplication.instance.executor.execute(new DeleteListTask(bookList));
        }
    }

    /**
     * Runs on the caller's thread. Type 1 calls updateCategoryOpenCount and returns true unless
     * that throws SQLException. Type 2 and every other type return false without touching the
     * database.
     */
    public static boolean deleteShelfBookAsync(int id, int type, int member_id) {

        boolean ret = false;

        if (type == 1) {
            try {
                BookDao.getInstance().updateCategoryOpenCount(id, member_id);
                ret = true;
            } catch (SQLException e) {
                ErrorLogger.log(e);
            }
        } else if (type == 2) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns the value from addToShelf, or -1 when it throws SQLException.
     * DetailLoader.checkAndLoad runs only when that value is not -1, so a failed insert loads no
     * details.
     */
    public static long addBook(int member_id, int book_id, int type, int size, String name, String img, BookListener bookListener) {
        long res = -1;
        try {
            res = BookDao.getInstance().addToShelf(member_id, book_id, type);
            if (res != -1) {
                DetailLoader.checkAndLoad(book_id, type, size, name, img, bookListener);
            }
        } catch (SQLException e) {
            ErrorLogger.log(e);
        }
        return res;
    }

    public static void clearShelf() {
        MyApplication.instance.executor.execute(new ClearShelfTask());
    }

    public static void setActiveBook(int pos) {
        MyApplication.instance.executor.execute(new SetActiveBookTask(pos));
    }

    public static void updateProgress(int id, int pageNo) {
        MyApplication.instance.executor.execute(new UpdateProgressTask(id, pageNo));
    }

    public static void insertShelfAsync(int memberId, int id, int type) {
        MyApplication.instance.executor.execute(new InsertShelfTask(memberId, id, type));
    }

    public static void updateMemberDetailsAsync(BookInfo bookInfo) {
        MyApplication.instance.executor.execute(new UpdateBookTask(bookInfo));
    }

    public static void batchDelete(ArrayList idList) {
        MyApplication.instance.executor.execute(new BatchDeleteTask(idList));
    }

    public static void updateMemberBasicInfoAsync(BookInfo bookInfo) {
        MyApplication.instance.executor.execute(new RemoveBookTask(bookInfo));
    }
}
