package com.bravano.vvportal.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.bravano.vvportal.fragment.BookshelfFragment;
import com.bravano.vvportal.fragment.DiscoverFragment;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.ProfileFragment;
import com.zjupress.aHsBsV1.R;

/**
 * The store: four tabs (Recommend, Discover, Bookshelf, Personal) over the tab bar, with the
 * retained BookStoreDataFragment that loads their data. All tabs' fragments are added when the
 * store starts, so each hears the app's broadcasts (a login, a purchase) before it is first
 * shown; a tab is hidden, not removed, when another tab is chosen, so each keeps its screens (the
 * child pages it pushed) while the user is elsewhere.
 */
public class BookStoreActivity extends PasswordHostActivity implements View.OnClickListener {
    /** Personal centre (purchases, messages): an item's page opens where the store's detail pages live. */
    @Override
    public void openBookDetail(int id, int type, int companyId, String companyIdentifier, String identifier) {
        showItemDetail(id, type, 0, null, companyIdentifier, identifier, companyId, null);
    }

    /** Discover asked for all store data again: the Recommend tab reloads its channels too. */
    public void reloadData() {
        if (recFragment != null) recFragment.reloadPage();
    }

    /** A web (news) item of a news series opens its page (its url, with the member's id). */
    public void openBookStatus(com.bravano.vvportal.model.BookStatusInfo item) {
        openSeriesUrl(item.url);
    }

    /** A series that links to a page opens it (BookSetViews.openUri). */
    public void openSeriesUrl(String url) {
        if (!android.text.TextUtils.isEmpty(url)) com.bravano.vvportal.prefs.BookSetViews.openUri(url, this);
    }

    /**
     * The member liked a news item (its row has stored the like in news_praise): the server counts
     * it (saveNewsLikeCnt).
     */
    public void saveNewsLike(int newsId) {
        com.bravano.vvportal.network.ApiClient.saveNewsLikeCount("news_like", newsId, null);
    }

    /** Shares a news item's title and page through the apps that can send text. */
    public void shareStatus(int id, String title, String url) {
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        send.putExtra(android.content.Intent.EXTRA_TEXT, title + " " + url);
        startActivity(android.content.Intent.createChooser(send, title));
    }

    /** Request code of the scan screen that the scan entry of a tab's root title bar starts. */
    static final int REQUEST_SCAN = 0x5c;

    /**
     * The scan entry of a tab's root title bar (shown while scan_show_state is on): opens the
     * scanner, which hands its link back to onActivityResult.
     */
    public void onTitleLeftClick() {
        startActivityForResult(new android.content.Intent(this, com.bravano.vvportal.scan.ScanActivity.class), REQUEST_SCAN);
    }

