/*
 * Full-screen dialog fragment with a two-page ViewPager: page 0 lists the table of contents and
 * page 1 the bookmarks. Two tab labels mirror the pager. Tapping a tab jumps to its page with no
 * scroll animation, while swiping animates and restyles the tabs through onPageSelected. The
 * selected page is read from AppPrefs when the view is built and written back whenever a page is
 * selected. It is also kept in the saved instance state. Dismissing the dialog asks the activity
 * to refresh its toolbar.
 */
package com.bravano.vvportal.viewer.epub.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.viewer.activity.EpubActivity;
import com.bravano.vvportal.viewer.controls.ViewerPagerFragment;
import com.zjupress.aHsBsV1.R;

public class EpubMenuDialog extends ViewerPagerFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    private View returnButton;
    private TextView menuTab;
    private TextView bookmarkTab;

    private EpubActivity activity;

    /**
     * Index of the shown page, 0 or 1; selectTab styles nothing for other values.
     */
    private int currentTab;
    private MenuPagerAdapter pagerAdapter;

    public static EpubMenuDialog newInstance() {
        return new EpubMenuDialog();
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (EpubActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        DialogWindowHelper.setupDialog(getDialog(), true);
        View v = inflater.inflate(R.layout.viewer_fragment_epub_menu, container, false);

        // Must be read before refreshTabs, which styles the tabs and opens the pager at this
        // index.
        currentTab = AppPrefs.getViewerEpubMenuPage();

        // bindViews assigns the inherited pager, so it has to run before bindListeners and
        // setupPager use it.
        bindViews(v);
        bindListeners();
        refreshTabs();

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The same key is read back in onViewStateRestored.
        outState.putInt("KEY_EPUB_MENU_CURRENT_PAGE", currentTab);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        activity.refreshToolBarState();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("KEY_EPUB_MENU_CURRENT_PAGE");
            // When this differs from the pager's page, the page-change listener registered in
            // bindListeners restyles the tabs and saves the index.
            pager.setCurrentItem(currentTab);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // Layout and a slide animation are applied to the dialog window each time the fragment
        // starts.
        DialogWindowHelper.applyMenuDialogLayout(dialog, getResources());

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.left_menu_anim);
    }

    private void refreshTabs() {
        selectTab(currentTab);
        setupPager();
    }

    private void bindListeners() {
        returnButton.setOnClickListener(this);
        menuTab.setOnClickListener(this);
        bookmarkTab.setOnClickListener(this);
        pager.addOnPageChangeListener(this);
    }

    private void setupPager() {
        super.initScroller();
        // Uses the child fragment manager, so the two list fragments belong to this dialog rather
        // than to the activity.
        pagerAdapter = new MenuPagerAdapter(getChildFragmentManager());
        super.setupPager(pagerAdapter, currentTab);
    }

    private void bindViews(View v) {
        returnButton = v.findViewById(R.id.btn_menu_return);
        menuTab = (TextView) v.findViewById(R.id.btn_menu_menu);
        bookmarkTab = (TextView) v.findViewById(R.id.btn_menu_bookmark);
        pager = (ViewPager) v.findViewById(R.id.pager_menu);
    }

    private void selectTab(int tab) {
        Resources r = getResources();
        switch (tab) {
            case 0:
                // Menu
                styleMenuTab(r, true);
                styleBookmarkTab(r, false);
                break;
            case 1:
                // Bookmark
                styleMenuTab(r, false);
                styleBookmarkTab(r, true);
                break;
        }
    }

    private void styleMenuTab(Resources r, boolean toHold) {
        if (toHold) {
            menuTab.setBackground(r.getDrawable(R.drawable.viewer_bg_corner_menu_menu_selected));
            menuTab.setTextColor(r.getColor(R.color.white));
        } else {
            menuTab.setBackground(r.getDrawable(R.drawable.viewer_bg_corner_menu_menu));
            menuTab.setTextColor(r.getColor(R.color.bottom_grey_selected));
        }

    }

    private void styleBookmarkTab(Resources r, boolean toHold) {
        if (toHold) {
            bookmarkTab.setBackground(r.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_selected));
            bookmarkTab.setTextColor(r.getColor(R.color.white));
        } else {
            bookmarkTab.setBackground(r.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark));
            bookmarkTab.setTextColor(r.getColor(R.color.bottom_grey_selected));
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Resets the scroll duration to 400 after showPage set it to 0, so later swipes scroll
        // visibly again.
        pagerScroller.duration = 400;

        switch (position) {
            case 0:
                selectTab(0);
                currentTab = 0;
                break;
            case 1:
                selectTab(1);
                currentTab = 1;
                break;
        }

        // Persisted so the next opening of the menu starts on this page, as read in onCreateView.
        AppPrefs.setViewerEpubMenuPage(currentTab);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // The tapped view is disabled at once and re-enabled after the clickable_time delay, so a
        // quick double tap is ignored. This happens even when the tapped tab is already current.
        v.setClickable(false);

        switch (v.getId()) {
            case R.id.btn_menu_return:
                // Allowing state loss lets the dismiss go through even after the activity has
                // saved its state.
                dismissAllowingStateLoss();
                break;
            case R.id.btn_menu_menu:
                if (currentTab != 0) {
                    selectTab(0);
                    // showPage jumps without animation; onPageSelected then records currentTab and
                    // resets the duration.
                    showPage(0);
                }
                break;
            case R.id.btn_menu_bookmark:
                if (currentTab != 1) {
                    selectTab(1);
                    showPage(1);
                }
                break;
        }

        v.postDelayed(new ClickReenabler(this, v), getResources().getInteger(R.integer.clickable_time));
    }

    private void showPage(int page) {
        // A zero duration makes the jump immediate; onPageSelected sets it back to 400.
        pagerScroller.duration = 0;
        pager.setCurrentItem(page);
    }
}
