/*
 * Tests BookDao and ShelfDao on the app's database. A saved book is put on member 1001's shelf,
 * listed through loadShelfAndRecords and deleted again. A second test loads a book while no member
 * is logged in.
 */
package com.bravano.vvportal.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ShelfItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShelfDaoTest {

    /**
     * loadShelfAndRecords returns a map, and its "shelf" entry is cast unchecked to the list of
     * shelf items.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<ShelfItem> shelf(int memberId) throws Exception {
        return (ArrayList<ShelfItem>) ShelfDao.getInstance().loadShelfAndRecords(memberId).get("shelf");
    }

    @Test
    public void bookIsAddedToAndRemovedFromTheShelf() throws Exception {
        // The shelf calls below name member 1001 explicitly; the application's user is set to the
        // same member.
        MyApplication.instance.user = new BookInfo(1001, 1, 1, 0L, 0d, "m1001", "tok", "Reader One",
                "13800000001", "13800000001", "", "", 11, 1, 0L);
        BookDao.getInstance().saveBook(new BookItem(101, "b101", 1, "ebookhub", "First Book", "An Author",
                "A Press", 1, "", 0d, 0d, "", 12, 1, 1, 0, 0, 1L, 0L, 0L, 0d, 0, 0, 0f, 0L, 1));

        // A second add of the same member, book and type gives -1, and the shelf still lists one
        // item.
        assertTrue(BookDao.getInstance().addToShelf(1001, 101, 1) != -1);
        assertEquals(-1, BookDao.getInstance().addToShelf(1001, 101, 1));
        ArrayList<ShelfItem> items = shelf(1001);
        assertEquals(1, items.size());
        assertEquals(101, items.get(0).item.id);
        assertEquals("First Book", items.get(0).item.name);

        // 1 here, for the one book removed; the shelf is then empty.
        assertEquals(1, ShelfDao.getInstance().deleteShelfBook(1001, 101, 1));
        assertTrue(shelf(1001).isEmpty());
    }

    @Test
    public void aBookLoadsWithoutAMember() throws Exception {
        // No member is logged in, so loadBook runs without one.
        MyApplication.instance.user = null;
        BookDao.getInstance().saveBook(new BookItem(102, "b102", 1, "ebookhub", "Epub Book", "An Author",
                "A Press", 1, "", 0d, 0d, "", 12, 1, 1, 0, 0, 1L, 0L, 0L, 0d, 0, 1, 0f, 0L, 1));

        // as the viewer's open and state loads ask for it
        assertEquals(102, BookDao.getInstance().loadBook(102, true, 1, "", false, true).id);
    }
}
