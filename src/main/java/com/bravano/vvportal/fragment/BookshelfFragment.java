/*
 * Shows the signed-in user's bookshelf as a grid under a header that carries a blurred cover, and
 * keeps it current through local broadcasts. Data comes back asynchronously: requestBookshelfData
 * sends a "bs_get_data" broadcast, and shelf lists are handled when a "bs_return_data" broadcast
 * reaches handleDataReturn, which refills the adapter and schedules ShelfDataRunnable to decide
 * whether the header cover must be rebuilt. Syncing is a chain: onToggle runs SeriesStatusTask on
 * the app executor, which ends in requestSync, which loads shelf data through BookshelfWorker when
 * online or falls back to local data when offline. Download, payment and login broadcasts reach
 * the adapter through small handlers here. The receiver and the three Handlers live from onCreate
 * to onDestroy, and requests made here carry requestTag so they can be cancelled together.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.ToggleListener;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.decoration.LrcItemAnimator;
import com.bravano.vvportal.adapter.BookShelfAdapter;
import com.bravano.vvportal.viewholder.BookshelfSeriesCallback;
import com.bravano.vvportal.viewholder.ItemClickListener;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.async.BookshelfWorker;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class BookshelfFragment extends BaseFragment implements View.OnTouchListener, ToggleListener, BookshelfSeriesCallback, ItemClickListener {
    /**
     * Id of the first shelf book whose cover the header was last built from; -1 means none, so the
     * next ShelfDataRunnable sees a changed first book. It is saved under "KEY_LAST_RECORD" across
     * recreation.
     */
    int lastRecordId;
    /**
     * Blurred header bitmap set by CoverLoadTask; on save it is handed to the activity's data
     * fragment, because it does not go into the bundle.
     */
    Bitmap coverBitmap;
    /**
     * Grid column count chosen in initRecyclerView; ShelfSpanSizeLookup reads it so the header row
     * spans every column.
     */
    int columnCount;
    /**
     * When true, ShelfDataRunnable rebuilds the cover even if the first book is unchanged; it is
     * cleared only once a cover load actually starts.
     */
    boolean needsRefresh;
    /**
     * Tag for this fragment's network requests, restored on recreation so onReset and onDestroy
     * can still cancel requests started before.
     */
    String requestTag;
    BookShelfAdapter adapter;
    BookStoreActivity activity;

    private Handler handler;
    /**
     * Runs the delayed shelf-data and cover posts; onReset drops them when the tab is hidden.
     */
    private Handler postHandler;
    /**
     * Main-thread Handler whose messages ShelfHandlerCallback turns into single-row refreshes; it
     * is given to the adapter.
     */
    private Handler callbackHandler;
    private ShelfReceiver receiver;
    private RecyclerView recyclerView;
    /**
     * False until the first onToggle; that first toggle forces a cover rebuild, and
     * handleDataReturn uses it to start the first sync only once.
     */
    private boolean loaded;
    /** The member whose shelf data came last (-1 before any, 0 when signed out). */
    private int shelfMember = -1;

    public static BookshelfFragment newInstance() {
        return new BookshelfFragment();
    }

    /**
     * Handles "bs_fail" by worker flag: 73 retries through requestSync, 71 reloads local shelf
     * data with the update flag set, 72 shows a notice; any other flag is ignored.
     */
    void handleShelfCode(int flag) {
        if (flag == 73) {
            requestSync();
        } else if (flag == 71) {
            requestBookshelfData(true);
        } else if (flag == 72) {
            activity.showToast(R.string.sts_19028);
        }
    }

    /**
     * Called after a book or series payment; the adapter updates the item found by both id and
     * type.
     */
    void updateItemState(int id, int type) {
        adapter.markBookReady(id, type);
    }

    private void openItem(int itemId, int companyId, String companyIdentifier, String identifier, int bookType) {
        BookTaskManager.getInstance().openViewer(activity, itemId, false, companyId, companyIdentifier, identifier, bookType);
    }

    /**
     * A missing id reads as -1 and the broadcast is ignored; a missing progress reads as 0.
     */
    void handleDownloadProgress(Intent data) {
        int downloadId = data.getIntExtra("key_download_id", -1);
        int progress = data.getIntExtra("key_download_progress", 0);
        if (downloadId != -1) {
            adapter.setBookProgress(downloadId, progress);
        }
    }

    /**
     * Handles "bs_success" by worker flag: 73 starts another sync, 71 changes nothing, 72 shows a
     * notice and removes the item from the adapter.
     */
    void handleBookshelfResult(Intent data, int flag) {
        if (flag == 73) {
            requestSync();
        } else if (flag == 71) {
            //do nothing
        } else if (flag == 72) {
            activity.showToast(R.string.sts_19027);

            int id = data.getIntExtra("key_bookshelf_item_id", -1);
            int type = data.getIntExtra("key_bookshelf_type", -1);
            if (id != -1 && type != -1) {
                // When the adapter returns the remaining list, the header is checked again; for
                // example, removing the first book (id 5) leaves book 8 first, so 8 differs from
                // lastRecordId 5 and its cover is loaded.
                ArrayList shelfItemList = adapter.removeBookAndGetList(id, type);
                if (shelfItemList != null) {
                    loadShelfData(shelfItemList);
                }
            }
        }
    }

    /**
     * Runs after onCreate sets lastRecordId to -1, so a fresh start keeps -1 and a restored one
     * takes the saved id.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            lastRecordId = bundle.getInt("KEY_LAST_RECORD");
        }
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_book_shelf);
    }

    /**
     * Opens the detail page only when online. Type 1 is read as a book and any other type as a
     * series; a series has no open type, so -1 is passed for it.
     */
    private void readShelfItem(final ShelfItem item) {
        if (ApiClient.isNetworkConnected()) {
            String thumb = item.type == 1 ? ((BookItem) item.item).cover :
                    ((Series) item.item).thumb;
            int open = item.type == 1 ? ((BookItem) item.item).type : -1;
            // A series keeps its name in author, identifier in name, company identifier in subtitle
            // and company id in code (see Accessory).
            activity.showItemDetail(item.item.id, item.type, open,
                    item.type == 1 ? item.item.name : item.item.author,
                    item.type == 1 ? ((BookItem) item.item).companyIdentifier : item.item.subtitle,
                    item.type == 1 ? ((BookItem) item.item).identifier : item.item.name,
                    item.type == 1 ? ((BookItem) item.item).companyId : item.item.code, thumb);

        } else {
            activity.showNetworkError();
        }
    }

    /**
     * Waits 500 ms on postHandler so that onReset can still drop the post; a null or empty list
     * makes ShelfDataRunnable clear the header.
     */
    private void loadShelfData(final ArrayList item) {
        postHandler.postDelayed(new ShelfDataRunnable(this, item), 500);
    }

    /**
     * Asks for shelf data through a local broadcast, sending updateFlag as "key_bs_update_flag";
     * results are shown only when a "bs_return_data" broadcast reaches handleDataReturn.
     */
    void requestBookshelfData(boolean updateFlag) {
        Intent intent = new Intent("bs_get_data");
        intent.putExtra("key_bs_update_flag", updateFlag);

        android.support.v4.content.LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
    }

    /**
     * Download handlers share one pattern: a missing "key_download_id" reads as -1 and is ignored;
     * otherwise the adapter changes that book's state.
     */
    void handleDownloadStart(Intent data) {
        int downloadId = data.getIntExtra("key_download_id", -1);
        if (downloadId != -1) {
            adapter.markBookDownloading(downloadId);
        }
    }

    /**
     * Clears the header: lastRecordId -1 and needsRefresh true make the next ShelfDataRunnable
     * rebuild the cover for whatever book is first.
     */
    void resetAndLoad(boolean forceUpdate) {
        lastRecordId = -1;
        needsRefresh = true;
        coverBitmap = null;
        adapter.updateHeaderBitmap(null, forceUpdate);
    }

    /**
     * Used when the viewer quits: reloads the data and forces the cover to be rebuilt even if the
     * first book is the same.
     */
    final void refresh() {
        needsRefresh = true;
        requestBookshelfData(false);
    }

    final void handleDownloadStop(Intent data) {
        int downloadId = data.getIntExtra("key_download_id", -1);
        if (downloadId != -1) {
            adapter.markBookWaiting(downloadId);
        }
    }

    /**
     * Takes the bitmap that onSaveInstanceState left in the data fragment, shows it through a post
     * that runs after view creation, and clears the stored copy so it is used once.
     */
    private void loadCachedCover() {
        Bitmap bModel = activity.getDataFragment().getCoverBitmap();
        if (bModel != null) {
            coverBitmap = bModel;
            postHandler.post(new CoverRunnable(this, bModel));
            activity.getDataFragment().clearCoverBitmap();
        }
    }

    final void handleDownloadOk(Intent data) {
        int downloadId = data.getIntExtra("key_download_id", -1);
        if (downloadId != -1) {
            adapter.markBookDone(downloadId);
        }
    }

    /**
     * Builds the grid: the adapter gets both Handlers and this fragment as its callbacks.
     */
    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new LrcItemAnimator());
        adapter = new BookShelfAdapter(activity, handler, callbackHandler, this, this);

        // Phones get 3 columns; a pad gets 6 in landscape and 4 in portrait, so in portrait the
        // header spans 4 columns and each book takes one.
        columnCount = 3;
        if (DisplayUtil.isPad()) {
            columnCount = DisplayUtil.isLandscape() ? 6 : 4;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, columnCount);
        gridLayoutManager.setSpanSizeLookup(new ShelfSpanSizeLookup(this));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Touches on the list first close any open item; the event is consumed only when
        // isRunning, which closes it, returns true.
        recyclerView.setOnTouchListener(this);
    }

    final void handleDownloadWait(Intent data) {
        int downloadId = data.getIntExtra("key_download_id", -1);
        if (downloadId != -1) {
            adapter.markBookPaused(downloadId);
        }
    }

    /**
     * Runs SeriesStatusTask on the shared executor; the task ends by calling requestSync, either
     * directly or through SeriesStatusCallback.
     */
    private void loadSeriesStatus() {
        MyApplication.instance.executor.execute(new SeriesStatusTask(this));
    }

    final void handleDataReturn(Intent data) {
        // BookList and ShelfList both fill the adapter; ShelfList, whose first entry is read as a
        // BookItem, also drives the header cover.
        ArrayList BookList = (ArrayList) data.getSerializableExtra("key_data_frag_data");
        ArrayList ShelfList = (ArrayList) data.getSerializableExtra("key_data_frag_data_2");
        data.getBooleanExtra("key_bs_update_flag", false);
        adapter.refreshBooks(BookList, ShelfList);
        loadShelfData(ShelfList);
        adapter.isRunning();
        // The first shelf data shown starts the first sync (series news, purchases), and so does
        // the first after a login, shown or hidden; later ones start when the tab is shown again
        // (onHiddenChanged).
        int member = MyApplication.instance.user == null ? 0 : MyApplication.instance.user.id;
        // For example, the first data while shown has loaded false and the tab visible, so a sync
        // starts; a login that changes the member from 0 to 12 makes shelfMember differ, so a sync
        // starts even while hidden; -1 never counts as a change.
        if (!loaded && !isHidden() || shelfMember != -1 && member != shelfMember) onToggle(false, -1, -1);
        shelfMember = member;
    }

    /**
     * The store shows and hides its tabs: shown again, the shelf syncs (onToggle); hidden, its
     * requests and pending posts stop (onReset).
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onReset();
        } else {
            onToggle(false, -1, -1);
        }
    }

    /**
     * Online, BookshelfWorker loads shelf data and SyncCompleteCallback reports the end; offline,
     * the shelf is reloaded from local data with the update flag set.
     */
    final void requestSync() {
        if (ApiClient.isNetworkConnected()) {
            BookshelfWorker.loadShelfData(requestTag, new SyncCompleteCallback(this));
        } else {
            requestBookshelfData(true);
        }
    }

    /**
     * Each action added here has a case in ShelfReceiver, so a new action needs both; the receiver
     * is unregistered in onDestroy.
     */
    private void registerReceiver() {
        receiver = new ShelfReceiver(this);
        IntentFilter itf = new IntentFilter();
        itf.addAction("quit_viewer");
        itf.addAction("bs_success");
        itf.addAction("bs_fail");
        itf.addAction("bs_return_data");
        itf.addAction("download_wait");
        itf.addAction("download_start");
        itf.addAction("download_stop");
        itf.addAction("download_update_progress");
        itf.addAction("download_ok");
        itf.addAction("download_error");
        itf.addAction("login_success");
        itf.addAction("logout_success");
        itf.addAction("has_got_purchase");
        itf.addAction("add_coll_to_bs");
        itf.addAction("rec_refresh_data_to_bs");
        itf.addAction("update_not_exist_item_success");
        itf.addAction("update_item_success");
        itf.addAction("clear_cache_success");
        itf.addAction("book_pay_success");
        itf.addAction("series_pay_success");
        BroadcastHelper.registerReceiver(receiver, itf);
    }

    /**
     * Login and logout both clear the header and the books before reloading; handleDataReturn then
     * sees a new member and starts a sync.
     */
    final void onLoginSuccess() {
        resetAndLoad(true);
        adapter.clearBooks();
        requestBookshelfData(false);
    }

    final void onLogoutSuccess() {
        resetAndLoad(true);
        adapter.clearBooks();
        requestBookshelfData(false);
    }

    @Override
    protected void onAttachContext(Context context) {
        this.activity = ((BookStoreActivity) getActivity());
    }

    @Override
    public void onItemClick(View v, int position, ShelfItem item) {
        // Without a signed-in user the click does nothing; otherwise operation 72 is queued with
        // the position, item id, type and member id.
        if (MyApplication.instance.user != null)
            BookshelfWorker.enqueueBookOperation(72, position, item.item.id, item.type, MyApplication.instance.user.id);
    }

    @Override
    public void onItemAction(View v, int position, ShelfItem item, int action) {
        // Action 3 opens details, 2 goes to the locked-item handling, 4 starts an asynchronous
        // sync, and any other action syncs the item's resource.
        if (action == 3) {
            readShelfItem(item);
        } else if (action == 2) {
            activity.handleLockedItem();
        } else if (action == 4) {
            BookTaskManager.getInstance().asyncSync(item);
        } else {
            BookTaskManager.getInstance().syncResource(item);
        }
    }

    @Override
    public void onBookAction(BookItem bookItem, int action) {
        // Action 1 goes to the locked-item handling, 2 opens book details (type 1), and any other
        // action opens the book in the viewer.
        if (action == 1) {
            activity.handleLockedItem();
        } else if (action == 2) {
            activity.showItemDetail(bookItem.id, 1, bookItem.type, bookItem.name, bookItem.companyIdentifier, bookItem.identifier, bookItem.companyId, bookItem.cover);
        } else {
            openItem(bookItem.id, bookItem.companyId, bookItem.companyIdentifier, bookItem.identifier, bookItem.type);
        }
    }

    @Override
    public void onToggle(boolean doRefresh, int edit, int del) {
        // The first toggle sets needsRefresh, so the next data rebuilds the cover even if
        // lastRecordId already matches.
        if (!loaded) {
            needsRefresh = true;
            loaded = true;
        }
        // Edit and delete counts go to the activity only when a refresh is asked for and edit is
        // not -1; the series status step runs on every toggle.
        if (doRefresh && edit != -1) activity.onShelfToggle(edit, del);
        loadSeriesStatus();
    }

    @Override
    public void onReset() {
        // Cancels this fragment's network requests and the delayed shelf-data and cover posts; the
        // other two Handlers keep their messages.
        MyApplication.instance.requestQueue.cancelAll(requestTag);
        postHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemOpen(View v, int position, ShelfItem item) {
        int id = item.item.id;
        // Type 2 opens the series; if the series had books added, the adapter resets its entry.
        // Any other type is opened as a book.
        if (item.type == 2) {
            activity.openSeries(id, item.item.flag);

            if (((Series) item.item).addBookCount != 0) {
                adapter.resetBookCategory(id);
            }

        } else {
            openItem(id, ((BookItem) item.item).companyId, ((BookItem) item.item).companyIdentifier, ((BookItem) item.item).identifier, ((BookItem) item.item).type);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands this fragment to the host activity.
        activity.attachBookshelf(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new tag is made from the current time; a restored tag keeps requests from the earlier
        // instance cancellable.
        if (savedInstanceState == null) {
            requestTag = "frag_bookshelf" + System.currentTimeMillis();
        } else {
            requestTag = savedInstanceState.getString("key_frag_volley_tag");
        }
        // Set before restoreState, which overwrites it only when there is saved state.
        lastRecordId = -1;
        registerReceiver();
        restoreState(savedInstanceState);
        handler = new Handler();
        postHandler = new android.os.Handler();
        // Messages on callbackHandler are handled by ShelfHandlerCallback.
        callbackHandler = new android.os.Handler(new ShelfHandlerCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookshelf, container, false);

        bindViews(view);

        initRecyclerView();

        // After recreation the cached blurred cover is shown at once instead of waiting for new
        // data.
        if (savedInstanceState != null) {
            loadCachedCover();
        }

        // Forces the next data to rebuild the cover; data is requested here only on a fresh start,
        // not after recreation.
        needsRefresh = true;
        if (savedInstanceState == null) {
            requestBookshelfData(false);
        }

        // The root view consumes touches on blank space through BlankTouchListener.
        view.setOnTouchListener(new BlankTouchListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels requests, stops broadcasts and clears all three Handlers before the base class
        // is destroyed.
        MyApplication.instance.requestQueue.cancelAll(requestTag);
        BroadcastHelper.unregisterReceiver(receiver);

        handler.removeCallbacksAndMessages(null);
        postHandler.removeCallbacksAndMessages(null);
        callbackHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("KEY_LAST_RECORD", lastRecordId);
        outState.putString("key_frag_volley_tag", requestTag);

        // The bitmap goes to the data fragment, not the bundle, and loadCachedCover picks it up
        // again in onCreateView.
        if (coverBitmap != null) {
            activity.getDataFragment().setCoverBitmap(coverBitmap);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false before the adapter exists, so touches reach the list.
        return adapter != null && adapter.isRunning();
    }
}
