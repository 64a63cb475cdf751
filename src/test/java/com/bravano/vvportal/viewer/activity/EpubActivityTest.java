package com.bravano.vvportal.viewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.network.ApiResponseParser;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.epub.engine.EpubPagerHolder;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;
import com.zjupress.aHsBsV1.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.ApiServer;

/**
 * The EPUB book of the server's data (book 130: three sections, a table of contents, a link into
 * section 3 and a picture in section 2), bought by the test member, opened from the shelf through
 * the loading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubActivityTest {
    static final int EPUB = 130;

    private ApiServer server;
    private ActivityController<EpubActivity> reader;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        ViewerTestSupport.signIn();
        JSONArray books = new JSONArray(new String(Files.readAllBytes(new File(TestServer.dataDir(), "books.json").toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getInt("book_id") == EPUB) {
                BookDao.getInstance().saveBook(ApiResponseParser.parseBook(books.getJSONObject(i)));
            }
        }
    }

    @After
    public void tearDown() {
        if (reader != null) close();
        server.stop();
    }

    /** Opens the book from the shelf and waits until its pages are laid out and counted. */
    private EpubActivity open() throws Exception {
        ActivityController<ViewerLoadingActivity> loading = ViewerTestSupport.openFromShelf(EPUB);
        Intent[] started = new Intent[1];
        ViewerTestSupport.runUntil(() -> (started[0] = shadowOf(loading.get()).getNextStartedActivity()) != null);
        assertEquals(EpubActivity.class.getName(), started[0].getComponent().getClassName());
        loading.pause().stop().destroy();
        reader = Robolectric.buildActivity(EpubActivity.class, started[0]).setup();
        EpubActivity a = reader.get();
        ViewerTestSupport.runUntil(() -> a.opened && a.isDataReady());
        return a;
    }

    private void close() {
        EpubActivity a = reader.get();
        a.exitViewer();
        reader.pause().stop().destroy();
        reader = null;
    }

    private static EpubChapter shown(EpubActivity a) {
        return a.bookData.getRangeOfPage(a.bookData.getPageNumber(a.bookData.getScaledRange(a.bookState.readSection, a.bookState.readProgressInSection)));
    }

    /** Turns to the next page by a tap on the right edge's listener, as the gesture view does. */
    private static void next(EpubActivity a) throws Exception {
        int page = a.currentPage;
        new EpubTurnListener(a).onNextPage();
        ViewerTestSupport.runUntil(() -> a.currentPage != page || a.bookState.readSection > 1);
    }

    @Test
    public void opensAndTurnsPagesAcrossASectionBoundary() throws Exception {
        EpubActivity a = open();
        assertEquals(3, a.bookState.totalSection);
        assertEquals(1, a.bookState.readSection);
        int pagesOfSection1 = a.bookData.getSectionRange(1).endPage;
        assertTrue(pagesOfSection1 > 1);
        for (int i = 1; i < pagesOfSection1; i++) {
            next(a);
        }
        assertEquals(1, a.bookState.readSection);
        assertEquals(pagesOfSection1, shown(a).startPage);
        next(a);
        ViewerTestSupport.runUntil(() -> a.bookState.readSection == 2);
        assertEquals(1, shown(a).startPage);
        new EpubTurnListener(a).onPreviousPage();
        ViewerTestSupport.runUntil(() -> a.bookState.readSection == 1);
        assertEquals(pagesOfSection1, shown(a).startPage);
    }
}
