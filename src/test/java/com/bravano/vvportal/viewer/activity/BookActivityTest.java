package com.bravano.vvportal.viewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
/**
 * The PDF reader opened as the loading chain opens it (the shelf, the loading screen, its intent).
 */
public class BookActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        ViewerTestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the book as the loading chain opens it and returns its reader once the page number shows. */
    public static ActivityController<BookActivity> openReader(int bookId) throws Exception {
        ActivityController<ViewerLoadingActivity> loading = ViewerTestSupport.openFromShelf(bookId);
        Intent[] reader = new Intent[1];
        ViewerTestSupport.runUntil(() -> (reader[0] = shadowOf(loading.get()).getNextStartedActivity()) != null && loading.get().isFinishing());
        loading.pause().stop().destroy();
        ActivityController<BookActivity> book = Robolectric.buildActivity(BookActivity.class, reader[0]).setup();
        ViewerTestSupport.runUntil(() -> pageText(book.get()).length() > 0);
        return book;
    }

    public static int lastPage(int bookId) {
        try {
            return BookDao.getInstance().loadBook(bookId, true, 1, "", false, true).lastPage;
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    public static String pageText(BookActivity activity) {
        TextView page = (TextView) activity.findViewById(R.id.pageNumber);
        return page == null ? "" : page.getText().toString();
    }

    /** Taps a toolbar button as a reader does: after the toolbar's double-tap guard has passed. */
    public static void tap(android.app.Activity reader, int id) throws InterruptedException {
        Thread.sleep(com.bravano.vvportal.MyApplication.instance.clickInterval + 20);
        reader.findViewById(id).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void turnsForwardAndBackAndReopensAtTheLastPage() throws Exception {
        ActivityController<BookActivity> book = openReader(ViewerTestSupport.BOUGHT_PDF);
        BookActivity reader = book.get();
        assertEquals("1/5", pageText(reader));
        reader.nextPage();
        ViewerTestSupport.runUntil(() -> pageText(reader).equals("2/5"));
        reader.nextPage();
        ViewerTestSupport.runUntil(() -> pageText(reader).equals("3/5"));
        reader.previousPage();
        ViewerTestSupport.runUntil(() -> pageText(reader).equals("2/5"));
        // the page shown is saved as the reading position
        ViewerTestSupport.runUntil(() -> lastPage(ViewerTestSupport.BOUGHT_PDF) == 2);
        book.pause().stop().destroy();

        BookActivity again = openReader(ViewerTestSupport.BOUGHT_PDF).get();
        assertEquals("2/5", pageText(again));
    }
}
