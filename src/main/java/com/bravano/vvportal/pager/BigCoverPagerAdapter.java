/*
 * Pages through a list of books, each page a single large cover with an action button.
 * instantiateItem inflates a page, and bindCover sizes the cover, starts its image load and stores
 * the book and an open type on the views as tags. onClick drops clicks that
 * ScreenUtil.isFrequentCall throttles, then reads those tags back. It routes the book to the
 * ViewerListener as a purchase or a finish call, or to BookTaskManager to open a viewer. setData
 * replaces the list and rebuilds every page.
 */
package com.bravano.vvportal.pager;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class BigCoverPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private Activity activity;
    private final LayoutInflater inflater;

    /**
     * Holds the caller's list itself when one is given, so the clear and addAll in setData also
     * change that list. A null list is replaced by a new empty one.
     */
    private final ArrayList items;
    private final DisplaySettings smallSize;
    private final DisplaySettings bigSize;

    private boolean isSubscribed;
    private boolean hideButton;

    private ViewerListener actionHandler;

    public BigCoverPagerAdapter(Activity activity, boolean isSubscribed, boolean hideButton,
                                DisplaySettings smallSize, DisplaySettings bigSize,
                                ArrayList items, ViewerListener actionHandler) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.isSubscribed = isSubscribed;
        this.hideButton = hideButton;
        this.smallSize = smallSize;
        this.bigSize = bigSize;
        this.actionHandler = actionHandler;
        if (items == null) {
            this.items = new ArrayList();
        } else {
            this.items = items;
        }
    }

    /**
     * Reporting POSITION_NONE for every page makes notifyDataSetChanged discard and recreate all
     * pages, so the covers always reflect the current items.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BookItem book = (BookItem) items.get(position);

        View view = inflater.inflate(R.layout.layout_big_cover, container, false);

        bindCover(view, book);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setData(ArrayList books) {
        items.clear();
        if (books != null && !books.isEmpty()) {
            items.addAll(books);
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private void bindCover(View view, BookItem book) {
        ImageView action = (ImageView) view.findViewById(R.id.btn_big_cover_action);
        NetworkImageView cover = (NetworkImageView) view.findViewById(R.id.iv_big_cover);

        ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();

        float height;
        float width;

        // Books whose type passes isType2To4 use the big cover dimensions and all others use the
        // small ones. The float sizes are truncated to whole pixels.
        if (StateChecks.isType2To4(book.type)) {
            height = bigSize.coverHeight;
            width = bigSize.coverWidth;

        } else {
            height = smallSize.coverHeight;
            width = smallSize.coverWidth;
        }

        layoutParams.height =(int) height;
        layoutParams.width = (int) width;
        cover.setLayoutParams(layoutParams);

        ImageLoader.loadImage(cover,
                ImageLoader.getCoverUrl(book.type, book.companyIdentifier, book.identifier, book.cover, true), false, book.type);

        action.setTag(R.id.book_set_goods_obj, book);
        cover.setTag(R.id.book_set_goods_obj, book);

        if (hideButton) {
            action.setVisibility(View.INVISIBLE);
        } else {
            action.setVisibility(View.VISIBLE);
        }
        // 此处用action button的visibility控制
        cover.setTag(R.id.book_set_action_free_type, BookSetViews.setActionButton(isSubscribed, book, action, hideButton));

        // Both views share this adapter as their listener, and onClick tells them apart by view
        // id.
        action.setOnClickListener(this);
        cover.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The throttle state is static and shared app-wide. A click here is ignored if any other
        // isFrequentCall caller accepted one within the interval.
        if (ScreenUtil.isFrequentCall()) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_big_cover_action:
                handleActionClick(view);
                break;
            case R.id.iv_big_cover:
                handleCoverClick(view);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the book's id, type, name, company and identifier fields and cover to onSubmitted,
     * with a fixed second argument of 1.
     */
    private void buyBook(BookItem book) {
        actionHandler.onSubmitted(book.id, 1, book.type,
                book.name, book.companyIdentifier, book.identifier, book.companyId, book.cover);
    }

    /**
     * Reads back the book and open type that bindCover stored as tags. getReadButtonType combines
     * the open type with the book's chargeType. A result of 0 buys the book, 1 calls onFinish, and
     * any other value opens the book in a viewer with false as the third argument.
     */
    public void handleCoverClick(View clickedView) {
        BookItem book = (BookItem) clickedView.getTag(R.id.book_set_goods_obj);
        int openType = (Integer) clickedView.getTag(R.id.book_set_action_free_type);

        if (book == null)
            return;

        int readType = BookSetViews.getReadButtonType(openType, book.chargeType);

        if (readType == 0) {
            buyBook(book);
        } else if (readType == 1) {
            actionHandler.onFinish();
        } else {
            BookTaskManager.getInstance().openViewer(
                    activity,
                    book.id,
                    false,
                    book.companyId,
                    book.companyIdentifier,
                    book.identifier,
                    book.type);
        }
    }

    /**
     * Routes by the open-type tag. 2 submits a purchase through handleOpenClick, 1 calls onFinish
     * through handleBuy, and 0 falls through to the cover path. Other values do nothing.
     */
    private void handleActionClick(View clickedView) {
        int openType = (Integer) clickedView.getTag(R.id.book_set_action_free_type);

        switch (openType) {
            case 2:
                handleOpenClick(clickedView);
                break;
            case 1:
                handleBuy();
                break;
            case 0:
                handleCoverClick(clickedView);
                break;
            default:
                break;
        }
    }

    private void handleBuy() {
        actionHandler.onFinish();
    }

    private void handleOpenClick(View clickedView) {
        BookItem book = (BookItem) clickedView.getTag(R.id.book_set_goods_obj);
        if (book == null)
            return;
        buyBook(book);
    }
}
