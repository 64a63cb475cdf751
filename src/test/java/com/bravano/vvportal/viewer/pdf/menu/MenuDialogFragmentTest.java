/*
 * Tests the PDF reader's menu dialog. It checks that a bookmark survives closing and reopening the
 * book, that the contents and thumbnail tabs open their pages, and that a late thumbnail load does
 * not overwrite a row that was rebound meanwhile. Each test opens the bought book, opens the menu
 * from the footer button, switches tab, and waits until that tab's RecyclerView has an adapter and
 * children before reading any rows.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.activity.BookActivityTest;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogFragmentTest {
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

    /** Opens the menu from the toolbar on the given tab and returns that tab's list, laid out. */
    private static RecyclerView openTab(BookActivity reader, int tab, int list) throws Exception {
        BookActivityTest.tap(reader, R.id.btn_footer_menu);
        // The dialog is found by its fragment tag and cast, so the tag must belong to this dialog.
        MenuDialogFragment menu = (MenuDialogFragment) reader.getFragmentManager().findFragmentByTag("tag_frag_viewer_menu");
        View root = menu.getView();
        root.findViewById(tab).performClick();
        // A one-slot array lets the lambda hand back the list it found.
        RecyclerView[] rv = new RecyclerView[1];
        // The list may not exist until the tab is chosen and may have no rows until it binds, so
        // all three conditions are polled together.
        ViewerTestSupport.runUntil(() -> (rv[0] = (RecyclerView) root.findViewById(list)) != null
                && rv[0].getAdapter() != null && rv[0].getChildCount() > 0);
        return rv[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aBookmarkedPageIsListedAfterReopeningAndOpensFromTheList() throws Exception {
        ActivityController<BookActivity> book = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF);
        BookActivity reader = book.get();
        // Two turns move from page 1 to page 3.
        reader.nextPage();
        reader.nextPage();
        ViewerTestSupport.runUntil(() -> BookActivityTest.pageText(reader).equals("3/5"));
        // Bookmarks page 3, and the button's selected state confirms it.
        BookActivityTest.tap(reader, R.id.btn_book_mark);
        assertTrue(reader.findViewById(R.id.btn_book_mark).isSelected());
        // Turning back to page 2 and waiting until lastPage records 2 makes sure the reading
        // position was saved before teardown, so the reopen starts from a known page.
        reader.previousPage();
        ViewerTestSupport.runUntil(() -> BookActivityTest.pageText(reader).equals("2/5")
                && BookActivityTest.lastPage(ViewerTestSupport.BOUGHT_PDF) == 2);
        // The full lifecycle teardown ends this activity. The reopened reader is a fresh instance
        // and can only know the bookmark through what was saved.
        book.pause().stop().destroy();

        BookActivity again = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF).get();
        RecyclerView bookmarks = openTab(again, R.id.btn_menu_bookmark, R.id.rv_menu_bookmark);
        // Exactly one bookmark, the page 3 one, is listed.
        assertEquals(1, bookmarks.getAdapter().getItemCount());
        View row = bookmarks.getChildAt(0);
        assertEquals("3 pages", text(row, R.id.tv_viewer_bookmark_page));
        row.performClick();
        // the page shows marked once its refresh (500 ms after the turn) has run
        ViewerTestSupport.runUntil(() -> BookActivityTest.pageText(again).equals("3/5")
                && again.findViewById(R.id.btn_book_mark).isSelected());
    }

    @Test
    public void contentsAndThumbnailsOpenTheirPages() throws Exception {
        BookActivity reader = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF).get();
        RecyclerView contents = openTab(reader, R.id.btn_menu_menu, R.id.rv_menu_menu);
        // The second contents row is checked to end with "Chapter 1" and to open page 2.
        View chapter = contents.getChildAt(1);
        assertTrue(text(chapter, R.id.tv_viewer_bookmark_title).endsWith("Chapter 1"));
        chapter.performClick();
        ViewerTestSupport.runUntil(() -> BookActivityTest.pageText(reader).equals("2/5"));

        RecyclerView thumbnails = openTab(reader, R.id.btn_menu_thumbnail, R.id.rv_menu_thumbnail);
        // the second pair of pages: 3 and 4
        View pair = thumbnails.getChildAt(1);
        // The second thumbnail row holds pages 3 and 4, with page 4 on the right.
        assertEquals("4", text(pair, R.id.tv_viewer_thumbnail_right));
        // the page's own picture replaces the placeholder (drawn centred inside)
        android.widget.ImageView right = (android.widget.ImageView) pair.findViewById(R.id.iv_viewer_thumbnail_right);
        // The scale type changes to FIT_XY once the real thumbnail replaces the placeholder, so it
        // marks that the load has finished.
        ViewerTestSupport.runUntil(() -> right.getScaleType() == android.widget.ImageView.ScaleType.FIT_XY);
        pair.findViewById(R.id.iv_viewer_thumbnail_right).performClick();
        ViewerTestSupport.runUntil(() -> BookActivityTest.pageText(reader).equals("4/5"));
    }

    @Test
    public void aThumbnailThatArrivesAfterItsPairWasReboundIsNotShown() throws Exception {
        BookActivity reader = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF).get();
        RecyclerView thumbnails = openTab(reader, R.id.btn_menu_thumbnail, R.id.rv_menu_thumbnail);
        // These are the left images of the first two rows, which hold different page pairs.
        ImageView first = (ImageView) thumbnails.getChildAt(0).findViewById(R.id.iv_viewer_thumbnail_left);
        ImageView second = (ImageView) thumbnails.getChildAt(1).findViewById(R.id.iv_viewer_thumbnail_left);
        // Both real thumbnails must be shown before their bitmaps are captured for comparison.
        ViewerTestSupport.runUntil(() -> first.getScaleType() == ImageView.ScaleType.FIT_XY
                && second.getScaleType() == ImageView.ScaleType.FIT_XY);
        Bitmap firstPage = ((BitmapDrawable) first.getDrawable()).getBitmap();
        Bitmap secondPair = ((BitmapDrawable) second.getDrawable()).getBitmap();

        // The second pair's load reports back; before its result is shown, the holder is bound to
        // the first pair, whose thumbnail is cached.
        ThumbnailViewHolder holder = (ThumbnailViewHolder) thumbnails.getChildViewHolder(thumbnails.getChildAt(1));
        // Simulates the second row's load reporting back with its tag, bitmap and view.
        holder.onThumbnailLoaded((String) second.getTag(), secondPair, second);
        // Rebinds the same holder to position 0, whose thumbnail is cached, before the late result
        // is applied.
        thumbnails.getAdapter().onBindViewHolder(holder, 0);
        // Runs any posted display of the late result.
        shadowOf(Looper.getMainLooper()).idle();
        // The same bitmap instance as the first page shows that the late result was dropped rather
        // than drawn over the rebound row.
        assertSame(firstPage, ((BitmapDrawable) second.getDrawable()).getBitmap());
    }
}
