/*
 * Full-screen dialog with three tabs, each a ViewPager page from MenuPagerAdapter with a matching
 * header button: catalog (0), thumbnails (1) and bookmarks (2). currentTab is the shared state. It
 * starts from AppPrefs, is updated and saved back whenever the pager selects a page, and goes into
 * instance state for recreation. Header taps restyle the buttons and jump the pager with no
 * animation, while onPageSelected restores a 400 ms duration for later swipes. Dismissing the
 * dialog makes the activity refresh its menu.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.controls.ViewerPagerFragment;
import com.zjupress.aHsBsV1.R;

public class MenuDialogFragment extends ViewerPagerFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private BookActivity activity;

    private View returnButton;
    private TextView bookmarkButton;
    private TextView menuButton;
    private TextView thumbnailButton;

    /**
     * Tab index: 0 catalog, 1 thumbnails, 2 bookmarks, matching the MenuPagerAdapter positions.
     */
    private int currentTab;

    private MenuPagerAdapter pagerAdapter;

    public static MenuDialogFragment newInstance() {
        return new MenuDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL, and the theme makes the dialog full-screen without a title bar.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogWindowHelper.setupDialog(getDialog(), true);

        View rootView = inflater.inflate(R.layout.viewer_fragment_menu, container, false);

        // Read before initViews and restoreTab, because restoreTab uses it to style the buttons
        // and choose the first page.
        currentTab = AppPrefs.getViewerMenuPage();

        initViews(rootView);

        bindListeners();

        restoreTab();

        return rootView;
    }

    private void initViews(View rootView) {
        returnButton = rootView.findViewById(R.id.btn_menu_return);
        bookmarkButton = (TextView) rootView.findViewById(R.id.btn_menu_bookmark);
        menuButton = (TextView) rootView.findViewById(R.id.btn_menu_menu);
        thumbnailButton = (TextView) rootView.findViewById(R.id.btn_menu_thumbnail);
        pager = (ViewPager) rootView.findViewById(R.id.pager_menu);
    }

    private void bindListeners() {
        returnButton.setOnClickListener(this);
        thumbnailButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        pager.addOnPageChangeListener(this);
    }

    private void restoreTab() {
        selectTab(currentTab);
        setupPager();
    }

    private void setupPager() {
        super.initScroller();
        // Built with the child fragment manager, so the tab fragments are nested inside this
        // dialog.
        pagerAdapter = new MenuPagerAdapter(getChildFragmentManager());
        super.setupPager(pagerAdapter, currentTab);
    }

    private void setPagerItem(int index) {
        // Zero duration makes the jump instant; onPageSelected sets it back to 400 so later swipes
        // animate.
        pagerScroller.duration = 0;
        pager.setCurrentItem(index);
    }

    private void updateBookmarkStyle(Resources res, boolean selected) {
        if (selected) {
            bookmarkButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_selected));
            bookmarkButton.setTextColor(res.getColor(R.color.white));
        } else {
            bookmarkButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark));
            bookmarkButton.setTextColor(res.getColor(R.color.bottom_grey_selected));
        }
    }

    /**
     * Highlights exactly one button for index 0, 1 or 2. Any other index leaves every style
     * unchanged.
     */
    private void selectTab(int index) {
        Resources res = getResources();
        switch (index) {
            case 0:
                updateMenuStyle(res, true);
                updateThumbnailStyle(res, false);
                updateBookmarkStyle(res, false);
                break;
            case 1:
                updateMenuStyle(res, false);
                updateThumbnailStyle(res, true);
                updateBookmarkStyle(res, false);
                break;
            case 2:
                updateMenuStyle(res, false);
                updateThumbnailStyle(res, false);
                updateBookmarkStyle(res, true);
                break;
        }
    }

    private void updateMenuStyle(Resources res, boolean selected) {
        if(selected) {
            menuButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_menu_selected));
            menuButton.setTextColor(res.getColor(R.color.white));
        } else {
            menuButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_menu));
            menuButton.setTextColor(res.getColor(R.color.bottom_grey_selected));
        }
    }

    private void updateThumbnailStyle(Resources res, boolean selected) {
        if(selected) {
            thumbnailButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_thumbnail_selected));
            thumbnailButton.setTextColor(res.getColor(R.color.white));
        } else {
            thumbnailButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_thumbnail));
            thumbnailButton.setTextColor(res.getColor(R.color.bottom_grey_selected));
        }
    }

    // OnPageChangeListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // OnPageChangeListener
    @Override
    public void onPageSelected(int position) {
        // Restores the animation that setPagerItem zeroed for a header tap.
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
            case 2:
                selectTab(2);
                currentTab = 2;
                break;
        }
        // Saved on each selection, so the next opening starts on this tab.
        AppPrefs.setViewerMenuPage(currentTab);
    }

    // OnPageChangeListener
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The button is disabled at once and re-enabled after clickable_time by
        // ClickableResetTask, so repeated taps in that window are ignored. Tapping the tab that is
        // already current does nothing beyond this delay.
        v.setClickable(false);
        switch (v.getId()) {
            case R.id.btn_menu_menu:
                if (currentTab != 0) {
                    selectTab(0);
                    setPagerItem(0);
                }
                break;
            case R.id.btn_menu_bookmark:
                if (currentTab != 2) {
                    selectTab(2);
                    setPagerItem(2);
                }
                break;
            case R.id.btn_menu_return:
                // Allows state loss, so the return button still works after the state has been
                // saved.
                dismissAllowingStateLoss();
                break;
            case R.id.btn_menu_thumbnail:
                if (currentTab != 1) {
                    selectTab(1);
                    setPagerItem(1);
                }
                break;
        }

        int clickableTime = getResources().getInteger(R.integer.clickable_time);
        v.postDelayed(new ClickableResetTask(this, v), clickableTime);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        Resources res = getResources();
        // Sizes the dialog window and sets its left_menu_anim animation each time the dialog
        // starts.
        DialogWindowHelper.applyMenuDialogLayout(dialog, res);
        dialog.getWindow().setWindowAnimations(R.style.left_menu_anim);
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookActivity) getActivity();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from the return button or otherwise.
        activity.refreshMenu();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A restored tab overrides the one read from AppPrefs in onCreateView.
        if(savedInstanceState != null){
            currentTab = savedInstanceState.getInt("KEY_CURRENT_PAGE");
            pager.setCurrentItem(currentTab);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onViewStateRestored reads.
        outState.putInt("KEY_CURRENT_PAGE", currentTab);
    }
}
