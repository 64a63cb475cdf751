package com.bravano.vvportal.viewholder;

import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.async.BookshelfWorker;
import com.bravano.vvportal.banner.adapter.BaseBannerAdapter;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.zjupress.aHsBsV1.R;

/**
 * One book or series on the shelf (mode 2, BookShelfAdapter) or one book of a shelved series
 * (mode 1, BookListAdapter2). The card shows the cover, the name and the download state (level:
 * 0 not downloaded, 1 downloading with rank as percent, 2 stopped, 3 done, 4 waiting in the
 * queue); a book the member may not read shows what it needs instead. On the shelf a long press
 * opens the row's delete button; the adapter keeps which row is open (setState), so that a touch
 * elsewhere closes it.
 */
public class BookShelfItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final BaseBannerAdapter adapter;
    private NetworkImageView coverView;
    private TextView nameView;
    private TextView stateView;
    private TextView seriesFlagView;
    private TextView newCountView;
    private View deleteView;
    private BookshelfSeriesCallback listener;
    private ShelfItem item;
    private int position;
    private int mode;
    /**
     * The row this holder showed open; when it is bound again closed or to another row, that row
     * is closed and the adapter is told that no row is open any more.
     */
    private ShelfItem openItem;

    /**
     * coverWidth and coverHeight size the card; cellWidth and cellHeight the whole cell, which
     * leaves room for the delete button at the card's top right.
     */
    public BookShelfItemHolder(View view, BaseBannerAdapter adapter, Handler uiHandler, int coverWidth, int coverHeight, int cellWidth, int cellHeight) {
        super(view);
        this.adapter = adapter;
        bindViews(view);

        ViewGroup.LayoutParams cardLp = view.findViewById(R.id.fl_bs_card).getLayoutParams();
        cardLp.width = coverWidth;
        cardLp.height = coverHeight;
        ViewGroup.LayoutParams cellLp = view.getLayoutParams();
        if (cellLp != null) {
            cellLp.width = cellWidth;
            cellLp.height = cellHeight;
        }

        coverView.setOnClickListener(this);
        coverView.setOnLongClickListener(this);
        stateView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    private void bindViews(View view) {
        coverView = (NetworkImageView) view.findViewById(R.id.iv_bs_cover);
        nameView = (TextView) view.findViewById(R.id.tv_bs_name);
        stateView = (TextView) view.findViewById(R.id.tv_bs_state);
        seriesFlagView = (TextView) view.findViewById(R.id.tv_bs_series_flag);
        newCountView = (TextView) view.findViewById(R.id.tv_bs_new_count);
        deleteView = view.findViewById(R.id.btn_bs_delete);
    }

    public void setListener(BookshelfSeriesCallback listener) {
        this.listener = listener;
    }

    public void bind(ShelfItem item, int position, int mode) {
        this.item = item;
        this.position = position;
        this.mode = mode;

        if (openItem != null && !item.pending) {
            openItem.pending = false;
            adapter.setState(false, position);
        }
        openItem = item.pending ? item : null;

        Resources resources = MyApplication.instance.getResources();
        String name;
        String coverUrl;
        if (item.type == 1) {
            BookItem book = (BookItem) item.item;
            name = book.name;
            coverUrl = ImageLoader.getCoverUrl(book.type, book.companyIdentifier, book.identifier, book.cover, false);
            ImageLoader.loadImage(coverView, coverUrl, true, book.type);
            seriesFlagView.setVisibility(View.GONE);
            newCountView.setVisibility(View.GONE);
        } else {
            // A series keeps its name in author, identifier in name, company identifier in
            // subtitle and cover in publisher (see Accessory).
            Series series = (Series) item.item;
            name = series.author;
            String cover = TextUtils.isEmpty(series.thumb) ? series.publisher : series.thumb;
            coverUrl = ImageLoader.getCoverUrl(-1, series.subtitle, series.name, cover, false);
            ImageLoader.loadImage(coverView, coverUrl, true, -1);
            seriesFlagView.setVisibility(View.VISIBLE);
            // New books of the series since the member last opened it.
            if (series.addBookCount > 0) {
                newCountView.setText(resources.getString(R.string.bs_new_book_count, series.addBookCount));
                newCountView.setVisibility(View.VISIBLE);
            } else {
                newCountView.setVisibility(View.GONE);
            }
        }
        TextViewHelper.setTextOrEmpty(nameView, name);

        bindState(resources);

        deleteView.setVisibility(mode == 2 && item.pending ? View.VISIBLE : View.GONE);
    }

    private void bindState(Resources resources) {
        if (!BookshelfWorker.isRecordEnabled(item)) {
            stateView.setText(lockedAction() == 2 ? R.string.bs_state_members : R.string.bs_state_buy);
            stateView.setSelected(false);
            return;
        }
        switch (item.item.level) {
            case 1:
                stateView.setText(resources.getString(R.string.bs_state_downloading, item.item.rank));
                break;
            case 2:
                stateView.setText(R.string.bs_state_paused);
                break;
            case 3:
                stateView.setText(R.string.bs_state_done);
                break;
            case 4:
                stateView.setText(R.string.bs_state_waiting);
                break;
            default:
                stateView.setText(R.string.bs_state_download);
                break;
        }
        stateView.setSelected(item.item.level == 3);
    }

    /**
     * A book for members only gives 2; anything else that cannot be read yet must be bought: 3.
     */
    private int lockedAction() {
        return item.type == 1 && ((BookItem) item.item).chargeType == 2 ? 2 : 3;
    }

    private void closeRow() {
        item.pending = false;
        adapter.setState(false, position);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(View v) {
        if (listener == null || item == null) return;
        int id = v.getId();
        if (id == R.id.btn_bs_delete) {
            item.pending = false;
            openItem = null;
            adapter.setState(false, position);
            listener.onItemClick(v, position, item);
            return;
        }
        if (item.pending) {
            closeRow();
            return;
        }
        if (id == R.id.iv_bs_cover) {
            if (item.type != 1 || BookshelfWorker.isRecordEnabled(item)) {
                listener.onItemOpen(v, position, item);
            } else {
                listener.onItemAction(v, position, item, lockedAction());
            }
        } else if (id == R.id.tv_bs_state) {
            if (!BookshelfWorker.isRecordEnabled(item)) {
                listener.onItemAction(v, position, item, lockedAction());
            } else if (item.item.level == 1 || item.item.level == 4) {
                listener.onItemAction(v, position, item, 4);
            } else if (item.item.level == 3) {
                listener.onItemOpen(v, position, item);
            } else {
                listener.onItemAction(v, position, item, 1);
            }
        }
    }

    /**
     * Only shelf rows open. While another row is open a long press just closes that one, as a
     * touch elsewhere does.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mode != 2 || item == null) return false;
        if (adapter.isRunning()) return true;
        item.pending = true;
        adapter.setState(true, position);
        adapter.notifyItemChanged(position);
        return true;
    }
}
