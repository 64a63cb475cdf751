/*
 * Drives the loading screen that sits between the shelf and the PDF reader, under Robolectric,
 * against a stub API server that is started with a member signed in before each test and stopped
 * after it. Each test opens a book from the shelf through ViewerTestSupport and pumps the main
 * looper until the loading activity starts the next activity. It then reads the BookInfo passed
 * under "KEY_PDF_STATE_DATA". The checks cover the progress text shown on the way, that the reader
 * opens once, how many pages an unbought book may read and download, and which page a saved read
 * record reopens at.
 */
package com.bravano.vvportal.viewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.viewer.pdf.cache.PageMath;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashSet;
import java.util.Set;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ViewerLoadingActivityTest {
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

    @Test
    public void boughtPdfDownloadsWithProgressAndOpensTheReader() throws Exception {
        ViewerLoadingActivity loading = ViewerTestSupport.openFromShelf(ViewerTestSupport.BOUGHT_PDF).get();
        TextView progress = (TextView) loading.findViewById(R.id.tv_progress);
        // A LinkedHashSet keeps each distinct progress text once, in the order first seen, so the
        // failure message of the step-progress assertion lists them as they appeared.
        Set<String> shown = new LinkedHashSet<>();
        // A one-element array lets the polling lambda hand back the started intent, since a local
        // captured by a lambda must be effectively final.
        Intent[] reader = new Intent[1];
        // Each polling pass records the progress text before checking for a started activity, so
        // the text present on the pass that finds the reader is captured too.
        ViewerTestSupport.runUntil(() -> {
            shown.add(progress.getText().toString());
            return (reader[0] = shadowOf(loading).getNextStartedActivity()) != null;
        });
        assertEquals("com.bravano.vvportal.viewer.activity.BookActivity", reader[0].getComponent().getClassName());
        // a later notice that the first pages are in does not open the reader a second time
        BroadcastHelper.sendStopLoadOpenBookSecond();
        // idleFor advances the looper clock by a second so delayed messages run. The sleep gives
        // work on other threads time to post back, and the last idle runs whatever it posted
        // before the check for a second start.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(loading).getNextStartedActivity());
        // At least one value other than 0% and 100% must have been seen, so progress moved in
        // steps rather than jumping straight to the end.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> !s.equals("0%") && !s.equals("100%")));
        assertEquals("100%", progress.getText().toString());
        BookInfo state = (BookInfo) reader[0].getSerializableExtra("KEY_PDF_STATE_DATA");
        assertEquals(5, state.pageCount);
        assertEquals(5, state.readablePageCount);
        assertTrue(state.purchased);
    }

    /**
     * Opens the book, waits until the reader is started and the loading activity is finishing,
     * then takes that activity through pause, stop and destroy. A second call in the same test
     * therefore starts from a fresh loading screen.
     */
    private BookInfo openedState(int bookId) throws Exception {
        ActivityController<ViewerLoadingActivity> loading = ViewerTestSupport.openFromShelf(bookId);
        Intent[] reader = new Intent[1];
        ViewerTestSupport.runUntil(() -> (reader[0] = shadowOf(loading.get()).getNextStartedActivity()) != null && loading.get().isFinishing());
        loading.pause().stop().destroy();
        return (BookInfo) reader[0].getSerializableExtra("KEY_PDF_STATE_DATA");
    }

    @Test
    public void unboughtPdfStopsAtItsTrialPages() throws Exception {
        BookInfo state = openedState(ViewerTestSupport.UNBOUGHT_PDF);
        assertTrue(state.isTrial);
        assertEquals(5, state.pageCount);
        assertEquals(2, state.readablePageCount);
        // only the trial pages come down and are rendered
        ViewerTestSupport.runUntil(() -> !DownloadQueueManager.getInstance().isWorkerAlive());
        assertTrue(PageMath.isReady(ViewerTestSupport.UNBOUGHT_PDF, 2));
        assertFalse(PageMath.isReady(ViewerTestSupport.UNBOUGHT_PDF, 3));
    }

    @Test
    public void reopensAtTheLastPageReadWithinTheReadablePages() throws Exception {
        // Page 4 is saved as the last page read for both books before either is opened.
        BookDao.getInstance().saveReadRecord(ViewerTestSupport.BOUGHT_PDF, 4);
        BookDao.getInstance().saveReadRecord(ViewerTestSupport.UNBOUGHT_PDF, 4);
        // All 5 pages of the bought book are readable, so page 4 is kept.
        assertEquals(4, openedState(ViewerTestSupport.BOUGHT_PDF).currentPage);
        // page 4 lies beyond the 2-page trial: the trial opens at page 1
        assertEquals(1, openedState(ViewerTestSupport.UNBOUGHT_PDF).currentPage);
    }
}
