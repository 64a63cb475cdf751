/*
 * Drives the viewer's toolbar layer: a header bar, a footer bar, a floating switch-tool button and
 * an audio download info panel, all slid in and out with ObjectAnimator translations. Shown or
 * hidden status is mirrored in ViewerState.toolbarShown, which refreshToolbarState reads to
 * restore the bars without animation. A Handler built in onAttachContext carries delayed messages
 * to ToolbarHandlerCallback, which hides the audio panel after 3 s and the switch-tool button
 * after 5 s. Callers must attach the fragment, assign viewerState and call bindViews before
 * setupListeners, since each step dereferences what the earlier one set.
 */
package com.bravano.vvportal.viewer.controls;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.viewer.ViewerState;
import com.bravano.vvportal.viewer.activity.BaseViewerActivity;
import com.zjupress.aHsBsV1.R;

public class ViewerToolbarFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * These are the what codes ToolbarHandlerCallback switches on (1 calls hideAudioInfo, 2 calls
     * hideSwitchTool), so changing them needs the same change there.
     */
    protected final int msgHideAudioInfo = 1;
    protected final int msgHideSwitchTool = 2;
    /**
     * All values are in milliseconds: the panel hides 3000 ms and the switch button 5000 ms after
     * being shown. Panel slides take 500 ms, and header and footer slides take 200 ms.
     */
    private final long audioInfoDelay = 3 * 1000;
    private final long animationDuration = 500;
    protected final long shortAnimationDuration = 200;
    private final long switchToolDelay = 5 * 1000;

    protected RelativeLayout headerBar;
    protected ImageButton footerMenuButton;
    protected ImageButton bookmarkButton;
    protected ImageButton shareButton;
    protected ImageButton searchButton;
    protected ImageButton loginButton;
    protected ImageButton buyButton;
    protected ImageButton quitButton;
    protected ImageButton switchToolButton;
    protected RelativeLayout footerBar;
    protected TextView pageNumberText;
    protected TextView bookNameText;
    protected RelativeLayout audioDownloadInfoLayout;

    /**
     * This class reads isTrial and book.chargeType and reads and writes toolbarShown and
     * toolbarLocked. It must be set before setupListeners or any show or hide call.
     */
    protected ViewerState viewerState;
    public BaseViewerActivity viewerActivity;
    protected FragmentManager fragmentManager;

    public String volleyTag;

    /**
     * Created in onAttachContext, so every method that posts or removes messages needs the
     * fragment attached first.
     */
    protected Handler handler;

    public ToolbarCallback callback;

    /**
     * Removing the pending hide restarts the countdown. Two calls 2 s apart keep the panel up
     * until 3 s after the second call.
     */
    private void showAudioInfo() {
        handler.removeMessages(msgHideAudioInfo);
        audioDownloadInfoLayout.setVisibility(View.VISIBLE);
        animateTranslationY(audioDownloadInfoLayout, -audioDownloadInfoLayout.getHeight(), 0, animationDuration, false);
        // hide audio info 3s later
        handler.sendEmptyMessageDelayed(msgHideAudioInfo, audioInfoDelay);
    }

    /**
     * The VISIBLE check makes a repeated call, such as the delayed message after a manual hide, a
     * no-op once the panel is GONE.
     */
    void hideAudioInfo() {
        // slide up, then set GONE when the animation ends
        if (audioDownloadInfoLayout.getVisibility() == View.VISIBLE)
            animateTranslationY(audioDownloadInfoLayout, 0, -audioDownloadInfoLayout.getHeight(), animationDuration, true);
    }

    /**
     * Delegates to ScreenUtil.hideActivityKeyboard with the host activity.
     */
    private void applyImmersiveMode() {
        ScreenUtil.hideActivityKeyboard(viewerActivity);
    }

    /**
     * Empty hook that subclasses can override; onViewClick calls it for btn_footer_menu.
     */
    protected void onFooterMenuClick() {

    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BaseViewerActivity or this cast throws.
        viewerActivity = (BaseViewerActivity) getActivity();
        fragmentManager = viewerActivity.fragmentManager;
        // Uses the calling thread's Looper, here the main thread, so the delayed hides run on the
        // UI thread.
        handler = new Handler(new ToolbarHandlerCallback(this));
    }

    /**
     * A fresh start gets "tag_viewer_act" plus the current millisecond count. After recreation,
     * the saved tag is restored, so the tag stays the same; a missing key yields null.
     */
    protected void initVolleyTag(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            long timeStamp = System.currentTimeMillis();
            volleyTag = "tag_viewer_act" + timeStamp;
        } else {
            volleyTag = savedInstanceState.getString("key_frag_volley_tag");
        }
    }

    /**
     * setupListeners and the show and hide methods dereference these fields without null checks,
     * so the layout must contain every id.
     */
    protected void bindViews(View view) {
        switchToolButton = (ImageButton) view.findViewById(R.id.btn_switch_tool);
        searchButton = (ImageButton) view.findViewById(R.id.btn_search);
        quitButton = (ImageButton) view.findViewById(R.id.btn_quit);
        loginButton = (ImageButton) view.findViewById(R.id.btn_login);
        buyButton = (ImageButton) view.findViewById(R.id.btn_buy);
        headerBar = (RelativeLayout) view.findViewById(R.id.rl_header_bar);
        footerBar = (RelativeLayout) view.findViewById(R.id.rl_footer_bar);
        footerMenuButton = (ImageButton) view.findViewById(R.id.btn_footer_menu);
        bookmarkButton = (ImageButton) view.findViewById(R.id.btn_book_mark);
        shareButton = (ImageButton) view.findViewById(R.id.btn_share);
        audioDownloadInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_audio_download_info);
        pageNumberText = (TextView) view.findViewById(R.id.pageNumber);
        bookNameText = (TextView) view.findViewById(R.id.bookName);
        BookSetViews.hideView(shareButton);
    }

    protected void setupListeners() {
        footerBar.setOnTouchListener(this);
        headerBar.setOnTouchListener(this);
        quitButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        switchToolButton.setOnClickListener(this);
        footerMenuButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);

        // Share is GONE for detachStatus 1, 2 or 4 and clickable for any other value.
        if (MyApplication.instance.appInfo.detachStatus == 1 || MyApplication.instance.appInfo.detachStatus == 2
                || MyApplication.instance.appInfo.detachStatus == 4) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setOnClickListener(this);
        }

        // Login appears only for a trial with chargeType 2, and buy only for a trial with
        // chargeType 3, so at most one of them starts visible.
        if (!viewerState.isTrial || viewerState.book.chargeType != 2) {
            loginButton.setVisibility(View.GONE);
        } else {
            loginButton.setOnClickListener(this);
        }

        if (!viewerState.isTrial || viewerState.book.chargeType != 3) {
            buyButton.setVisibility(View.GONE);
        } else {
            buyButton.setOnClickListener(this);
        }
    }

    /**
     * Start and end are translationY offsets in pixels. A true last argument makes
     * ToolbarAnimationListener set the view GONE, not INVISIBLE, when the slide ends.
     */
    protected void animateTranslationY(View target, float start, float end, long duration, boolean setInvisibleOnEnd) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(target, "translationY", start, end);
        translationY.setDuration(duration);
        translationY.addListener(new ToolbarAnimationListener(this, setInvisibleOnEnd, target));
        translationY.start();
    }

    /**
     * The header slides down from one header height above, and the footer slides up from one
     * footer height below, both reaching 0.
     */
    protected void showToolbars() {
        headerBar.setVisibility(View.VISIBLE);
        footerBar.setVisibility(View.VISIBLE);
        //animate to show
        animateTranslationY(headerBar, -headerBar.getHeight(), 0, shortAnimationDuration, false);
        animateTranslationY(footerBar, footerBar.getHeight(), 0, shortAnimationDuration, false);
        viewerState.toolbarShown = true;
        switchToolButton.setSelected(true);
    }

    /**
     * Applies toolbarShown at once with no animation; hidden bars become INVISIBLE here, whereas
     * hideToolbars leaves them GONE.
     */
    protected void refreshToolbarState() {
        if (viewerState.toolbarShown) {
            applyImmersiveMode();
            headerBar.setVisibility(View.VISIBLE);
            footerBar.setVisibility(View.VISIBLE);
            switchToolButton.setSelected(true);
        } else {
            headerBar.setVisibility(View.INVISIBLE);
            footerBar.setVisibility(View.INVISIBLE);
            switchToolButton.setSelected(false);
        }
    }

    /**
     * The switch button's 5 s hide takes effect because toolbarShown is already false when that
     * message arrives.
     */
    protected void hideToolbars() {
        //animate to hide
        animateTranslationY(headerBar, 0, -headerBar.getHeight(), shortAnimationDuration, true);
        animateTranslationY(footerBar, 0, footerBar.getHeight(), shortAnimationDuration, true);
        applyImmersiveMode();
        showSwitchTool();
        viewerState.toolbarShown = false;
        switchToolButton.setSelected(false);
    }

    /**
     * Hiding through the toggle also clears toolbarLocked; showing leaves it unchanged.
     */
    public void toggleToolbars() {
        if (!viewerState.toolbarShown) {
            showToolbars();
        } else {
            hideToolbars();
            viewerState.toolbarLocked = false;
        }
    }

    public void setAudioInfoVisible(boolean visible) {
        if (visible) {
            showAudioInfo();
        } else {
            hideAudioInfo();
        }
    }

    /**
     * Each call restarts the 5 s countdown, as showAudioInfo does for its panel.
     */
    public void showSwitchTool() {
        handler.removeMessages(msgHideSwitchTool);
        switchToolButton.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(msgHideSwitchTool, switchToolDelay);
    }

    /**
     * If the toolbars were shown during the wait, the button stays visible.
     */
    protected void hideSwitchTool() {
        if (!viewerState.toolbarShown) {
            switchToolButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void onSearchClick() {

    }

    protected void onShareClick() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // drop pending hide messages
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initVolleyTag reads this same key back.
        outState.putString("key_frag_volley_tag", volleyTag);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //consume touches so they never reach the views below
        return true;
    }

    /**
     * Search, share and footer menu go to the overridable hooks, while bookmark and quit go to
     * callback when it is set. Login calls reloadViewer(true), and buy hands the current state to
     * onCourseAdded.
     */
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                onSearchClick();
                break;
            case R.id.btn_switch_tool:
                toggleToolbars();
                break;
            case R.id.btn_book_mark:
                if (callback != null) callback.onBookmarkClick();
                break;
            case R.id.btn_share:
                onShareClick();
                break;
            case R.id.btn_quit:
                if (callback != null) callback.onQuitClick();
                break;
            case R.id.btn_footer_menu:
                onFooterMenuClick();
                break;
            case R.id.btn_login:
                viewerActivity.reloadViewer(true);
                break;
            case R.id.btn_buy:
                viewerActivity.onCourseAdded(viewerState);
                break;
        }
    }

    /**
     * Swaps login for buy regardless of the chargeType check in setupListeners, then notifies
     * callback if it is set.
     */
    public void showBuyButton() {
        loginButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onBuyButtonShown();
        }
    }
}
