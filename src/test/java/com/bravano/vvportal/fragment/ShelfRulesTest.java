/*
 * Runs local checks, without a server, of two rules the shelf rows depend on. RecordDateComparator
 * must put the newest ShelfItem first even a month apart. A shelved series' addBookCount must
 * count only ids that are truly new, compared as whole ids. Each series test sets member 1004,
 * shelves a series as type 2 and inserts its stored series row with a comma-separated book id
 * list. It then supplies a longer list, through ApiResponseParser.updateSeriesBooks or
 * BookDao.saveSeriesList, and reads the shelf back through ShelfDao.loadShelfAndRecords.
 */
package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.dao.ShelfDao;
import com.bravano.vvportal.database2.AppDatabase;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.network.ApiResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/** The rules the shelf's rows rest on: their order and the new-book count of a shelved series. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest {

    @Test
    public void newestFirstAlsoAcrossMonths() {
        long now = System.currentTimeMillis();
        // 31L keeps the product in long: 31 * 24 * 3600 * 1000 = 2,678,400,000, which is above
        // Integer.MAX_VALUE and would overflow as int.
        ShelfItem monthOld = new ShelfItem(1, now - 31L * 24 * 3600 * 1000, 0, new BookItem(), false);
        ShelfItem recent = new ShelfItem(1, now, 0, new BookItem(), false);
        ArrayList<ShelfItem> rows = new ArrayList<>(Arrays.asList(monthOld, recent));
        // The rows start oldest first, so recent ends up first only if the comparator orders by
        // descending date.
        Collections.sort(rows, new RecordDateComparator(null));
        assertSame(recent, rows.get(0));
    }

    @Test
    public void newBooksOfShelvedSeriesAreCountedByWholeId() throws Exception {
        MyApplication.instance.user = new BookInfo(1004, 1, 0, 0, 0, "m1004", "", "", "", "", "", "", 0, 1, 0);
        BookDao.getInstance().addToShelf(1004, 201, 2);
        ContentValues series = new ContentValues();
        series.put("series_id", 201);
        series.put("series_identifier", "s201");
        series.put("series_book_id", "12,5");
        AppDatabase.getInstance().insert("series", null, series);

        HashMap<Integer, String[]> shelved = new HashMap<>();
        // The key is the series id, and the values repeat the stored row's series_book_id and
        // series_identifier.
        shelved.put(201, new String[]{"12,5", "s201"});
        // getBookIdBySeries: the series now holds 12, 5 and 2
        ApiResponseParser.updateSeriesBooks("{\"status\":1,\"time\":1700000000,\"result\":[{\"series_id\":201,"
                + "\"thumbnail\":\"\",\"book_ids\":[\"12\",\"5\",\"2\"]}]}", shelved);

        ArrayList rows = (ArrayList) ShelfDao.getInstance().loadShelfAndRecords(1004).get("shelf");
        Series shown = (Series) ((ShelfItem) rows.get(0)).item;
        // Going from 12,5 to 12,5,2 adds exactly one id. Since "2" is also a substring of "12", a
        // count of 1 shows the ids are compared whole. bookIdStr must also take the new list.
        assertEquals(1, shown.addBookCount);
        assertEquals("12,5,2", shown.bookIdStr);
    }

    @Test
    public void aSavedSeriesListCountsANewBookWhoseIdIsPartOfAStoredId() throws Exception {
        MyApplication.instance.user = new BookInfo(1004, 1, 0, 0, 0, "m1004", "", "", "", "", "", "", 0, 1, 0);
        BookDao.getInstance().addToShelf(1004, 202, 2);
        ContentValues row = new ContentValues();
        row.put("series_id", 202);
        row.put("series_identifier", "s202");
        row.put("series_book_id", "12,34");
        AppDatabase.getInstance().insert("series", null, row);

        // Here the new id 3 is a digit of the stored 34, and saveSeriesList must still count it as
        // one new book.
        Series incoming = new Series();
        incoming.id = 202;
        incoming.name = "s202";
        incoming.bookIdStr = "12,34,3";
        BookDao.getInstance().saveSeriesList(new ArrayList<>(Collections.singletonList(incoming)));

        ArrayList rows = (ArrayList) ShelfDao.getInstance().loadShelfAndRecords(1004).get("shelf");
        assertEquals(1, ((Series) ((ShelfItem) rows.get(0)).item).addBookCount);
    }
}
