package com.bravano.vvportal.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.bravano.vvportal.fragment.BookSetMenuFragment;
import com.bravano.vvportal.fragment.BookSetMenuListener;
import com.bravano.vvportal.fragment.BookSetPrimaryPageFragment;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.zjupress.aHsBsV1.R;

/**
 * The app of one book set (app types 1 and 4): the primary page (BookSetPrimaryPageFragment, page
 * type 5 of getPageData) and the personal centre, chosen from the side menu (BookSetMenuFragment),
 * with the retained BookStoreDataFragment that loads their data.
 */
public class BookSetActivity extends PasswordHostActivity implements BookSetMenuListener, View.OnClickListener {
    /**
     * The series app's (type 4) book package row: 0 shows the package's cover, 1 its books
     * (showPackagePage switches to them).
     */
    public int displayMode;

    /** News rows and the news list of the book set's pages. */
    public final com.bravano.vvportal.viewholder.NewsActionListener newsListener = new com.bravano.vvportal.viewholder.NewsActionListener() {
        @Override
        public void onChannelMore(com.bravano.vvportal.model.OrderInfo channel) {
            if (!channel.subItems.isEmpty()) showSeriesBooks(channel, (com.bravano.vvportal.model.Series) channel.subItems.get(0));
        }

        @Override
        public void onNewsUp(com.bravano.vvportal.model.BookStatusInfo news) {
            com.bravano.vvportal.network.ApiClient.saveNewsLikeCount(requestTag, news.id, null);
        }

        /** The share button of news rows stays hidden (NewsItemHolder), so no share reaches here. */
        @Override
        public void onNewsShare(com.bravano.vvportal.model.BookStatusInfo news) {
        }

        @Override
        public void onNewsOpen(com.bravano.vvportal.model.BookStatusInfo news) {
            openExtraBook(news);
        }
    };

    /**
     * Buy (ViewerListener.onSubmitted of the primary page): the pay dialog of the book (type 1) or
     * series (type 2).
     */
    public void handleBookAction(int id, int type, int bookType, String name, String companyIdentifier, String identifier, int companyId, String cover) {
        com.bravano.vvportal.dialog.PayDialogFragment.newInstance(id, type, bookType, companyId, companyIdentifier, identifier, name,
                requestTag, "frag_tag_pay_progress", cover, !com.bravano.vvportal.screen.DisplayUtil.isPad())
                .show(getFragmentManager(), "frag_book_set_pay");
    }

    /** A web (news) item opens its page. */
    public void openExtraBook(com.bravano.vvportal.model.BookStatusInfo item) {
        openSeriesUrl(item.url);
    }

    /** A series that links to a page opens it (BookSetViews.openUri). */
    public void openSeriesUrl(String url) {
        if (!android.text.TextUtils.isEmpty(url)) com.bravano.vvportal.prefs.BookSetViews.openUri(url, this);
    }

    /** The web items of a news series, listed over the primary page; its title bar goes back. */
    public void showSeriesBooks(com.bravano.vvportal.model.OrderInfo channel, com.bravano.vvportal.model.Series series) {
        final com.bravano.vvportal.fragment.WebUrlFragment list = com.bravano.vvportal.fragment.WebUrlFragment.newInstance(channel, series);
        list.setCallbacks(new com.bravano.vvportal.callback.LoadListener() {
            @Override
            public void onLoadFinished() {
                getFragmentManager().popBackStack();
            }
        }, newsListener);
        getFragmentManager().beginTransaction().add(R.id.fl_book_set_content, list, "frag_book_set_web_url")
                .addToBackStack(null).commit();
    }

    /** The member's purchases changed: the blurred cover of the page is made again. */
    public void resetBookSetData() {
        dataFragment.clearCoverBitmap();
        dataFragment.setKeyedBitmap(null, null);
    }

    /** Reading needs a member (the login action): the personal centre, where the member logs in. */
    public void closeBookSet() {
        onPersonalClick();
    }

    /** The book package of the series app's page (its cover tapped) shows its books in its place. */
    public void showPackagePage() {
        displayMode = 1;
        if (pageCallback != null) pageCallback.onBackToTop();
    }

    private static final String TAG_PRIMARY = "frag_book_set_primary";
    private static final String TAG_PERSONAL = "frag_book_set_personal";
    private static final String TAG_MENU = "frag_book_set_menu";

    /** Tag of the requests made for this activity's pages. */
    public final String requestTag = "book_set" + System.currentTimeMillis();

    private BookSetDataCallback dataCallback;
    private BookSetPageCallback pageCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_set);
        attachDataFragment();
        findViewById(R.id.btn_book_set_menu).setOnClickListener(this);
        if (getFragmentManager().findFragmentByTag(TAG_PRIMARY) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fl_book_set_content, BookSetPrimaryPageFragment.newInstance(), TAG_PRIMARY)
                    .commit();
        }
        BookSetMenuFragment menu = (BookSetMenuFragment) getFragmentManager().findFragmentByTag(TAG_MENU);
        if (menu != null) menu.setMenuListener(this);
    }

    public void registerCallback(BookSetDataCallback callback) {
        dataCallback = callback;
    }

    public void registerCallback(BookSetPageCallback callback) {
        pageCallback = callback;
    }

    /** Redraws the head of the primary page (BookSetViews.refreshBookSetPage). */
    public void refreshPage() {
        if (pageCallback != null) pageCallback.onBackToTop();
    }

    /** Redraws the head of the primary page after its book set changed (BookSetViews.onBookSetUpdate). */
    public void updatePage() {
        if (pageCallback != null) pageCallback.onReturnToTop();
    }

    @Override
    public void onClick(View v) {
        BookSetMenuFragment menu = BookSetMenuFragment.newInstance();
        menu.setMenuListener(this);
        menu.show(getFragmentManager(), TAG_MENU);
    }

    @Override
    public void onPersonalClick() {
        showPage(TAG_PERSONAL);
    }

    /** Back on the primary page, its book set is read again. */
    @Override
    public void onPrimaryClick() {
        showPage(TAG_PRIMARY);
        if (dataCallback != null) dataCallback.onRequestBookSet();
    }

    /** Shows the page of the tag, adding the personal centre the first time, and hides the other. */
    private void showPage(String tag) {
        FragmentManager fm = getFragmentManager();
        Fragment primary = fm.findFragmentByTag(TAG_PRIMARY);
        Fragment personal = fm.findFragmentByTag(TAG_PERSONAL);
        FragmentTransaction ft = fm.beginTransaction();
        if (TAG_PERSONAL.equals(tag)) {
            if (personal == null) {
                ft.add(R.id.fl_book_set_content, PersonalFragment.newInstance(), TAG_PERSONAL);
            } else {
                ft.show(personal);
            }
            if (primary != null) ft.hide(primary);
        } else {
            if (primary != null) ft.show(primary);
            if (personal != null) ft.hide(personal);
        }
        ft.commit();
    }

    /** Back closes the personal centre's inner page, then returns to the primary page, then leaves. */
    @Override
    public void onBackPressed() {
        Fragment personal = getFragmentManager().findFragmentByTag(TAG_PERSONAL);
        if (personal != null && !personal.isHidden()) {
            if (((PersonalFragment) personal).handleBackPressed()) onPrimaryClick();
            return;
        }
        super.onBackPressed();
    }
}
