/*
 * Exercises the EPUB reader end to end in Robolectric. setUp starts the test server, signs the
 * member in and stores book 130's row. Each test opens the book through the shelf and the loading
 * screen, then drives the reader with turn-listener calls, toolbar clicks, menu-dialog rows and
 * touch hit tests. open waits until the reader has opened and its layout data is ready; close
 * exits the viewer and destroys the activity, and tearDown closes any reader still open. shown
 * maps the reading position, a section and the progress in it, back to the page range on screen,
 * which many assertions compare.
 */
package com.bravano.vvportal.viewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.database2.AppDatabase;
import com.bravano.vvportal.network.ApiResponseParser;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.epub.engine.EpubPagerHolder;
import com.bravano.vvportal.viewer.epub.menu.EpubMenuDialog;
import com.stsepub.ImageValue;
import com.stsepub.LinkValue;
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
import java.time.Duration;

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
    /**
     * Kept in a field so tearDown can close a reader that a failing test left open; null once
     * closed.
     */
    private ActivityController<EpubActivity> reader;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        ViewerTestSupport.signIn();
        // signIn stores only the two PDF rows, so the EPUB row is read from the same books.json
        // and saved through the same parser.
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
        // The intent is captured on the poll that returns it, because getNextStartedActivity hands
        // it out once.
        ViewerTestSupport.runUntil(() -> (started[0] = shadowOf(loading.get()).getNextStartedActivity()) != null);
        // Checks that the loading screen chose the EPUB reader before one is built from its
        // intent.
        assertEquals(EpubActivity.class.getName(), started[0].getComponent().getClassName());
        loading.pause().stop().destroy();
        reader = Robolectric.buildActivity(EpubActivity.class, started[0]).setup();
        EpubActivity a = reader.get();
        // Both flags must hold; the tests read pageCount, currentPage and the section ranges right
        // after this returns.
        ViewerTestSupport.runUntil(() -> a.opened && a.isDataReady());
        return a;
    }

    private void close() {
        EpubActivity a = reader.get();
        // The reader's own exit path runs first, then the controller drives pause, stop and
        // destroy. The field is cleared so tearDown does not close twice.
        a.exitViewer();
        reader.pause().stop().destroy();
        reader = null;
    }

    private static EpubChapter shown(EpubActivity a) {
        // The section and progress become a scaled range, then a page number, then the page range
        // that holds it. For example, section 2 at its start gives startPage 1.
        return a.bookData.getRangeOfPage(a.bookData.getPageNumber(a.bookData.getScaledRange(a.bookState.readSection, a.bookState.readProgressInSection)));
    }

    /**
     * Turns to the next page as a tap on the right edge does, once the pager holds a next page
     * (the window of laid-out sections grows as the reader moves).
     */
    private static void next(EpubActivity a) throws Exception {
        // The pager may not yet hold a next page while more sections are laid out, so this waits
        // instead of turning past the end.
        ViewerTestSupport.runUntil(() -> a.currentPage < a.pageCount - 1);
        // The page is remembered so the wait ends only when the pager really moves; a turn that
        // does nothing times out after 30 seconds.
        int page = a.currentPage;
        new EpubTurnListener(a).onNextPage();
        ViewerTestSupport.runUntil(() -> a.currentPage != page);
    }

    @Test
    public void opensAndTurnsPagesAcrossASectionBoundary() throws Exception {
        EpubActivity a = open();
        assertEquals(3, a.bookState.totalSection);
        assertEquals(1, a.bookState.readSection);
        // Pages are numbered from 1 within a section, so endPage is the section's page count. With
        // 4 pages, three turns reach the last one.
        int pagesOfSection1 = a.bookData.getSectionRange(1).endPage;
        assertTrue(pagesOfSection1 > 1);
        for (int i = 1; i < pagesOfSection1; i++) {
            next(a);
        }
        assertEquals(1, a.bookState.readSection);
        assertEquals(pagesOfSection1, shown(a).startPage);
        // One more turn crosses into section 2, whose first page is startPage 1; a previous turn
        // then returns to section 1's last page.
        next(a);
        ViewerTestSupport.runUntil(() -> a.bookState.readSection == 2);
        assertEquals(1, shown(a).startPage);
        new EpubTurnListener(a).onPreviousPage();
        ViewerTestSupport.runUntil(() -> a.bookState.readSection == 1);
        assertEquals(pagesOfSection1, shown(a).startPage);
    }

    /**
     * Opens the contents and bookmarks dialog from the toolbar, shows the tab and taps the row
     * of its list as a finger does.
     */
    private static void tapMenuRow(EpubActivity a, int tab, int list, int row) throws Exception {
        a.findViewById(R.id.btn_footer_menu).performClick();
        EpubMenuDialog[] d = new EpubMenuDialog[1];
        // The dialog is looked up by its fragment tag; its view exists only after the fragment is
        // created, so the wait needs both.
        ViewerTestSupport.runUntil(() -> (d[0] = (EpubMenuDialog) a.fragmentManager.findFragmentByTag("tag_frag_epub_menu")) != null && d[0].getView() != null);
        d[0].getView().findViewById(tab).performClick();
        RecyclerView[] rv = new RecyclerView[1];
        // Waits until the adapter holds more than row items, so binding that row stays in range.
        ViewerTestSupport.runUntil(() -> (rv[0] = (RecyclerView) d[0].getView().findViewById(list)) != null && rv[0].getAdapter() != null
                && rv[0].getAdapter().getItemCount() > row);
        // A view holder is created and bound by hand rather than found among laid-out children;
        // clicking its itemView runs the click handling the adapter bound for that row.
        RecyclerView.ViewHolder holder = rv[0].getAdapter().createViewHolder(rv[0], 0);
        rv[0].getAdapter().bindViewHolder(holder, row);
        holder.itemView.performClick();
        // The dialog going away marks the end of the row's handling.
        ViewerTestSupport.runUntil(() -> a.fragmentManager.findFragmentByTag("tag_frag_epub_menu") == null);
    }

    @Test
    public void jumpsByTheContents() throws Exception {
        EpubActivity a = open();
        // Three contents entries, so row 2 is the third one.
        assertEquals(3, a.bookState.epubMenuArray.size());
        tapMenuRow(a, R.id.btn_menu_menu, R.id.rv_menu_menu, 2);
        ViewerTestSupport.runUntil(() -> a.bookState.readSection == 3);
        assertEquals(1, shown(a).startPage);
        // the last section has no next one: the toolbar's next-section button stays there
        // (the toolbar drops a tap that comes within the click interval of the menu tap)
        Thread.sleep(com.bravano.vvportal.MyApplication.instance.clickInterval);
        // Previous section from section 3 lands on section 2.
        a.findViewById(R.id.btn_prev_section).performClick();
        ViewerTestSupport.runUntil(() -> a.bookState.readSection == 2);
    }

    @Test
    public void keepsABookmarkAfterReopeningAndJumpsToIt() throws Exception {
        EpubActivity a = open();
        next(a);
        next(a);
        // After two turns the third page of section 1 is shown; endPage gives the section's page
        // count for the percent check.
        int sectionPages = shown(a).endPage;
        assertEquals(3, shown(a).startPage);
        a.findViewById(R.id.btn_book_mark).performClick();
        // Waits until the bookmark reaches the database for this book and member.
        ViewerTestSupport.runUntil(() -> bookmarks().size() == 1);
        close();

        a = open();
        assertEquals(1, a.bookState.epubBookmarks.size());
        BookmarkItem mark = (BookmarkItem) a.bookState.epubBookmarks.get(0);
        assertEquals(1, mark.sectionNo);
        // the bookmark sits at the start of its page, as a part of 100000 of the section
        assertEquals((int) (2f / sectionPages * 100000), mark.percent);
        assertTrue(mark.text.length() > 0);
        // elsewhere in the book, the bookmark list brings the reader back to the page
        a.onItemSelected(3);
        // a is reassigned above, so r is the effectively final copy the lambdas capture.
        EpubActivity r = a;
        ViewerTestSupport.runUntil(() -> r.bookState.readSection == 3);
        tapMenuRow(a, R.id.btn_menu_bookmark, R.id.rv_menu_bookmark, 0);
        ViewerTestSupport.runUntil(() -> r.bookState.readSection == 1);
        assertEquals(3, shown(a).startPage);
    }

    private static java.util.ArrayList bookmarks() {
        try {
            // Returns the DAO's raw list; any exception becomes an AssertionError, so the runUntil
            // lambda can call this.
            return BookDownloadDao.getInstance().getEpubBookmarks(EPUB, ViewerTestSupport.MEMBER_ID);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aBiggerFontLaysTheBookOutOnMorePages() throws Exception {
        EpubActivity a = open();
        int before = a.bookData.getTotalPages();
        // The page count and font size are taken before the zoom to compare against.
        int fontSize = a.bookState.fontSize;
        a.findViewById(R.id.font_zoom_in).performClick();
        // The font size rises by 2 at once, for example 16 to 18, while the new layout finishes
        // later.
        assertEquals(fontSize + 2, a.bookState.fontSize);
        ViewerTestSupport.runUntil(() -> a.isDataReady() && a.bookData.getTotalPages() > before);
        // the seek bar follows the new page count
        SeekBar seek = (SeekBar) a.findViewById(R.id.progress_seek_bar);
        // The bar indexes pages from 0, so its max is the page count minus one: 12 pages give a
        // max of 11.
        assertEquals(a.bookData.getTotalPages() - 1, seek.getMax());
    }

    @Test
    public void reopensWhereItWasLeft() throws Exception {
        EpubActivity a = open();
        // Jumps to section 2, and the turn below moves to its second page.
        a.onItemSelected(2);
        ViewerTestSupport.runUntil(() -> a.bookState.readSection == 2);
        next(a);
        // the position is saved half a second after the page settles
        ViewerTestSupport.runUntil(() -> {
            try {
                Object[] record = BookDownloadDao.getInstance().getEpubReadRecord(EPUB, ViewerTestSupport.MEMBER_ID);
                // record[0] is the section and record[1] the progress in it; more than 0.1 means
                // the position is past the section's start, and the book row's lastPage must read
                // 2 as well.
                return (int) record[0] == 2 && (float) record[1] > 0.1f
                        && BookDao.getInstance().loadBook(EPUB, true, 1, "", false, true).lastPage == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        close();
        EpubActivity again = open();
        assertEquals(2, again.bookState.readSection);
        // Reopened, the reader starts on section 2's second page.
        assertEquals(2, shown(again).startPage);
    }

    @Test
    public void aLinkJumpsToItsChapterAndAPictureOpensFullScreen() throws Exception {
        EpubActivity a = open();
        // the link to the last chapter stands at the end of section 1
        int s1 = a.bookData.getSectionRange(1).endPage;
        EpubChapter last1 = new EpubChapter();
        // A range covering only the last page of section 1; the wait below shows the reader moving
        // there.
        last1.set(1, s1, s1);
        a.onCourseAdded(last1);
        // currentPage counts from 0 while getPageNumber counts from 1, hence the minus one.
        ViewerTestSupport.runUntil(() -> shown(a).startPage == s1 && a.currentPage == a.bookData.getPageNumber(last1) - 1);
        java.util.ArrayList links = new java.util.ArrayList();
        // Renders the current page, counted from 1, and collects its link areas and images into
        // the lists given.
        EpubPagerHolder.getInstance().renderPageWithLinks(a.currentPage + 1, links, new ImageValue());
        assertTrue(!links.isEmpty());
        LinkValue link = (LinkValue) links.get(0);
        assertEquals(3, link.m_nChapterNum);
        EpubTurnListener touch = new EpubTurnListener(a);
        // The hit test is polled at the link rectangle's centre until it succeeds; the next wait
        // checks that it jumps to section 3.
        ViewerTestSupport.runUntil(() -> touch.isLinkTouched(link.m_fLeft + link.m_fWidth / 2, link.m_fTop + link.m_fHeight / 2));
        ViewerTestSupport.runUntil(() -> a.bookState.readSection == 3);

        // section 2 holds the picture: tapping it shows it over the page
        a.onItemSelected(2);
        ViewerTestSupport.runUntil(() -> a.bookState.readSection == 2);
        ImageValue images = new ImageValue();
        // Turns through section 2 until a rendered page reports an image; next times out if the
        // pages run out first.
        while (true) {
            images.imglist.clear();
            EpubPagerHolder.getInstance().renderPageWithLinks(a.currentPage + 1, new java.util.ArrayList(), images);
            if (!images.imglist.isEmpty()) break;
            next(a);
        }
        ImageValue.EpubImage img = (ImageValue.EpubImage) images.imglist.get(0);
        // The picture is 60 by 40 pixels, and the full-screen view keeps that width.
        assertEquals(60, img.width);
        assertEquals(40, img.height);
        ViewerTestSupport.runUntil(() -> touch.isLinkTouched((img.x0 + img.x1) / 2, (img.y0 + img.y1) / 2));
        ViewerTestSupport.runUntil(() -> a.fragmentManager.findFragmentByTag("tag_frag_viewer_epub_image_link") != null);
        android.widget.ImageView full = (android.widget.ImageView) a.findViewById(R.id.iv_image);
        ViewerTestSupport.runUntil(() -> full.getDrawable() != null);
        assertEquals(60, full.getDrawable().getIntrinsicWidth());
    }

    /** Whether every page in the pager shows the colour behind its image. */
    private static boolean pagesShow(EpubActivity a, String colour) {
        int c = Color.parseColor(colour);
        // False while the pager has no children, so a poll cannot pass before pages exist.
        if (a.pager.getChildCount() == 0) return false;
        for (int i = 0; i < a.pager.getChildCount(); i++) {
            ImageView page = a.pager.getChildAt(i).findViewById(R.id.iv_page_image_left);
            // Only a ColorDrawable background counts; any other drawable fails the check.
            if (!(page.getBackground() instanceof ColorDrawable) || ((ColorDrawable) page.getBackground()).getColor() != c) return false;
        }
        return true;
    }

    @Test
    public void theSettingBarSetsPageColourNightModeAndBrightnessAndKeepsThem() throws Exception {
        EpubActivity a = open();
        // tap waits out the click guard, so successive toolbar taps are not dropped.
        BookActivityTest.tap(a, R.id.btn_footer_font_setting);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_footer_setting_bar).getVisibility());
        BookActivityTest.tap(a, R.id.color_d);
        ViewerTestSupport.runUntil(() -> pagesShow(a, "#c6dfc8"));
        assertTrue(a.findViewById(R.id.color_d).isSelected());
        assertFalse(a.findViewById(R.id.color_a).isSelected());
        BookActivityTest.tap(a, R.id.btn_footer_night_mode);
        ViewerTestSupport.runUntil(() -> pagesShow(a, "#000000"));
        assertTrue(a.findViewById(R.id.btn_footer_night_mode).isSelected());
        // Night mode clears the colour's selection; the reopened reader below shows the colour is
        // still kept.
        assertFalse(a.findViewById(R.id.color_d).isSelected());
        // the brightness bar, let go at 51 of 255, dims the reader's window to a fifth
        SeekBar bar = (SeekBar) a.findViewById(R.id.brightness_seek_bar);
        bar.setProgress(51);
        // Setting the progress alone is not enough; the stop-tracking callback applies it, and 51
        // / 255 = 0.2 window brightness.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        close();

        // opened again, the book comes back dark and dimmed; leaving night mode shows the colour chosen
        EpubActivity again = open();
        ViewerTestSupport.runUntil(() -> pagesShow(again, "#000000"));
        // Both the brightness and the bar position come back after close and reopen.
        assertEquals(0.2f, again.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(51, ((SeekBar) again.findViewById(R.id.brightness_seek_bar)).getProgress());
        BookActivityTest.tap(again, R.id.btn_footer_night_mode);
        ViewerTestSupport.runUntil(() -> pagesShow(again, "#c6dfc8"));
        assertTrue(again.findViewById(R.id.color_d).isSelected());
    }

    @Test
    public void anUnboughtBookStopsAtItsTrialSections() throws Exception {
        // member 1002 of the server's data has not bought the book, which has a two-section trial
        MyApplication.instance.user.id = 1002;
        EpubActivity a = open();
        assertTrue(a.bookState.isTrial);
        // The trial offers only two sections as the total.
        assertEquals(2, a.bookState.totalSection);
        BookActivityTest.tap(a, R.id.btn_next_section);
        ViewerTestSupport.runUntil(() -> a.bookState.readSection == 2);
        int pages = shown(a).endPage;
        while (shown(a).startPage < pages) next(a);
        // the last trial page is the reader's last page and asks to buy the book; neither a page
        // turn nor the next-section button goes on to section 3
        ViewerTestSupport.runUntil(() -> a.currentPage == a.pageCount - 1);
        new EpubTurnListener(a).onNextPage();
        BookActivityTest.tap(a, R.id.btn_next_section);
        // Both attempts run, then two seconds of looper time let any delayed move happen before
        // the position is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(2, a.bookState.readSection);
        assertEquals(pages, shown(a).startPage);
        // instantiateItem returns the current page's existing fragment, whose view holds the trial
        // overlay.
        View trial = ((android.app.Fragment) a.pager.getAdapter().instantiateItem(a.pager, a.currentPage)).getView().findViewById(R.id.rl_trial_view);
        assertEquals(View.VISIBLE, trial.getVisibility());
    }

    @Test
    public void theBookOpensWhenTheReaderComesBackFromTheBackground() throws Exception {
        ActivityController<ViewerLoadingActivity> loading = ViewerTestSupport.openFromShelf(EPUB);
        Intent[] started = new Intent[1];
        ViewerTestSupport.runUntil(() -> (started[0] = shadowOf(loading.get()).getNextStartedActivity()) != null);
        loading.pause().stop().destroy();
        // Home is pressed while the book still loads: paused, state saved, stopped, not recreated
        reader = Robolectric.buildActivity(EpubActivity.class, started[0]).create().start().resume();
        reader.pause().saveInstanceState(new Bundle()).stop();
        // Real and looper time pass while the reader is stopped, so loading work can finish in the
        // background.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // restart brings back the same instance rather than a new one, and it must still finish
        // opening.
        reader.restart().start().resume();
        EpubActivity a = reader.get();
        ViewerTestSupport.runUntil(() -> a.opened);
    }

    @Test
    public void aLoginAfterTheBookRecordWentAwayKeepsTheBook() throws Exception {
        EpubActivity a = open();
        // The row is deleted straight from the database, so onLoginSuccess runs with no stored
        // record for the open book.
        AppDatabase.getInstance().delete("book", "book_id = " + EPUB, null);
        a.onLoginSuccess();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the login handling has run, the reader still holds its book and has not called
        // finish.
        assertNotNull(a.bookState.book);
        assertFalse(a.isFinishing());
    }
}
