/*
 * RecyclerView adapter for purchase records that shows one placeholder row when there are none.
 * items holds the PurchaseRecord rows and secondaryItems the data matched to them by index, and
 * BookStatusUpdater reads both. Bound rows record their position by record id in one of two maps.
 * Each setStatus method queues a BookStatusUpdater on the application executor for series records,
 * then updates the matching type 1 record directly; the updater reports changed rows through the
 * handler.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.model.PurchaseRecord;
import com.bravano.vvportal.viewholder.HeightProvider;
import com.bravano.vvportal.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.viewholder.PurchaseBookHolder;
import com.bravano.vvportal.viewholder.PurchaseBookListener;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class PurchaseAdapter extends RecyclerView.Adapter {

    /**
     * Also read and changed by BookStatusUpdater; each entry is cast to PurchaseRecord.
     */
    ArrayList items;

    /**
     * Parallel to items: for a type 2 record at index i, BookStatusUpdater casts entry i to
     * Series.
     */
    ArrayList secondaryItems;
    private final int itemHeight;
    private final int itemWidth;
    /**
     * Receives what-0 messages carrying a changed row index from BookStatusUpdater; when null, no
     * messages are sent.
     */
    final Handler handler;
    private HeightProvider noPurchaseListener;
    /**
     * Both maps link a record id to the row it was last bound at: type 1 records go to
     * purchasePositions, all others to bookPositions. They are filled only in onBindViewHolder, so
     * a record whose row was never bound cannot be found.
     */
    private SparseArray purchasePositions;
    private SparseArray bookPositions;

    private boolean hasData;

    //initiated in constructor, will not be changed
    private LayoutInflater inflater;
    private PurchaseBookListener purchaseCallback;

    public PurchaseAdapter(Context context, Handler handler, PurchaseBookListener listener, HeightProvider noPurchaseListener) {
        inflater = LayoutInflater.from(context);
        this.purchaseCallback = listener;
        this.noPurchaseListener = noPurchaseListener;
        bookPositions = new SparseArray();
        purchasePositions = new SparseArray();
        this.handler = handler;
        items = new ArrayList();
        secondaryItems = new ArrayList();

        hasData = true;

        Resources resources = context.getResources();
        itemWidth = resources.getDimensionPixelSize(R.dimen.purchase_book_width);
        itemHeight = resources.getDimensionPixelSize(R.dimen.purchase_book_height);
    }

    @Override
    public int getItemCount() {
        // There is at least one row, so an empty list still shows the placeholder.
        int l = items.size();
        if (l == 0) l = 1;
        return l;
    }

    @Override
    public int getItemViewType(int position) {
        return items.size() == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 1:
                View v = inflater.inflate(R.layout.holder_purchase, parent, false);
                PurchaseBookHolder h = new PurchaseBookHolder(v, itemWidth, itemHeight);
                h.setListener(purchaseCallback);
                viewHolder = h;
                break;
            default:
                View view = inflater.inflate(R.layout.holder_no_purchase, parent, false);
                NoPurchaseHolder nh = new NoPurchaseHolder(view, noPurchaseListener);
                viewHolder = nh;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PurchaseBookHolder) {
            PurchaseBookHolder h = (PurchaseBookHolder) holder;
            PurchaseRecord record = (PurchaseRecord) items.get(position);
            if (record.type == 1) {
                purchasePositions.put(record.id, position);
            } else {
                bookPositions.put(record.id, position);
            }
            h.bind(record, position);
        } else if (holder instanceof NoPurchaseHolder) {
            NoPurchaseHolder rh = (NoPurchaseHolder) holder;
            rh.showEmptyState(0, hasData);
        }
    }

    public void setItems(ArrayList items, ArrayList secondaryItems) {
        hasData = false;

        this.items.clear();

        this.secondaryItems.clear();

        // Both lists must be non-empty for either to load; otherwise both stay empty and hasData
        // is false.
        if (items != null && !items.isEmpty() && secondaryItems != null && !secondaryItems.isEmpty()) {
            hasData = true;

            //main data for display
            this.items.addAll(items);
            this.secondaryItems.addAll(secondaryItems);
        }
        notifyDataSetChanged();
    }

    public void checkDownloadProgress(final int docId, final int status) {
        // The scan runs off the calling thread, and its results arrive later through the handler.
        MyApplication.instance.executor.execute(new BookStatusUpdater(this, docId, status));
    }

    /**
     * Queues the series scan for this id with status 1. Then, if a type 1 record with the same id
     * has a bound row, it sets that record's status to 1 and redraws the row at once.
     */
    public void setStatusOne(int id) {
        checkDownloadProgress(id, 1);

        int position = findPosition(1, id);
        if (position == -1) return;
        PurchaseRecord deviceRecord = (PurchaseRecord) items.get(position);
        deviceRecord.status = 1;
        notifyItemChanged(position);
    }

    /**
     * Same steps as setStatusOne, with status 3.
     */
    public void setStatusThree(int id) {
        checkDownloadProgress(id, 3);

        int position = findPosition(1, id);
        if (position == -1) return;
        PurchaseRecord deviceRecord = (PurchaseRecord) items.get(position);

        deviceRecord.status = 3;
        notifyItemChanged(position);
    }

    /**
     * Same steps as setStatusOne, with status 2.
     */
    public void setStatusTwo(int id) {
        checkDownloadProgress(id, 2);

        int position = findPosition(1, id);
        if (position == -1) return;
        PurchaseRecord deviceRecord = (PurchaseRecord) items.get(position);

        deviceRecord.status = 2;
        notifyItemChanged(position);
    }

    private int findPosition(int type, int id) {
        // Type 1 searches purchase records; any other value searches the remaining records.
        return type == 1 ? findPurchaseRow(id) : findBookRow(id);
    }

    public int findPurchaseRow(int id) {
        Integer pos = (Integer) purchasePositions.get(id);
        // SparseArray.get gives null for an unknown id, which is reported as -1.
        return pos != null ? pos : -1;
    }

    public int findBookRow(int id) {
        Integer pos = (Integer) bookPositions.get(id);
        return pos != null ? pos : -1;
    }
}
