package com.bravano.vvportal.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.LaunchActivity;
import com.bravano.vvportal.async.DetailLoader;
import com.bravano.vvportal.async.LoginWorker;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** What the shelf tests share: the start into the store, the member's login, the shelf's rows. */
public final class ShelfTestSupport {

    /** The member of the server's data who bought series 202 (and holds an expired and a foreign purchase). */
    public static final String ACCOUNT = "13800000004";
    public static final String PASSWORD = "secret4";
    public static final int MEMBER_ID = 1004;

    private ShelfTestSupport() {
    }

    /** Starts the app as a user does (launcher, start-up against the server) and opens the store. */
    public static BookStoreActivity startStore() throws Exception {
        // the device's storage is there, as on a phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class, next[0]).setup().get();
        // the store is up once its first tab shows the channels (and has stored their books and series)
        TestServer.waitFor(() -> {
            java.util.ArrayList channels = store.getDataFragment().getPageData(1);
            return channels != null && !channels.isEmpty();
        });
        return store;
    }

    /** Leaves the store and opens it again: its screens start afresh from what the app stored. */
    static BookStoreActivity reopenStore(BookStoreActivity store) {
        store.finish();
        return Robolectric.buildActivity(BookStoreActivity.class).setup().get();
    }

    /**
     * Logs the member in as the login page does: ApiClient.login, then the login worker stores the
     * member, and the app is told (login_success).
     */
    public static void login() throws Exception {
        ApiClient.login("test_shelf_login", ACCOUNT, Md5Util.md5Hex(PASSWORD), new ResultListener() {
            @Override
            public void onSuccess() {
                throw new AssertionError("login request failed");
            }

            @Override
            public void onFailure(String response) {
                LoginWorker.loginAsync(response, ACCOUNT, PASSWORD);
            }
        });
        TestServer.waitFor(() -> MyApplication.instance.user != null && MyApplication.instance.user.id == MEMBER_ID);
        com.bravano.vvportal.helper.BroadcastHelper.sendLoginSuccess();
    }

    /** What a detail page does when the member adds its book (type 1) or series (2) to the shelf. */
    static void addFromDetailPage(int type, int id, String identifier) throws Exception {
        DetailLoader.queueAddBook("test_shelf_add", 22, MEMBER_ID, id, type, 1, "ebookhub", identifier);
        TestServer.waitFor(() -> {
            try {
                return BookDao.getInstance().getShelfCount(id, type, MEMBER_ID) == 1
                        && BookDao.getInstance().isBookOrSeriesBookExists(type, id);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // add times are in milliseconds: the next item is added later
        Thread.sleep(5);
    }

    /** Chooses the Bookshelf tab and waits for the shelf's first rows. */
    static BookshelfFragment openShelf(BookStoreActivity store, int rows) throws Exception {
        store.findViewById(R.id.tv_tab_bookshelf).performClick();
        BookshelfFragment[] shelf = new BookshelfFragment[1];
        TestServer.waitFor(() -> {
            store.getFragmentManager().executePendingTransactions();
            shelf[0] = (BookshelfFragment) store.getFragmentManager().findFragmentByTag("frag_tab_bookshelf");
            return shelf[0] != null && shelf[0].adapter != null && shelf[0].adapter.getBooks().size() == rows;
        });
        return shelf[0];
    }

    /**
     * Waits until the shelf's reloads are over: after a sync (purchases, new books, details of
     * new items) the shelf reloads its rows a few times; none came for a second.
     */
    static void settle() throws InterruptedException {
        long[] last = {System.currentTimeMillis()};
        BroadcastReceiver reload = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                last[0] = System.currentTimeMillis();
            }
        };
        LocalBroadcastManager.getInstance(MyApplication.instance).registerReceiver(reload, new IntentFilter("bs_return_data"));
        try {
            TestServer.waitFor(() -> System.currentTimeMillis() - last[0] > 1000);
        } finally {
            LocalBroadcastManager.getInstance(MyApplication.instance).unregisterReceiver(reload);
        }
    }

    /** The shelf's row of the item, laid out; null when the item is not on the shelf. */
    static RecyclerView.ViewHolder row(BookshelfFragment shelf, int id) {
        for (int i = 0; i < shelf.adapter.getBooks().size(); i++) {
            if (((ShelfItem) shelf.adapter.getBooks().get(i)).item.id == id) {
                return holder((RecyclerView) shelf.getView().findViewById(R.id.rv_book_shelf), i + 1);
            }
        }
        return null;
    }

    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // row changes (notifyItemChanged) are applied by a posted runnable, then laid out
        shadowOf(Looper.getMainLooper()).idle();
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    static boolean shown(RecyclerView.ViewHolder holder, int id) {
        return holder.itemView.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
