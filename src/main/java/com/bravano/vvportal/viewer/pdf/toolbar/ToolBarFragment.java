/*
 * Builds the viewer toolbar for book pages, adding to the shared toolbar base three music buttons,
 * a spinning background-music button, a page-number label, and menu, search and share actions.
 * onCreateView sets up in a fixed order. It copies layout flags and the book state from the
 * hosting BookActivity, reads the header height and saved spin angle, then binds views and builds
 * the animator from that angle. Next it sets up listeners, which makes the activity the callback,
 * and finally hands the buttons and animator to that callback. The background-music button moves
 * down by the header height while toolbars are shown and back when hidden, and its angle survives
 * recreation through the saved bundle.
 */
package com.bravano.vvportal.viewer.pdf.toolbar;

import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import com.bravano.vvportal.async.DialogHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.controls.ViewerToolbarFragment;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.bravano.vvportal.viewer.pdf.menu.MenuDialogFragment;
import com.bravano.vvportal.viewer.pdf.search.SearchFragment;
import com.zjupress.aHsBsV1.R;

public class ToolBarFragment extends ViewerToolbarFragment {

    /**
     * Bound in bindViews and handed to the callback through onButtonsReady; null before
     * onCreateView.
     */
    public ImageButton btnPageImageMusic, btnPageLinkMusic;
    public ImageButton btnPageBgm;
    /**
     * Built here but never started here; the callback receives it and controls playback.
     */
    public ObjectAnimator rotateAnimator;

    /**
     * Copied from the activity's isLandscape in onCreateView. Together with singlePageMode it picks
     * the page-number format.
     */
    private boolean isLandscape;
    /**
     * Copied from the activity's singlePageMode in onCreateView.
     */
    private boolean singlePageMode;

    /**
     * Header bar height in pixels from resources; the background-music button is shifted down by
     * this while toolbars are shown.
     */
    private float headerBarHeight;
    /**
     * Angle the background-music button starts at, restored from the saved bundle or else 0.
     */
    private float musicRotation;

    /**
     * Same object as the inherited viewerState, kept with its BookInfo type to reach page and book
     * fields.
     */
    private BookInfo viewerState2;

    public static ToolBarFragment newInstance() {
        return new ToolBarFragment();
    }

    /**
     * Called from setupListeners; onCreateView later casts the stored callback to ToolBarCallback.
     */
    private void setCallback(ToolBarCallback callback) {
        this.callback = callback;
    }

    /**
     * Must run before bindViews, which reads musicRotation; getResources needs the fragment
     * attached to its activity.
     */
    private void initFromBundle(Bundle savedInstanceState) {
        headerBarHeight = getResources().getDimension(R.dimen.viewer_header_bar_height);

        if (savedInstanceState != null) {
            musicRotation = savedInstanceState.getFloat(KEY_ANIM_ROTATION, 0f);
        } else {
            musicRotation = 0f;
        }
    }

    /**
     * Sets the start position without animation, matching whether toolbars are shown; showToolbars
     * and hideToolbars animate between the same two offsets.
     */
    private void updateBgmOffset() {
        if (viewerState.toolbarShown) {
            btnPageBgm.setTranslationY(headerBarHeight);
        } else {
            btnPageBgm.setTranslationY(0);
        }
    }

