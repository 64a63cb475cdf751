/*
 * Shows the books of one series in a three-column grid and updates each cell from download
 * broadcasts. Taps on grid items come in through the BookshelfSeriesCallback methods. Depending on
 * the status, they start a purchase, handle a locked item, sync a resource, or open the viewer. A
 * purchase remembers the adapter position until a payment-success broadcast marks it ready. Volley
 * requests use a tag kept across recreation, and all of them are cancelled in onDestroy together
 * with the receiver and pending handler messages.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.decoration.LrcItemAnimator;
import com.bravano.vvportal.adapter.BookListAdapter2;
import com.bravano.vvportal.viewholder.BookshelfSeriesCallback;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class BookshelfSeriesFragment extends BaseFragment implements View.OnTouchListener,BookshelfSeriesCallback {
    private RecyclerView recyclerView;
    private BookListAdapter2 adapter;

    /**
     * The adapter position of the item whose purchase is in progress, or -1 when none. A second
     * purchase replaces the first position.
     */
    private int pendingPosition = -1;

    private ArrayList books;
    /**
     * Unique per fragment instance and saved in onSaveInstanceState, so a recreated fragment
     * cancels the same requests in onDestroy.
     */
    private String volleyTag;

    private DownloadStatusReceiver downloadReceiver;

    HostActivity activity;

    private Handler handler;

    public static BookshelfSeriesFragment newInstance(ArrayList books, int type) {
        BookshelfSeriesFragment f = new BookshelfSeriesFragment();
        Bundle b = new Bundle();
        b.putSerializable("data", books);
        b.putInt("position", type);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        handler = new Handler();
        if (b != null) {
            books = (ArrayList) b.getSerializable("data");
            int type = b.getInt("position");
            // A new tag joins the current milliseconds and the type from the arguments. Example:
            // time 1700 and type 2 give "frag_bookshelf_series_item17002". A restored fragment
            // reuses its saved tag.
            if (savedInstanceState == null) {
                volleyTag = "frag_bookshelf_series_item" + System.currentTimeMillis() + type;
            } else {
                volleyTag = savedInstanceState.getString("key_frag_volley_tag");
            }
            // The receiver is registered only when arguments exist. Without them, a toast is shown
            // and no download updates arrive.
            registerDownloadReceiver();
        } else {
            activity.showToast(R.string.sts_14022);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bookshelf_series,
                container, false);
        findViews(v);
        setupRecyclerView();
        v.setOnTouchListener(new BookshelfSeriesTouchListener(this));
        return v;
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        adapter = new BookListAdapter2(activity, handler, books, this);
        recyclerView.setItemAnimator(new LrcItemAnimator());
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The RecyclerView gets this fragment as touch listener, see onTouch. The root view is
        // covered separately by BookshelfSeriesTouchListener.
        recyclerView.setOnTouchListener(this);
    }

    @Override
    public void onDestroy() {
        MyApplication.instance.requestQueue.cancelAll(volleyTag);
        BroadcastHelper.unregisterReceiver(downloadReceiver);
        // A null token removes every pending callback and message, so nothing posted to this
        // handler runs after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_frag_volley_tag", volleyTag);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes touches on the grid while the adapter reports it is running, which blocks
        // scrolling and taps for that time. Returns false before the adapter exists.
        return adapter != null && adapter.isRunning();
    }

    @Override
    public void onItemClick(View v, int position, ShelfItem item) { }

    @Override
    public void onItemAction(View v, int position, ShelfItem item, int status) {
        // Only status 3 records pendingPosition, and only 3 and 2 close the series dialog. Status
        // 4 uses asyncSync, and any other status uses syncResource.
        if (status == 3) {
            // Set before the network check in handleItemAction, so it stays set even when the
            // device is offline and no purchase starts.
            pendingPosition = position;
            handleItemAction(item);
            BroadcastHelper.sendCloseSeriesDialog();

        } else if (status == 2) {
            activity.handleLockedItem();
            BroadcastHelper.sendCloseSeriesDialog();

        } else if (status == 4) {
            BookTaskManager.getInstance().asyncSync(item);
        } else {
            BookTaskManager.getInstance().syncResource(item);
        }
    }

    @Override
    public void onItemOpen(View v, int position, ShelfItem item) {
        BroadcastHelper.sendCloseSeriesDialog();
        BookItem book = (BookItem) item.item;
        BookTaskManager.getInstance().openViewer(activity,book.id,false,book.companyId,book.companyIdentifier,book.identifier,book.type);
    }

    private void handleItemAction(ShelfItem item) {
        if (ApiClient.isNetworkConnected()) {
            // Type 1 means item.item is cast to BookItem. Any other type is cast to Series, which
            // supplies the thumbnail, and bookType is -1.
            String imgUrl = item.type == 1 ? ((BookItem) item.item).cover : ((Series) item.item).thumb;
            int bookType = item.type == 1 ? ((BookItem) item.item).type : -1;
            // A series keeps its name in author, company id in code, identifier in name and
            // company identifier in subtitle (see Accessory).
            activity.startPurchase(item.item.id, item.type, bookType,
                    item.type == 1 ? item.item.name : item.item.author,
                    item.type == 1 ? ((BookItem) item.item).companyId : item.item.code,
                    item.type == 1 ? ((BookItem) item.item).identifier : item.item.name,
                    item.type == 1 ? ((BookItem) item.item).companyIdentifier : item.item.subtitle, imgUrl);
        } else {
            activity.showNetworkError();
        }
    }

    final void clearPendingItem() {
        if (pendingPosition != -1) {
            // Uses the stored adapter position, not a book id, so the grid must not be reordered
            // while a purchase is pending.
            adapter.markBookReady(pendingPosition);
            pendingPosition = -1;
        }
    }

    private void findViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_book_shelf_series);
    }

    private void registerDownloadReceiver() {
        downloadReceiver = new DownloadStatusReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("download_start");
        filter.addAction("download_stop");
        filter.addAction("download_error");
        filter.addAction("download_update_progress");
        filter.addAction("download_ok");
        filter.addAction("download_wait");

        filter.addAction("book_pay_success");
        BroadcastHelper.registerReceiver(downloadReceiver, filter);
    }

    final void handleDownloadStart(Intent intent) {
        // -1 is the default when the extra is missing, so such broadcasts are ignored. Each
        // handler below follows the same rule.
        int bookID = intent.getIntExtra("key_download_id", -1);
        if (bookID != -1) {
            adapter.markBookDownloading(bookID);
        }
    }

    final void handleDownloadStop(Intent intent) {
        int bookID = intent.getIntExtra("key_download_id", -1);
        if (bookID != -1) {
            adapter.markBookWaiting(bookID);
        }
    }

    void handleDownloadProgress(Intent intent) {
        int bookID = intent.getIntExtra("key_download_id", -1);
        // The progress defaults to 0 when the extra is absent. It is forwarded only for a known
        // book id.
        int percent = intent.getIntExtra("key_download_progress", 0);
        if (bookID != -1) {
            adapter.setBookProgress(bookID, percent);
        }
    }

    final void handleDownloadOk(Intent intent) {
        int bookID = intent.getIntExtra("key_download_id", -1);
        if (bookID != -1) {
            adapter.markBookDone(bookID);
        }
    }

    final void handleDownloadWait(Intent intent) {
        int bookID = intent.getIntExtra("key_download_id", -1);
        if (bookID != -1) {
            adapter.markBookPaused(bookID);
        }
    }
}
