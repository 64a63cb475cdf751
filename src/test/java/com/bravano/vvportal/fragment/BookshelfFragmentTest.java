/*
 * Exercises the store's Bookshelf tab for a logged-in member, with each test starting its own stub
 * server and store. Tests put books and series on the shelf through their detail pages with
 * addFromDetailPage, then open the tab with openShelf, passing the number of rows they expect.
 * Some set up a state by writing straight into the app's database tables (series, api_request) or
 * by sending download broadcasts. The checks read the shelf adapter's list and its row holders,
 * and reopenStore checks what survives a restart of the store.
 */
package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.fragment.ShelfTestSupport.addFromDetailPage;
import static com.bravano.vvportal.fragment.ShelfTestSupport.holder;
import static com.bravano.vvportal.fragment.ShelfTestSupport.login;
import static com.bravano.vvportal.fragment.ShelfTestSupport.openShelf;
import static com.bravano.vvportal.fragment.ShelfTestSupport.reopenStore;
import static com.bravano.vvportal.fragment.ShelfTestSupport.row;
import static com.bravano.vvportal.fragment.ShelfTestSupport.settle;
import static com.bravano.vvportal.fragment.ShelfTestSupport.shown;
import static com.bravano.vvportal.fragment.ShelfTestSupport.startStore;
import static com.bravano.vvportal.fragment.ShelfTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.database2.AppDatabase;
import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.dialog.BookshelfSeriesDialog;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.viewer.activity.ViewerLoadingActivity;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** The Bookshelf tab of the store, as member 1004 of the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFragmentTest {
    private ApiServer server;
    private BookStoreActivity store;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the store starts and before login, since both make requests
        // to it.
        server = TestServer.start();
        store = startStore();
        login();
        // the shelf reloads that the login starts are over before the test adds books
        settle();
    }

    @After
    public void tearDown() {
        // If starting the server threw, server stays null, and this check keeps tearDown from
        // adding a NullPointerException.
        if (server != null) server.stop();
    }

    private static int rowId(BookshelfFragment shelf, int index) {
        // Indexes the adapter's book list, which holds the books only; the recycler's own position
        // 0 is the header, so these indexes do not match list positions.
        return ((ShelfItem) shelf.adapter.getBooks().get(index)).item.id;
    }

    @Test
    public void shelfListsNewestFirstWithRecentReadingInHeader() throws Exception {
        addFromDetailPage(1, 101, "b101");
        // read before the later adds, so the shelf's load that shows all three rows holds it
        BookShelfTasks.updateBookStatus(101, 3);
        addFromDetailPage(1, 102, "b102");
        addFromDetailPage(2, 201, "s201");

        BookshelfFragment shelf = openShelf(store, 3);

        // The newest add comes first: 201, then 102, then 101.
        assertEquals(201, rowId(shelf, 0));
        assertEquals(102, rowId(shelf, 1));
        assertEquals(101, rowId(shelf, 2));
        assertEquals("Lake and River", text(row(shelf, 201), R.id.tv_bs_name));
        // Recycler position 0 holds the header with the recent reading records.
        RecyclerView.ViewHolder header = holder((RecyclerView) shelf.getView().findViewById(R.id.rv_book_shelf), 0);
        ViewGroup records = (ViewGroup) header.itemView.findViewById(R.id.ll_bs_header_records);
        // Exactly one record, since only book 101 was marked read.
        assertEquals(1, records.getChildCount());
        assertEquals("Autumn River", ((TextView) records.getChildAt(0).findViewById(R.id.tv_bs_record_name)).getText().toString());
    }

    @Test
    public void editModeRemovesBookAndItStaysGoneAfterRestart() throws Exception {
        addFromDetailPage(1, 101, "b101");
        addFromDetailPage(1, 102, "b102");
        BookshelfFragment shelf = openShelf(store, 2);
        // the reloads that showing the shelf starts are over
        settle();

        RecyclerView.ViewHolder book = row(shelf, 101);
        assertFalse(shown(book, R.id.btn_bs_delete));
        // A long press on the cover enters edit mode; the holder is fetched again because the
        // rebind can hand out another one.
        book.itemView.findViewById(R.id.iv_bs_cover).performLongClick();
        book = row(shelf, 101);
        assertTrue(shown(book, R.id.btn_bs_delete));
        book.itemView.findViewById(R.id.btn_bs_delete).performClick();
        // The removal runs asynchronously, so the test waits for the book list to shrink to one.
        TestServer.waitFor(() -> shelf.adapter.getBooks().size() == 1);
        assertNull(row(shelf, 101));
        assertEquals(store.getString(R.string.sts_19027), ShadowToast.getTextOfLatestToast());

        // The reopened store reads the shelf from storage, so the removed book must stay gone.
        BookshelfFragment again = openShelf(reopenStore(store), 1);
        assertEquals(102, rowId(again, 0));
    }

    @Test
    public void removingASeriesKeepsASingleBookWhoseIdIsOnlyPartOfTheSeriesIds() throws Exception {
        addFromDetailPage(1, 102, "b102");
        addFromDetailPage(2, 203, "s203");
        // the series' stored ids hold 102's digits only inside another id (1102)
        ContentValues values = new ContentValues();
        // 102 appears only as digits inside 1102, so removing the series must match whole ids and
        // keep book 102 on the shelf.
        values.put("series_book_id", "103,1102");
        AppDatabase.getInstance().update("series", values, "series_id = ?", new String[]{"203"});
        BookshelfFragment shelf = openShelf(store, 2);
        settle();

        row(shelf, 203).itemView.findViewById(R.id.iv_bs_cover).performLongClick();
        row(shelf, 203).itemView.findViewById(R.id.btn_bs_delete).performClick();
        // Waits for the series row to go, then settles so later reloads end before counting.
        TestServer.waitFor(() -> row(shelf, 203) == null);
        settle();
        assertEquals(1, shelf.adapter.getBooks().size());
        assertEquals(102, rowId(shelf, 0));
        // The book's stored shelf entry also stays, not only its row.
        assertEquals(1, BookDao.getInstance().getShelfCount(102, 1, ShelfTestSupport.MEMBER_ID));
    }

    @Test
    public void purchasesFromServerShowSeriesAsBought() throws Exception {
        addFromDetailPage(2, 201, "s201");
        addFromDetailPage(2, 202, "s202");
        BookshelfFragment shelf = openShelf(store, 2);

        String download = store.getString(R.string.bs_state_download);
        // The state changes only once the server's purchases arrive: 202 shows as downloadable
        // while 201 keeps the buy state.
        TestServer.waitFor(() -> download.equals(text(row(shelf, 202), R.id.tv_bs_state)));
        assertEquals(store.getString(R.string.bs_state_buy), text(row(shelf, 201), R.id.tv_bs_state));
    }

    @Test
    public void newBooksOfShelvedSeriesAreCountedAndClearedWhenOpened() throws Exception {
        addFromDetailPage(2, 201, "s201");
        // shelved when the series held book 101 only; the server now lists 101 and 103
        ContentValues values = new ContentValues();
        // Makes the series look as if it was shelved when it held book 101 only.
        values.put("series_book_id", "101");
        AppDatabase.getInstance().update("series", values, "series_id = ?", new String[]{"201"});
        // an hour on (the login's sync has asked for the series), the app is started again
        ContentValues asked = new ContentValues();
        // 3600001 ms is one hour plus one millisecond, so the request with api_id 7 looks older
        // than an hour when the store restarts.
        asked.put("local_time", System.currentTimeMillis() - 3600001L);
        AppDatabase.getInstance().update("api_request", asked, "api_id = ?", new String[]{"7"});

        BookStoreActivity started = reopenStore(store);
        settle();
        BookshelfFragment shelf = openShelf(started, 1);
        // One new book is expected: the server now lists 101 and 103, and 101 was already stored.
        String oneNew = store.getString(R.string.bs_new_book_count, 1);
        TestServer.waitFor(() -> shown(row(shelf, 201), R.id.tv_bs_new_count)
                && oneNew.equals(text(row(shelf, 201), R.id.tv_bs_new_count)));
        settle();

        row(shelf, 201).itemView.findViewById(R.id.iv_bs_cover).performClick();
        // Opening the series clears the count at once.
        assertFalse(shown(row(shelf, 201), R.id.tv_bs_new_count));

        BookshelfFragment again = openShelf(reopenStore(started), 1);
        // The cleared count is stored, so it stays cleared after another restart.
        assertFalse(shown(row(again, 201), R.id.tv_bs_new_count));
    }

    @Test
    public void shelvedSeriesListsItsBooksAndOpensOne() throws Exception {
        addFromDetailPage(2, 202, "s202");
        BookshelfFragment shelf = openShelf(store, 1);
        String download = store.getString(R.string.bs_state_download);
        TestServer.waitFor(() -> download.equals(text(row(shelf, 202), R.id.tv_bs_state)));

        row(shelf, 202).itemView.findViewById(R.id.iv_bs_cover).performClick();
        ViewPager[] pager = new ViewPager[1];
        TestServer.waitFor(() -> {
            // The dialog is shown through a fragment transaction, so pending transactions are run
            // on each poll before looking it up by tag.
            store.getFragmentManager().executePendingTransactions();
            BookshelfSeriesDialog dialog = (BookshelfSeriesDialog) store.getFragmentManager().findFragmentByTag("frag_bookshelf_series");
            if (dialog == null || dialog.getDialog() == null) return false;
            pager[0] = (ViewPager) dialog.getDialog().findViewById(R.id.pager_series_dialog);
            return pager[0] != null && pager[0].getAdapter().getCount() == 1;
        });
        // The series name view sits beside the pager under the pager's parent.
        TextView name = (TextView) ((ViewGroup) pager[0].getParent()).findViewById(R.id.series_dialog_name);
        assertEquals("Science Shelf", name.getText().toString());

        // Instantiating the page and finishing the update commits the page fragment, so it gets a
        // view without the pager being laid out.
        Fragment page = (Fragment) pager[0].getAdapter().instantiateItem(pager[0], 0);
        pager[0].getAdapter().finishUpdate(pager[0]);
        RecyclerView books = (RecyclerView) page.getView().findViewById(R.id.rv_book_shelf_series);
        assertEquals(2, books.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = holder(books, 0);
        assertEquals("Light and Matter", text(first, R.id.tv_bs_name));

        first.itemView.findViewById(R.id.iv_bs_cover).performClick();
        Intent viewer = shadowOf(store).getNextStartedActivity();
        assertEquals(ViewerLoadingActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping the first book of the series starts the viewer for book 104.
        assertEquals(104, viewer.getIntExtra("KEY_BOOK_ID", -1));
    }

    @Test
    public void downloadStateFollowsBroadcastsAndCoverOpensViewer() throws Exception {
        addFromDetailPage(1, 101, "b101");
        BookshelfFragment shelf = openShelf(store, 1);
        settle();
        // Waits until book 101's row is laid out before any broadcast is sent.
        row(shelf, 101);

        String[] actions = {"download_start", "download_update_progress", "download_stop", "download_wait", "download_ok"};
        String[] shown = {store.getString(R.string.bs_state_downloading, 3), store.getString(R.string.bs_state_downloading, 40),
                store.getString(R.string.bs_state_paused), store.getString(R.string.bs_state_waiting), store.getString(R.string.bs_state_done)};
        for (int i = 0; i < actions.length; i++) {
            Intent intent = new Intent(actions[i]);
            intent.putExtra("key_download_id", 101);
            intent.putExtra("key_download_progress", 40);
            BroadcastHelper.sendBroadcast(intent);
            String expected = shown[i];
            // Each state is awaited before the next broadcast, so the row must follow every action
            // in turn.
            TestServer.waitFor(() -> expected.equals(text(row(shelf, 101), R.id.tv_bs_state)));
        }

        row(shelf, 101).itemView.findViewById(R.id.iv_bs_cover).performClick();
        Intent viewer = shadowOf(store).getNextStartedActivity();
        assertEquals(ViewerLoadingActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(101, viewer.getIntExtra("KEY_BOOK_ID", -1));
    }

    @Test
    public void aLessonFileTheServerLacksEndsTheLoadingScreenWithTheFailureNotice() throws Exception {
        // the video course's first lesson is not on the server
        server.breakFile("c202/v1.mp4", -1);
        addFromDetailPage(1, 202, "c202");
        BookshelfFragment shelf = openShelf(store, 1);
        settle();
        row(shelf, 202).itemView.findViewById(R.id.iv_bs_cover).performClick();
        // Builds the loading activity from the intent the cover tap started, so that it actually
        // runs.
        ViewerLoadingActivity loading = Robolectric.buildActivity(ViewerLoadingActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();

        // The loading screen finishes by itself once the file request fails.
        TestServer.waitFor(loading::isFinishing);
        assertEquals(store.getString(R.string.sts_14022), ShadowToast.getTextOfLatestToast());
        // It finishes without starting the viewer.
        assertNull(shadowOf(loading).getNextStartedActivity());
    }
}