    @Override
    protected void bindViews(View contentView) {
        super.bindViews(contentView);
        btnPageImageMusic = (ImageButton) contentView.findViewById(R.id.btn_page_image_music);
        btnPageLinkMusic = (ImageButton) contentView.findViewById(R.id.btn_page_link_music);
        btnPageBgm = (ImageButton) contentView.findViewById(R.id.btn_page_bgm);

        btnPageBgm.setRotation(musicRotation);
        // The animator runs from the restored angle to 360 over 12 seconds, linearly and without
        // end. Each repeat starts again from musicRotation, so a restored angle of 90 makes every
        // cycle turn 270 degrees.
        rotateAnimator = ObjectAnimator.ofFloat(btnPageBgm, "rotation", musicRotation, 360);
        rotateAnimator.setDuration(12 * 1000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    public void setBookmarked(boolean isSelected) {
        if (isSelected) {
            bookmarkButton.setSelected(true);
        } else {
            bookmarkButton.setSelected(false);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The cast means the host must be a BookActivity; otherwise a ClassCastException is thrown
        // here.
        setCallback((BookActivity) viewerActivity);
    }

    /**
     * The spread format "from-to/count" is used only when isLandscape && !singlePageMode; otherwise it
     * shows "start/count". With count 20: a single cover (0,1) shows "1/20", a last lone page
     * (20,21) shows "20/20", and a spread (4,5) shows "4-5/20".
     */
    public void updatePageInfo() {

        if (isLandscape && !singlePageMode) {
            int fromPageNo = viewerState2.leftPage;
            int toPageNo = viewerState2.rightPage;
            // Only layout 1 treats leftPage 0 as a lone right page and shows rightPage. In both
            // layouts, a rightPage past pageCount shows leftPage alone.
            if (viewerState2.pageLayout == 1) {
                if (fromPageNo == 0) {
                    pageNumberText.setText(String.format("%d/%d", toPageNo, viewerState2.pageCount));
                } else if (toPageNo > viewerState2.pageCount) {
                    pageNumberText.setText(String.format("%d/%d", fromPageNo, viewerState2.pageCount));
                } else {
                    pageNumberText.setText(String.format("%d-%d/%d", fromPageNo, toPageNo, viewerState2.pageCount));
                }
            } else {
                if (toPageNo > viewerState2.pageCount) {
                    pageNumberText.setText(String.format("%d/%d", fromPageNo, viewerState2.pageCount));
                } else {
                    pageNumberText.setText(String.format("%d-%d/%d", fromPageNo, toPageNo, viewerState2.pageCount));
                }
            }
        } else {
            // Portrait or single-page mode shows leftPage only, even when rightPage is set.
            pageNumberText.setText(String.format("%d/%d", viewerState2.leftPage, viewerState2.pageCount));
        }
    }

    public void refreshMenu() {
        // Clears the selected state that onFooterMenuClick sets on the menu button.
        footerMenuButton.setSelected(false);
    }

    @Override
    protected void showToolbars() {
        super.showToolbars();
        // ofFloat with a single value animates from the current translationY, so a toggle in
        // mid-animation continues from where the button is.
        ObjectAnimator backgroundMusicAnimator = ObjectAnimator.ofFloat(btnPageBgm, "translationY", headerBarHeight);
        backgroundMusicAnimator.setDuration(200L);
        backgroundMusicAnimator.start();
    }

    @Override
    protected void hideToolbars() {
        super.hideToolbars();
        ObjectAnimator backgroundMusicAnimator = ObjectAnimator.ofFloat(btnPageBgm, "translationY", 0f);
        backgroundMusicAnimator.setDuration(200L);
        backgroundMusicAnimator.start();
    }

    @Override
    protected void onFooterMenuClick() {
        // Reuses a menu dialog still registered under the tag, otherwise creates one; either way
        // it is shown under that same tag.
        MenuDialogFragment menuDialogFragment = (MenuDialogFragment) fragmentManager.findFragmentByTag("tag_frag_viewer_menu");
        if (menuDialogFragment != null) {
            menuDialogFragment.show(fragmentManager, "tag_frag_viewer_menu");
        } else {
            menuDialogFragment = MenuDialogFragment.newInstance();
            menuDialogFragment.show(fragmentManager, "tag_frag_viewer_menu");
        }
        footerMenuButton.setSelected(true);
    }

    public void refreshAfterLogin() {
        loginButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
    }

    @Override
    protected void onSearchClick() {
        // Marks search as visible in the shared book state before the fragment is shown.
        viewerState2.searchVisible = true;
        SearchFragment searchFragment = (SearchFragment) fragmentManager.findFragmentByTag("tag_frag_viewer_search");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The search fragment is added to rl_tool_bar only once; later clicks just show the
        // existing one.
        if(searchFragment != null) {
            transaction.show(searchFragment).commit();
        } else {
            searchFragment = SearchFragment.newInstance();
            transaction.add(R.id.rl_tool_bar, searchFragment, "tag_frag_viewer_search");
            transaction.show(searchFragment).commit();
        }
    }

    @Override
    protected void onShareClick() {
        // Builds the cover image URL from the book's fields and passes it, with the book's name,
        // author and ids, to the share dialog.
        String shareImgPath = ImageLoader.getCoverUrl(viewerState2.book.type, viewerState2.book.companyIdentifier, viewerState2.book.identifier, viewerState2.book.cover, false);
        DialogHelper.showShareDialog(shareImgPath, viewerState2.book.name, viewerState2.book.author, fragmentManager, viewerState2.book.id, viewerState2.book.companyId, 0, 0);
    }

    @Override
    public void toggleToolbars() {
        super.toggleToolbars();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // super.onClick runs for every click; only onViewClick is skipped when
        // ScreenUtil.isFrequentCall returns true.
        if (ScreenUtil.isFrequentCall()) {
            return;
        }
        onViewClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the fragment layout
        View rootView = inflater.inflate(R.layout.viewer_fragment_tool_bar, container, false);
        // Flags and state are read first, because updatePageInfo and updateBgmOffset depend on
        // them. viewerState is set to the same object so the base class and updateBgmOffset read
        // the same state.
        isLandscape = ((BookActivity)viewerActivity).isLandscape;
        singlePageMode = ((BookActivity)viewerActivity).singlePageMode;
        viewerState2 = ((BookActivity)viewerActivity).bookState;
        viewerState = viewerState2;
        initFromBundle(savedInstanceState);
        bindViews(rootView);
        initVolleyTag(savedInstanceState);
        refreshToolbarState();
        updateBgmOffset();
        showSwitchTool();
        // setupListeners sets the callback, so it must run before the onButtonsReady call below.
        setupListeners();
        bookNameText.setText(viewerState2.book.name);
        if (callback != null) {
            ((ToolBarCallback) callback).onButtonsReady(btnPageImageMusic, btnPageLinkMusic, btnPageBgm, rotateAnimator);
        }
        return rootView;
    }

    /**
     * Bundle key for the background-music button angle, written in onSaveInstanceState and read in
     * initFromBundle.
     */
    private static final String KEY_ANIM_ROTATION = "key_anim_rotation";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live angle, including any spin in progress, but only once the views have been
        // bound.
        if (btnPageBgm != null) outState.putFloat(KEY_ANIM_ROTATION, btnPageBgm.getRotation());
    }
}