    /**
     * A scanned link is read as a store QR link (QrHelper.parseQrUrl) and its item is looked up,
     * activated or loaded (QrHelper.handleQrResult); the Recommend tab opens the item when
     * qr_worker_success comes. A link that names no item is refused with a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN || resultCode != RESULT_OK || data == null) return;
        String link = data.getStringExtra(com.bravano.vvportal.scan.ScanActivity.EXTRA_LINK);
        int userId = com.bravano.vvportal.MyApplication.instance.user != null ? com.bravano.vvportal.MyApplication.instance.user.id : 0;
        com.bravano.vvportal.model.BookListener entity = link == null ? null : com.bravano.vvportal.prefs.QrHelper.parseQrUrl(link, userId);
        if (entity == null || entity.itemId == 0) {
            showToast(R.string.scan_invalid);
            return;
        }
        selectTab(TAB_RECOMMEND);
        try {
            com.bravano.vvportal.prefs.QrHelper.handleQrResult(entity);
        } catch (java.sql.SQLException e) {
            com.bravano.vvportal.logs.ErrorLogger.log(e);
            showToast(R.string.scan_failed);
        }
    }

    /**
     * The Recommend tab asked for its channels again: the red dot of its title bar is set again
     * from the member's unread messages.
     */
    public void onRecReload() {
        if (com.bravano.vvportal.MyApplication.instance.user == null) return;
        final int memberId = com.bravano.vvportal.MyApplication.instance.user.id;
        com.bravano.vvportal.MyApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final int unread = com.bravano.vvportal.dao.BookDao.getInstance().countUnreadMessages(memberId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (recFragment != null) recFragment.updateRedDot(unread);
                        }
                    });
                } catch (java.sql.SQLException e) {
                    com.bravano.vvportal.logs.ErrorLogger.log(e);
                }
            }
        });
    }


    /**
     * Shelf: the page of a book (type 1) or series (2) opens where the store's detail pages live,
     * on the Recommend tab.
     */
    public void showItemDetail(int id, int type, int bookType, String name, String companyIdentifier, String identifier, int companyId, String cover) {
        selectTab(TAB_RECOMMEND);
        if (recFragment == null) return;
        if (type == 1) {
            recFragment.pushCollectFragment(id, companyId, companyIdentifier, identifier);
        } else {
            recFragment.pushPayFragment(id, identifier, name);
        }
    }

    /** Shelf: the books of a shelved series, in a dialog; payFlag is the series' purchase status. */
    public void openSeries(int seriesId, int payFlag) {
        com.bravano.vvportal.dialog.BookshelfSeriesDialog.newInstance(seriesId, payFlag).show(getFragmentManager(), "frag_bookshelf_series");
    }

    /** Shelf: asks for the tab the shelf names (its toggle), e.g. back to the Recommend tab. */
    public void onShelfToggle(int tab, int previousTab) {
        selectTab(tab);
    }
    static final int TAB_RECOMMEND = 0;
    static final int TAB_DISCOVER = 1;
    static final int TAB_BOOKSHELF = 2;
    static final int TAB_PERSONAL = 3;

    private static final String[] TAB_TAGS = {"frag_tab_recommend", "frag_tab_discover",
            "frag_tab_bookshelf", "frag_tab_personal"};
    private static final String KEY_CUR_TAB = "KEY_CUR_TAB";

    private View tabBar;
    private final View[] tabViews = new View[4];
    private int curTab = -1;

    ProfileFragment recFragment;
    DiscoverFragment discoverFragment;
    BookshelfFragment bookshelfFragment;

    /** True when this activity was created afresh, not restored: the Recommend tab then loads. */
    private boolean freshStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
        attachDataFragment();
        bindViews();
        freshStart = savedInstanceState == null;
        int tab = savedInstanceState == null ? TAB_RECOMMEND : savedInstanceState.getInt(KEY_CUR_TAB, TAB_RECOMMEND);
        selectTab(tab);
    }

    private void bindViews() {
        tabBar = findViewById(R.id.ll_book_store_tab_bar);
        tabViews[TAB_RECOMMEND] = findViewById(R.id.tv_tab_recommend);
        tabViews[TAB_DISCOVER] = findViewById(R.id.tv_tab_discover);
        tabViews[TAB_BOOKSHELF] = findViewById(R.id.tv_tab_bookshelf);
        tabViews[TAB_PERSONAL] = findViewById(R.id.tv_tab_personal);
        for (View tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                selectTab(i);
                return;
            }
        }
    }

    /**
     * Shows the tab's fragment and hides the others, adding the tabs' fragments the first time.
     * Choosing the tab that is shown does nothing.
     */
    void selectTab(int tab) {
        if (tab == curTab) return;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment frag = fm.findFragmentByTag(TAB_TAGS[i]);
            if (frag == null) {
                frag = newTabFragment(i);
                ft.add(R.id.fl_book_store_content, frag, TAB_TAGS[i]);
            }
            if (i == tab) {
                ft.show(frag);
            } else if (!frag.isHidden()) {
                ft.hide(frag);
            }
        }
        ft.commit();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == tab);
        }
        curTab = tab;
    }

    private Fragment newTabFragment(int tab) {
        switch (tab) {
            case TAB_DISCOVER:
                return DiscoverFragment.newInstance();
            case TAB_BOOKSHELF:
                return BookshelfFragment.newInstance();
            case TAB_PERSONAL:
                return PersonalFragment.newInstance();
            default:
                return ProfileFragment.newInstance();
        }
    }

    /** The pages pushed inside a tab hide the tab bar; popping back to the tab's root shows it. */
    public void setTabBarVisible(boolean visible) {
        tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the Recommend tab once its views are up. On a fresh start the tab then loads its
     * channels: the stored ones first, and from the server when the stored ones are out of date.
     */
    public void setRecFragment(ProfileFragment fragment) {
        recFragment = fragment;
        if (freshStart) {
            freshStart = false;
            fragment.reloadPage();
        }
    }

    public void attachFragment(DiscoverFragment fragment) {
        discoverFragment = fragment;
    }

    public void attachBookshelf(BookshelfFragment fragment) {
        bookshelfFragment = fragment;
    }

    /**
     * Back first closes the page on top inside the shown tab; at a tab's root it returns to the
     * Recommend tab, and from there it leaves the store.
     */
    @Override
    public void onBackPressed() {
        Fragment frag = getFragmentManager().findFragmentByTag(TAB_TAGS[curTab]);
        boolean atRoot = true;
        if (frag instanceof ProfileFragment) {
            atRoot = ((ProfileFragment) frag).popChildFragment();
        } else if (frag instanceof DiscoverFragment) {
            atRoot = ((DiscoverFragment) frag).popChildFragment();
        } else if (frag instanceof PersonalFragment) {
            atRoot = ((PersonalFragment) frag).handleBackPressed();
        }
        if (!atRoot) return;
        if (curTab != TAB_RECOMMEND) {
            selectTab(TAB_RECOMMEND);
        } else {
            super.onBackPressed();
        }
    }

    /** The back button of a title bar does what the Back key does. */
    public void goBack() {
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CUR_TAB, curTab);
    }
}
