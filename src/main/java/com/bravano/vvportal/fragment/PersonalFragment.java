/*
 * Runs the personal centre page. A header shows the user's head image and account, with buttons
 * for purchases, messages, activation, service, settings and profile editing, and a child area
 * shows whichever of those pages is open. Clicks, host callbacks and child callbacks each end in
 * an open method: it shows the child through FragmentNavigator on the child FragmentManager,
 * applies the matching header, and records the page in curFragment or the dialog in curDialog.
 * Back handling, header restore and onSaveInstanceState all read those two ints. Pad layouts keep
 * a side list with highlighted labels and a title, phone layouts show or hide a navigation page,
 * and onPlay and onPlayStopped start or cancel background loads.
 */
package com.bravano.vvportal.fragment;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.PasswordHostActivity;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.callback.PlayerListener;
import com.bravano.vvportal.dialog.AlertDialogFragment;
import com.bravano.vvportal.dialog.DialogHost;
import com.bravano.vvportal.dialog.DialogOwner;
import com.bravano.vvportal.dialog.ModifyNickNameDialog;
import com.bravano.vvportal.dialog.ModifyPasswordDialog;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.util.PersonalPageHelper;
import com.bravano.vvportal.async.EditInfoBroadcaster;
import com.bravano.vvportal.async.FragmentNavigator;
import com.bravano.vvportal.async.LoginWorker;
import com.bravano.vvportal.async.UserWorker;
import com.zjupress.aHsBsV1.R;

/**
 * Implements many callback interfaces so that child fragments, dialogs and the host all report
 * back to this one object. After the fragment is recreated, attachListenersToFragments must wire
 * the restored children to it again.
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener, DialogHost, DialogOwner, EditInfoCallback, SettingActionListener, LoadListener, PlayerListener {
    private static final String KEY_CUR_FRAGMENT = "KEY_CUR_FRAGMENT";
    private static final String KEY_CUR_DIALOG = "KEY_CUR_DIALOG";
    /**
     * Tags under which each child fragment or dialog is added to the child FragmentManager and
     * later found again by findFragmentByTag. They must match the tags passed to FragmentNavigator
     * and AlertDialogFragment.
     */
    private static final String FRAG_PERSONAL_ACTIVATE = "frag_personal_activate";
    private static final String FRAG_PERSONAL_SERVICE = "frag_personal_service";
    private static final String FRAG_PERSONAL_MESSAGE = "frag_personal_message";
    private static final String FRAG_PERSONAL_SETTING = "frag_personal_setting";
    private static final String FRAG_PERSONAL_EDIT_INFO = "frag_personal_edit_info";
    private static final String FRAG_PERSONAL_AGREEMENT = "frag_personal_agreement";
    private static final String FRAG_PERSONAL_ABOUT_US = "frag_personal_about_us";
    private static final String FRAG_PERSONAL_PURCHASE = "frag_personal_purchase";
    private static final String FRAG_PERSONAL_MOD_PASSWORD = "frag_personal_mod_password";
    private static final String FRAG_PERSONAL_MOD_NICK_NAME = "frag_personal_mod_nick_name";
    private static final String FRAG_PERSONAL_CLEAR_CACHE = "frag_personal_clear_cache";
    /**
     * Integer.MIN_VALUE marks "nothing open" because it cannot clash with any page id from 0 to 7.
     */
    private static final int NO_FRAGMENT = Integer.MIN_VALUE;
    /**
     * Page ids stored in curFragment. Only equality checks and the saved Bundle use them, so their
     * order has no meaning.
     */
    private static final int ABOUT_US_FRAGMENT = 5;
    private static final int AGREEMENT_FRAGMENT = 4;
    private static final int EDIT_INFO_FRAGMENT = 3;
    private static final int SETTING_FRAGMENT = 2;
    private static final int MESSAGE_FRAGMENT = 1;
    private static final int PURCHASED_FRAGMENT = 0;
    private static final int SERVICE_FRAGMENT = 6;
    private static final int ACTIVATE_FRAGMENT = 7;
    /**
     * Dialog ids live in curDialog, a field separate from curFragment. That is why values 6 and 7
     * can repeat the service and activate page ids without a clash.
     */
    private static final int NO_DIALOG = Integer.MIN_VALUE;
    private static final int MOD_PASSWORD_DIALOG = 6;
    private static final int MOD_NICK_NAME_DIALOG = 7;
    private TextView titleText;
    private View settingButtonPhone;
    private View loginButton;
    private TextView accountText;
    private TextView messageCountText;
    /**
     * Only bound on pad layouts, and slideChildOut uses it only behind the same isPad check.
     */
    View childFragmentContainer;
    private NetworkImageView userHeadImage;
    private View purchaseButton;
    private View messageButton;
    private View settingButtonPad;
    private View loginButtonPad;
    private View returnButtonPad;
    private TextView messageLabel;
    private TextView purchaseLabel;
    private TextView settingLabelPad;
    private View editInfoButton;
    private View activateButton;
    private View serviceButton;
    private TextView activateLabel;
    private TextView serviceLabel;
    /**
     * The hosting activity, cast in onAttachContext. It receives the message-count updates, login
     * requests and personal tab toggling.
     */
    PasswordHostActivity host;
    /**
     * The child FragmentManager from onCreate. Every child page and dialog lives on this manager,
     * and its back stack decides what the back key does.
     */
    FragmentManager fragmentManager;
    ObjectAnimator slideAnimator;
    /**
     * Created in onCreate on the thread that builds the fragment. onDestroy clears all of its
     * pending callbacks, including the ReloadRunnable posted by popFragment.
     */
    private Handler handler;
    /**
     * Volley request tag made unique per instance with the creation time. onDestroy cancels every
     * request carrying it, and requestPersonalInfo passes it on to UserWorker.
     */
    String instanceTag;
    /**
     * Id of the open child page, or NO_FRAGMENT. The open methods and popChildFragment update it,
     * and it is saved across recreation.
     */
    public int curFragment;
    private int curDialog;
    /**
     * Only ever set to true, by onCacheSizeRequest. After the first request, every later onPlay
     * runs the user info task again.
     */
    private boolean needLoadUserInfo;
    /**
     * The latest user info task, kept only so that onPlayStopped can cancel it. Each loadUserInfo
     * call replaces it.
     */
    private LoadPersonalSettingTask userInfoTask;
    private MessageReceiver2 userInfoReceiver;
    private ButtonClickListener clearCacheListener;

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    /**
     * Full refresh with no login-side effects, unlike onLoginChanged.
     */
    final void reload() {
        refreshAll();
    }

    /**
     * Refreshes the page and then calls LoginWorker.logout before it checks the login state. The
     * personal tab on the host is disabled only when the check still reports a normal or
     * third-party login.
     */
    final void onLoginChanged() {
        refreshAll();
        LoginWorker.logout();
        if (LoginWorker.isLoggedIn() || LoginWorker.isThirdPartyLogin()) {
            host.setPersonalTabEnabled(false);
        }
    }

    /**
     * Order matters: child pages are closed and state reset first, then account text and head
     * image are rebuilt, the message count is reloaded, and the child area slides.
     */
    private void refreshAll() {
        resetFragmentState();
        initUi();
        loadMessageCount();
        slideChildOut();
    }

    /**
     * On pads the children are removed and the side list is cleared. On phones the top back stack
     * entry is popped and the navigation page hidden. Both end with no page and no dialog
     * recorded.
     */
    private void resetFragmentState() {
        if (DisplayUtil.isPad()) {
            clearTitlePad();
            FragmentNavigator.removePersonalFragments(fragmentManager);
            clearLabelHighlight();
        } else {
            popFragment();
            hidePhoneNav();
        }
        curFragment = NO_FRAGMENT;
        curDialog = NO_DIALOG;
    }

    /**
     * Pops one entry in both cases. With more than one entry on the stack it also posts a
     * ReloadRunnable to run after the pop has settled. The pop is asynchronous, so anything that
     * reads the stack right after this call still sees the old count.
     */
    final void popFragment() {
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            fragmentManager.popBackStack();
        } else {
            fragmentManager.popBackStack();
            handler.post(new ReloadRunnable(this));
        }
    }

    /**
     * Back navigation on phones only; on pads this does nothing. After the pop, agreement and
     * about-us return to the settings header, because they are opened from settings. An open
     * password or nickname dialog returns to the edit-info header. Anything else hides the
     * navigation page and clears both ids.
     */
    private void popChildFragment() {
        if (!DisplayUtil.isPad()) {
            fragmentManager.popBackStack();
            if (curFragment == AGREEMENT_FRAGMENT || curFragment == ABOUT_US_FRAGMENT) {
                returnToSetting();
            } else if (curDialog == MOD_PASSWORD_DIALOG) {
                returnToEditInfo();
            } else if (curDialog == MOD_NICK_NAME_DIALOG) {
                returnToEditInfo();
            } else {
                hidePhoneNav();
                curFragment = NO_FRAGMENT;
                curDialog = NO_DIALOG;
            }
        }
    }

    /**
     * Only the header and curFragment change here; the settings fragment itself is whatever the
     * pop left showing.
     */
    private void returnToSetting() {
        applySettingHeader();
        curFragment = SETTING_FRAGMENT;
    }

    /**
     * curFragment is left as it is, because the dialogs are opened over the edit-info page.
     */
    private void returnToEditInfo() {
        applyEditInfoHeader();
        curDialog = NO_DIALOG;
    }

    /**
     * Restored children come back without the callbacks set when they were first shown, so each is
     * looked up by its tag and pointed at this instance. A tag that finds nothing is skipped.
     * Settings and edit info take two listeners each, and the clear-cache dialog takes the shared
     * clearCacheListener instead of this.
     */
    private void attachListenersToFragments() {
        MessageFragment messageFragment = (MessageFragment) fragmentManager.findFragmentByTag(FRAG_PERSONAL_MESSAGE);
        if (messageFragment != null) {
            messageFragment.setListener(this);
        }
        PersonalPurchaseFragment purchasedListFragment = (PersonalPurchaseFragment) fragmentManager.findFragmentByTag(FRAG_PERSONAL_PURCHASE);
        if (purchasedListFragment != null) {
            purchasedListFragment.setLoadListener(this);
        }
        ActivateFragment activateFragment = (ActivateFragment) fragmentManager.findFragmentByTag(FRAG_PERSONAL_ACTIVATE);
        if (activateFragment != null) {
            activateFragment.setCallback(this);
        }
        ServiceFragment serviceFragment = (ServiceFragment) fragmentManager.findFragmentByTag(FRAG_PERSONAL_SERVICE);
        if (serviceFragment != null) {
            serviceFragment.setCallback(this);
        }
        AgreementFragment agreementFragment = (AgreementFragment) fragmentManager.findFragmentByTag(FRAG_PERSONAL_AGREEMENT);
        if (agreementFragment != null) {
            agreementFragment.setCallback(this);
        }
        AboutUsFragment aboutUsFragment = (AboutUsFragment) fragmentManager.findFragmentByTag(FRAG_PERSONAL_ABOUT_US);
        if (aboutUsFragment != null) {
            aboutUsFragment.setCallback(this);
        }
        SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag(FRAG_PERSONAL_SETTING);
        if (settingFragment != null) {
            settingFragment.setActionListener(this);
            settingFragment.setCallback(this);
        }
        EditInfoFragment editInfoFragment = (EditInfoFragment) fragmentManager.findFragmentByTag(FRAG_PERSONAL_EDIT_INFO);
        if (editInfoFragment != null) {
            editInfoFragment.setEditListener(this);
            editInfoFragment.setCallback(this);
        }
        ModifyPasswordDialog modPasswordDialog = (ModifyPasswordDialog) fragmentManager.findFragmentByTag(FRAG_PERSONAL_MOD_PASSWORD);
        if (modPasswordDialog != null) {
            modPasswordDialog.setCallback(this);
        }
        ModifyNickNameDialog modNickNameDialog = (ModifyNickNameDialog) fragmentManager.findFragmentByTag(FRAG_PERSONAL_MOD_NICK_NAME);
        if (modNickNameDialog != null) {
            modNickNameDialog.setCallback(this);
        }
        AlertDialogFragment clearCacheDialog = (AlertDialogFragment) fragmentManager.findFragmentByTag(FRAG_PERSONAL_CLEAR_CACHE);
        if (clearCacheDialog != null) {
            clearCacheDialog.setListener(clearCacheListener);
        }
    }

    /**
     * Rebuilds the header for whatever curFragment says is open, for example after view recreation
     * or onPlay. NO_FRAGMENT clears the pad title and hides the phone navigation page, and any
     * other unmatched value changes nothing. The dialog header is applied last so that it wins on
     * phones.
     */
    private void applyCurFragmentUi() {
        if (curFragment == PURCHASED_FRAGMENT) {
            applyPurchaseHeader();
        } else if (curFragment == ACTIVATE_FRAGMENT) {
            applyActivateHeader();
        } else if (curFragment == SERVICE_FRAGMENT) {
            applyServiceHeader();
        } else if (curFragment == MESSAGE_FRAGMENT) {
            applyMessageHeader();
        } else if (curFragment == SETTING_FRAGMENT) {
            applySettingHeader();
        } else if (curFragment == EDIT_INFO_FRAGMENT) {
            applyEditInfoHeader();
        } else if (curFragment == AGREEMENT_FRAGMENT) {
            applyAgreementHeader();
        } else if (curFragment == ABOUT_US_FRAGMENT) {
            applyAboutUsHeader();
        } else if (curFragment == NO_FRAGMENT) {
            clearTitlePad();
            hidePhoneNav();
        }
        applyDialogUi();
    }

    /**
     * titleText exists only in the pad layout, so phones skip this.
     */
    private void clearTitlePad() {
        if (DisplayUtil.isPad()) {
            titleText.setText("");
        }
    }

    /**
     * Dialog headers matter only on phones. Pads leave the page header in place while a dialog is
     * open.
     */
    private void applyDialogUi() {
        if (!DisplayUtil.isPad()) {
            switch (curDialog) {
                case MOD_PASSWORD_DIALOG:
                    applyModPasswordHeader();
                    break;
                case MOD_NICK_NAME_DIALOG:
                    applyModNickNameHeader();
                    break;
            }
        }
    }

    /**
     * Phones show child pages on a separate navigation page. Every apply header method calls this
     * on phones, and popChildFragment or resetFragmentState hides the page again.
     */
    private void showPhoneNav() {
        if (!DisplayUtil.isPad()) {
            PersonalPageHelper.showPersonalPage(host);
        }
    }

    private void hidePhoneNav() {
        if (!DisplayUtil.isPad()) {
            PersonalPageHelper.hidePersonalPage(host);
        }
    }

    /**
     * On pads each apply header method sets the same five labels: its own label turns white and
     * the rest take the default pad colour. It also hides the return button and sets the title
     * from a string resource. Phones only need the navigation page shown.
     */
    private void applyServiceHeader() {
        Resources resources = getResources();
        if (DisplayUtil.isPad()) {
            // 标签
            serviceLabel.setTextColor(resources.getColor(R.color.white));
            activateLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            purchaseLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            messageLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            settingLabelPad.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            returnButtonPad.setVisibility(View.GONE);
            TextViewHelper.setTextOrEmpty(titleText, resources.getString(R.string.sts_15024));
        } else {
            showPhoneNav();
        }
    }

    /**
     * Sets all five pad labels back to the default colour so that none looks selected, for use
     * when no page is open.
     */
    private void clearLabelHighlight() {
        Resources resources = getResources();
        if (DisplayUtil.isPad()) {
            serviceLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            activateLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            purchaseLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            messageLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            settingLabelPad.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
        }
    }

    private void applyActivateHeader() {
        Resources resources = getResources();
        if (DisplayUtil.isPad()) {
            // 标签
            serviceLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            activateLabel.setTextColor(resources.getColor(R.color.white));
            purchaseLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            messageLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            settingLabelPad.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            returnButtonPad.setVisibility(View.GONE);
            TextViewHelper.setTextOrEmpty(titleText, resources.getString(R.string.sts_16006));
        } else {
            showPhoneNav();
        }
    }

    private void applyPurchaseHeader() {
        Resources resources = getResources();
        if (DisplayUtil.isPad()) {
            // 标签
            serviceLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            activateLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            purchaseLabel.setTextColor(resources.getColor(R.color.white));
            messageLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            settingLabelPad.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            returnButtonPad.setVisibility(View.GONE);
            TextViewHelper.setTextOrEmpty(titleText, resources.getString(R.string.sts_15025));
        } else {
            showPhoneNav();
        }
    }

    private void applyMessageHeader() {
        Resources resources = getResources();
        if (DisplayUtil.isPad()) {
            // 标签
            serviceLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            activateLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            purchaseLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            messageLabel.setTextColor(resources.getColor(R.color.white));
            settingLabelPad.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            returnButtonPad.setVisibility(View.GONE);
            TextViewHelper.setTextOrEmpty(titleText, resources.getString(R.string.sts_15026));
        } else {
            showPhoneNav();
        }
    }

    private void applySettingHeader() {
        Resources resources = getResources();
        if (DisplayUtil.isPad()) {
            // 标签
            serviceLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            activateLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            purchaseLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            messageLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            settingLabelPad.setTextColor(resources.getColor(R.color.white));
            returnButtonPad.setVisibility(View.GONE);
            TextViewHelper.setTextOrEmpty(titleText, resources.getString(R.string.sts_15020));
        } else {
            showPhoneNav();
        }
    }

    /**
     * Edit info highlights no label, since it is opened from the head area and not from the side
     * list.
     */
    private void applyEditInfoHeader() {
        Resources resources = getResources();
        if (DisplayUtil.isPad()) {
            // 标签
            serviceLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            activateLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            purchaseLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            messageLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            settingLabelPad.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            returnButtonPad.setVisibility(View.GONE);
            TextViewHelper.setTextOrEmpty(titleText, resources.getString(R.string.sts_15008));
        } else {
            showPhoneNav();
        }
    }

    /**
     * Agreement and about-us highlight the settings label and show the return button, because on
     * pads they sit under settings and the return button reopens it.
     */
    private void applyAgreementHeader() {
        Resources resources = getResources();
        if (DisplayUtil.isPad()) {
            // 标签
            serviceLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            activateLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            purchaseLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            messageLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            settingLabelPad.setTextColor(resources.getColor(R.color.white));
            returnButtonPad.setVisibility(View.VISIBLE);
            TextViewHelper.setTextOrEmpty(titleText, resources.getString(R.string.sts_15032));
        } else {
            showPhoneNav();
        }
    }

    private void applyAboutUsHeader() {
        Resources resources = getResources();
        if (DisplayUtil.isPad()) {
            // 标签
            serviceLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            activateLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            purchaseLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            messageLabel.setTextColor(resources.getColor(R.color.text_personal_extends_buttons_pad));
            settingLabelPad.setTextColor(resources.getColor(R.color.white));
            returnButtonPad.setVisibility(View.VISIBLE);
            TextViewHelper.setTextOrEmpty(titleText, resources.getString(R.string.sts_15009));
        } else {
            showPhoneNav();
        }
    }

    /**
     * Both dialog headers only show the phone navigation page; pads do nothing.
     */
    private void applyModPasswordHeader() {
        if (!DisplayUtil.isPad()) {
            showPhoneNav();
        }
    }

    private void applyModNickNameHeader() {
        if (!DisplayUtil.isPad()) {
            showPhoneNav();
        }
    }

    /**
     * Starts a fresh task each time on the shared application executor. The previous reference is
     * overwritten without being cancelled.
     */
    private void loadUserInfo() {
        userInfoTask = new LoadPersonalSettingTask(this);
        userInfoTask.executeOnExecutor(MyApplication.instance.executor);
    }

    /**
     * cancel(true) may interrupt the running task. A task that is already cancelled, or none at
     * all, is left alone.
     */
    private void cancelUserInfoTask() {
        if (userInfoTask != null && !userInfoTask.isCancelled()) {
            userInfoTask.cancel(true);
        }
    }

    /**
     * The listener is set right after show(). A dialog that is restored later gets the same
     * listener again from attachListenersToFragments.
     */
    private void showClearCacheDialog() {
        Resources resources = this.getResources();
        String title = resources.getString(R.string.sts_14028);
        String msg = resources.getString(R.string.sts_14027);
        String posBtn = resources.getString(R.string.sts_15017);
        String negBtn = resources.getString(R.string.sts_15016);
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(FRAG_PERSONAL_CLEAR_CACHE, title, msg, posBtn, negBtn, true, true);
        dialog.show(fragmentManager, FRAG_PERSONAL_CLEAR_CACHE);
        dialog.setListener(clearCacheListener);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts arrive even while the
     * view is destroyed or the fragment is hidden. MessageReceiver2 receives this fragment and
     * handles the actions.
     */
    private void registerReceiver() {
        userInfoReceiver = new MessageReceiver2(this);
        IntentFilter filterFour = new IntentFilter();
        filterFour.addAction("personal_user_info_success");
        filterFour.addAction("personal_user_info_fail");
        filterFour.addAction("personal_message_personal_fail");
        filterFour.addAction("personal_message_personal_success");
        filterFour.addAction("login_success");
        filterFour.addAction("decrease_msg_count");
        filterFour.addAction("get_msg_count");
        filterFour.addAction("been_kick");
        filterFour.addAction("personal_switch_to_purchase");
        BroadcastHelper.registerReceiver(userInfoReceiver, filterFour);
    }

    /**
     * Counts down the badge by reading its own text. "5" becomes "4" and stays visible. "1" would
     * become 0, so the badge is hidden. Empty text, "0" or text that does not parse as a number
     * (logged, then treated as 0) also hide it.
     */
    final synchronized void decreaseMessageCount() {
        String tempCountText = messageCountText.getText().toString();
        if (!TextUtils.isEmpty(tempCountText)) {
            int msg;
            try {
                msg = Integer.parseInt(tempCountText);
            } catch (NumberFormatException e) {
                msg = 0;
                ErrorLogger.log(e);
            }

            if (msg != 0) {
                if (msg - 1 != 0) {
                    msg--;
                    showMessageCount(String.valueOf(msg));
                } else {
                    hideMessageCount();
                }
            } else {
                hideMessageCount();
            }
        } else {
            hideMessageCount();
        }
    }

    /**
     * Clears and hides the badge and reports 0 to the host. Nothing happens before bindViews,
     * while the badge view is still null.
     */
    final void hideMessageCount() {
        if (messageCountText != null) {
            messageCountText.setText("");
            messageCountText.setVisibility(View.GONE);
            host.updateMessageCount(0);
        }
    }

    /**
     * Pad-only buttons. The settings button does nothing when settings is already open. The return
     * button always reopens settings, since it is visible only on the agreement and about-us pages
     * below it.
     */
    private void handlePadClick(int id) {
        switch (id) {
            case R.id.btn_personal_setting_pad:
                if (curFragment != SETTING_FRAGMENT) {
                    slideChildOut();

                    openSetting();
                    curFragment = SETTING_FRAGMENT;
                }
                break;
            case R.id.btn_personal_return_pad:
                openSetting();
                curFragment = SETTING_FRAGMENT;
                break;
            case R.id.btn_personal_login_pad_fragment:
                host.openLogin();
                break;
        }
    }

    /**
     * Shows the text as given and reports 1 to the host whatever the count is, the counterpart of
     * the 0 sent by hideMessageCount.
     */
    void showMessageCount(String s) {
        if (messageCountText != null) {
            messageCountText.setVisibility(View.VISIBLE);
            TextViewHelper.setTextOrEmpty(messageCountText, s);
            host.updateMessageCount(1);
        }
    }

    /**
     * Each open method shows its child and applies the matching header. Callers set curFragment or
     * curDialog themselves, and most callers also call slideChildOut first.
     */
    private void openMessage() {
        FragmentNavigator.showMessageFragment(fragmentManager, FRAG_PERSONAL_MESSAGE, this);
        applyMessageHeader();
    }

    private void openSetting() {
        FragmentNavigator.showSettingFragment(fragmentManager, FRAG_PERSONAL_SETTING, this, this);
        applySettingHeader();
    }

    private void openEditInfo() {
        FragmentNavigator.showEditInfoFragment(fragmentManager, FRAG_PERSONAL_EDIT_INFO, this, this);
        applyEditInfoHeader();
    }

    private void openActivate() {
        FragmentNavigator.showActivateFragment(fragmentManager, FRAG_PERSONAL_ACTIVATE, this);
        applyActivateHeader();
    }

    private void openService() {
        FragmentNavigator.showServiceFragment(fragmentManager, FRAG_PERSONAL_SERVICE, this);
        applyServiceHeader();
    }

    /**
     * showDialog is passed to FragmentNavigator unchanged: switchToPurchase passes true and a
     * purchase button click passes false.
     */
    private void openPurchase(boolean showDialog) {
        slideChildOut();
        openPurchaseFragment(showDialog);
        curFragment = PURCHASED_FRAGMENT;
    }

    private void openPurchaseFragment(boolean showDialog) {
        FragmentNavigator.showPurchaseFragment(fragmentManager, FRAG_PERSONAL_PURCHASE, showDialog, this);
        applyPurchaseHeader();
    }

    /**
     * The only phone-specific button. Unlike the pad settings button it reopens settings even when
     * settings is already current.
     */
    private void handlePhoneClick(int id) {
        switch (id) {
            case R.id.btn_personal_setting_phone:
                openSetting();
                curFragment = SETTING_FRAGMENT;
                break;
        }
    }

    private void openAgreement() {
        FragmentNavigator.showAgreementFragment(fragmentManager, FRAG_PERSONAL_AGREEMENT, this);
        applyAgreementHeader();
    }

    private void openAboutUs() {
        FragmentNavigator.showAboutUsFragment(fragmentManager, FRAG_PERSONAL_ABOUT_US, this);
        applyAboutUsHeader();
    }

    private void openModPassword() {
        FragmentNavigator.showModifyPasswordDialog(fragmentManager, FRAG_PERSONAL_MOD_PASSWORD, this);
        applyModPasswordHeader();
    }

    private void openModNickName() {
        FragmentNavigator.showModifyNickNameDialog(fragmentManager, FRAG_PERSONAL_MOD_NICK_NAME, this);
        applyModNickNameHeader();
    }

    /**
     * Runs only for a signed-in user who is not type 2 while the network is connected; otherwise
     * nothing is queued. FetchRunnable receives the syncData flag.
     */
    private void syncUserData(boolean syncData) {
        if (MyApplication.instance.user != null && MyApplication.instance.user.type != 2
                && ApiClient.isNetworkConnected()) {
            MyApplication.instance.executor.execute(new FetchRunnable(this, syncData));
        }
    }

    /**
     * Only the edit-info page shows the head image that needs reloading, so other pages are
     * skipped.
     */
    private void refreshEditInfo() {
        if (curFragment == EDIT_INFO_FRAGMENT) {
            EditInfoFragment myFragment = (EditInfoFragment) fragmentManager.findFragmentByTag(FRAG_PERSONAL_EDIT_INFO);
            if (myFragment != null) {
                myFragment.loadHeadImage();
            }
        }
    }

    /**
     * Pads only, and only inside BookSetActivity or on two host page types. The container jumps
     * right to 90% of its width, for example to 720 on an 800 px wide view, and 100 ms later a
     * TranslationAnimRunnable receives that offset and the previous translation, in that order.
     */
    private void slideChildOut() {
        if (DisplayUtil.isPad()) {
            if (host instanceof BookSetActivity || host.pageType == 103 || host.pageType == 202) {
                float startX = childFragmentContainer.getTranslationX();
                float endX = (float) (childFragmentContainer.getWidth() * 0.9);
                childFragmentContainer.setTranslationX(endX);
                childFragmentContainer.postDelayed(new TranslationAnimRunnable(this, endX, startX), 100);
            }
        }
    }

    /**
     * Guests and other users get different account text and buttons from updateAccountInfo.
     * Default and error images are set before loadUserHead so that a missing or failed head image
     * shows the built-in head.
     */
    private void initUi() {
        Resources res = getResources();
        if (DisplayUtil.isPad()) {
            accountText.setTextColor(res.getColor(R.color.text_personal_extends_buttons_pad));
        }
        updateAccountInfo(res);
        userHeadImage.setDefaultImageResId(R.mipmap.ic_member_head_def);
        userHeadImage.setErrorImageResId(R.mipmap.ic_member_head_def);
        loadUserHead();
    }

    /**
     * With no user at all, the account text and buttons keep whatever they showed before.
     */
    void updateAccountInfo(Resources resources) {
        if (MyApplication.instance.user != null) {
            // user type 2 is a guest: show the login button instead of edit info
            if (MyApplication.instance.user.type == 2) {
                TextViewHelper.setTextOrEmpty(accountText, resources.getString(R.string.sts_15034));
                editInfoButton.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
                showLoginPad();
            } else {
                TextViewHelper.setTextOrEmpty(accountText, MyApplication.instance.user.account);
                editInfoButton.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
                hideLoginPad();
            }
        }
    }

    private void showLoginPad() {
        if (DisplayUtil.isPad()) {
            loginButtonPad.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoginPad() {
        if (DisplayUtil.isPad()) {
            loginButtonPad.setVisibility(View.GONE);
        }
    }

    /**
     * Guests (type 2) get an empty URL, while other users get the URL from
     * ImageLoader.getHeadImageUrl. Both load through the application's shared image loader.
     */
    final void loadUserHead() {
        if (MyApplication.instance.user != null) {
            if (MyApplication.instance.user.type == 2) {
                userHeadImage.setImageUrl("", MyApplication.instance.imageLoader);
            } else {
                String imgUrl = ImageLoader.getHeadImageUrl();
                userHeadImage.setImageUrl(imgUrl, MyApplication.instance.imageLoader);
            }
        }
    }

    /**
     * Pad and phone layouts contain different buttons. Each branch binds only those that bindViews
     * found for that layout, and the shared buttons are bound in both.
     */
    private void bindClickListeners() {
        if (DisplayUtil.isPad()) {
            settingButtonPad.setOnClickListener(this);
            returnButtonPad.setOnClickListener(this);
            loginButtonPad.setOnClickListener(this);
        } else {
            settingButtonPhone.setOnClickListener(this);
        }
        purchaseButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        activateButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        editInfoButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        userHeadImage.setOnClickListener(this);
    }

    /**
     * Pad-only views stay null on phones. Every later use of them is behind the same
     * DisplayUtil.isPad check.
     */
    private void bindViews(View view) {
        userHeadImage = (NetworkImageView) view.findViewById(R.id.iv_personal_user_head);
        accountText = (TextView) view.findViewById(R.id.tv_personal_account);
        editInfoButton = view.findViewById(R.id.btn_personal_edit_info);
        loginButton = view.findViewById(R.id.btn_personal_login);
        messageLabel = (TextView) view.findViewById(R.id.tv_personal_message);
        purchaseLabel = (TextView) view.findViewById(R.id.tv_personal_purchase);
        activateLabel = (TextView) view.findViewById(R.id.tv_personal_activate);
        serviceLabel = (TextView) view.findViewById(R.id.tv_personal_service);
        messageCountText = (TextView) view.findViewById(R.id.tv_personal_message_count);
        messageButton = view.findViewById(R.id.btn_personal_message);
        purchaseButton = view.findViewById(R.id.btn_personal_purchase);
        activateButton = view.findViewById(R.id.btn_personal_activate);
        serviceButton = view.findViewById(R.id.btn_personal_service);
        if (DisplayUtil.isPad()) {
            settingButtonPad = view.findViewById(R.id.btn_personal_setting_pad);
            returnButtonPad = view.findViewById(R.id.btn_personal_return_pad);
            titleText = (TextView) view.findViewById(R.id.tv_personal_title_pad);
            settingLabelPad = (TextView) view.findViewById(R.id.tv_personal_setting_pad);
            childFragmentContainer = view.findViewById(R.id.rl_personal_child_frag_pad);
            loginButtonPad = view.findViewById(R.id.btn_personal_login_pad_fragment);
        } else {
            settingButtonPhone = view.findViewById(R.id.btn_personal_setting_phone);
        }
    }

    /**
     * onSaveInstanceState always writes both keys, so a restored Bundle holds the real ids and not
     * Bundle's default of 0, which would mean the purchase page.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            curFragment = savedInstanceState.getInt(KEY_CUR_FRAGMENT);
            curDialog = savedInstanceState.getInt(KEY_CUR_DIALOG);
        }
    }

    /**
     * The intent's extras are ignored; only the switch itself matters.
     */
    void handleSwitchToPurchase(Intent intent) {
        switchToPurchase();
    }

    /**
     * This callback opens the nickname dialog and records it as the current dialog.
     */
    @Override
    public void onCameraRequested() {
        openModNickName();
        curDialog = MOD_NICK_NAME_DIALOG;
    }

    /**
     * A host that is not a PasswordHostActivity makes this cast throw ClassCastException.
     */
    @Override
    protected void onAttachContext(Context context) {
        host = (PasswordHostActivity) getActivity();
    }

    /**
     * Only dispatches the message while the network is connected. Otherwise the host shows its
     * network error instead.
     */
    @Override
    public void showMessage(String msg) {
        if (ApiClient.isNetworkConnected()) {
            EditInfoBroadcaster.dispatchResult(3, (Object) msg);
        } else {
            host.showNetworkError();
        }
    }

    /**
     * The user's id and type are read once and handed to ErrorDialogCallback, so the callback
     * keeps the values from the time of the request even if the user changes. The request carries
     * instanceTag, so onDestroy cancels it.
     */
    public void requestPersonalInfo(boolean isWarm, boolean showDialog) {
        if (MyApplication.instance.user != null) {
            int userID = MyApplication.instance.user.id;
            int userType = MyApplication.instance.user.type;
            UserWorker.fetchRecordSince(isWarm, userID, instanceTag, new ErrorDialogCallback(this, showDialog, userID, userType));
        }
    }

    /**
     * This callback opens the password dialog and records it as the current dialog.
     */
    @Override
    public void onGalleryRequested() {
        openModPassword();
        curDialog = MOD_PASSWORD_DIALOG;
    }

    /**
     * A successful modify goes through the full login-change path, including its call to
     * LoginWorker.logout.
     */
    @Override
    public void onModifySucceeded() {
        onLoginChanged();
    }

    @Override
    public void onAvatarUpdated() {
        loadUserHead();
    }

    @Override
    public void onInfoRefreshed() {
        updateAccountInfo(getResources());
    }

    /**
     * Runs every time the page becomes visible. It syncs and refetches user data, reloads the
     * badge and head image, refreshes an open edit-info page and the account text, and reapplies
     * the header for the saved page. The user info task reruns only once a cache size has been
     * requested.
     */
    @Override
    public void onPlay() {
        syncUserData(true);
        requestPersonalInfo(true, false);
        loadMessageCount();
        loadUserHead();
        refreshEditInfo();
        updateAccountInfo(getResources());
        applyCurFragmentUi();
        if (needLoadUserInfo) {
            loadUserInfo();
        }
    }

    /**
     * Only the user info task is cancelled. Fetches already queued by onPlay keep running.
     */
    public void onPlayStopped() {
        cancelUserInfoTask();
    }

    /**
     * The hosts show and hide their pages (the store's tabs, the book set's menu pages) rather
     * than replacing them: the personal centre plays while it is shown and stops when hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) onPlay();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) onPlayStopped(); else onPlay();
    }

    /**
     * Runs only when a user is loaded, and the task receives that user's id.
     */
    public void loadMessageCount() {
        if (MyApplication.instance.user != null) {
            new DeleteRecordTask(this).executeOnExecutor(MyApplication.instance.executor, MyApplication.instance.user.id);
        }
    }

    /**
     * Returns true when the child back stack is empty, meaning the caller should handle back
     * itself. Otherwise it asks popChildFragment to go back and returns false; on pads that call
     * does nothing.
     */
    public boolean handleBackPressed() {
        boolean shouldExit = fragmentManager.getBackStackEntryCount() == 0;
        if (!shouldExit) {
            popChildFragment();
        }
        return shouldExit;
    }

    /**
     * Slides and opens only when messages is not already the current page, so repeated taps do
     * nothing.
     */
    public void onMessageClicked() {
        if (curFragment != MESSAGE_FRAGMENT) {
            slideChildOut();

            openMessage();
            curFragment = MESSAGE_FRAGMENT;
        }
    }

    @Override
    public void onLoadFinished() {
        popChildFragment();
    }

    /**
     * Sets the flag before the first load so that later onPlay calls keep the cache size up to
     * date.
     */
    @Override
    public void onCacheSizeRequest() {
        needLoadUserInfo = true;
        loadUserInfo();
    }

    @Override
    public void onClearCache() {
        showClearCacheDialog();
    }

    @Override
    public void onAgreementClick() {
        openAgreement();
        curFragment = AGREEMENT_FRAGMENT;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host registers the fragment here, once its activity exists, and not in
        // onAttachContext.
        super.onActivityCreated(savedInstanceState);
        host.registerPersonalFragment(this);
    }

    /**
     * Ignores the click entirely when ScreenUtil.isFrequentCall returns true. Otherwise the
     * layout-specific handler and the shared handleClick both get the id. Ids unknown to one of
     * them fall to its default branch and are ignored there.
     */
    @Override
    public void onClick(View v) {
        if (!ScreenUtil.isFrequentCall()) {
            int id = v.getId();
            if (DisplayUtil.isPad()) {
                handlePadClick(id);
            } else {
                handlePhoneClick(id);
            }
            handleClick(id);
        }
    }

    /**
     * Cases that break fall through to the edit-info block after the switch, and every other case
     * returns. Both the edit button and a non-guest's head image open edit info. The login button,
     * the other pages and a guest's head tap never reach it.
     */
    private void handleClick(int id) {
        switch (id) {
            case R.id.btn_personal_edit_info:
                break;
            case R.id.btn_personal_login:
                host.openLogin();
                return;
            case R.id.iv_personal_user_head:
                // only a signed-in user (not a guest) opens edit info from the head image
                if (MyApplication.instance.user != null && MyApplication.instance.user.type != 2) {
                    break;
                }
                return;
            case R.id.btn_personal_purchase:
                if (curFragment != PURCHASED_FRAGMENT) {
                    openPurchase(false);
                }
                return;
            case R.id.btn_personal_message:
                onMessageClicked();
                return;
            case R.id.btn_personal_activate:
                if (curFragment != ACTIVATE_FRAGMENT) {
                    slideChildOut();
                    openActivate();
                    curFragment = ACTIVATE_FRAGMENT;
                }
                return;
            case R.id.btn_personal_service:
                if (curFragment != SERVICE_FRAGMENT) {
                    slideChildOut();
                    openService();
                    curFragment = SERVICE_FRAGMENT;
                }
                return;
            default:
                return;
        }
        // Does nothing when edit info is already open. Otherwise the head image is reloaded
        // alongside the page so that the header picture matches.
        if (curFragment != EDIT_INFO_FRAGMENT) {
            slideChildOut();
            openEditInfo();
            loadUserHead();
            curFragment = EDIT_INFO_FRAGMENT;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything can send a request, because both request cancelling and UserWorker
        // use this tag.
        instanceTag = "fragment_personal" + System.currentTimeMillis();
        fragmentManager = getChildFragmentManager();
        // Defaults come first so that restoreState can overwrite them when a saved Bundle exists.
        curFragment = NO_FRAGMENT;
        curDialog = NO_DIALOG;
        handler = new Handler();
        clearCacheListener = new ButtonClickListener(this);
        restoreState(savedInstanceState);
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound before initUi and the click listeners, which both dereference them.
        // restoreFragmentState comes last so that headers are applied to bound views.
        View v = inflater.inflate(R.layout.fragment_personal, container, false);
        bindViews(v);
        initUi();
        bindClickListeners();
        restoreFragmentState();
        v.setOnTouchListener(new ConsumeTouchListener2(this));

        // Only BookSetActivity is told that the view exists.
        if (host instanceof BookSetActivity) {
            host.onPersonalViewCreated();
        }
        return v;
    }

    /**
     * Children restored by the child FragmentManager are wired back first, then the headers for
     * the saved ids are redrawn.
     */
    private void restoreFragmentState() {
        attachListenersToFragments();
        applyCurFragmentUi();
    }

    @Override
    public void onDestroy() {
        // Pending requests, posted runnables and the broadcast receiver are all released before
        // super so that none reach a destroyed fragment.
        MyApplication.instance.requestQueue.cancelAll(this.instanceTag);
        handler.removeCallbacksAndMessages(null);
        BroadcastHelper.unregisterReceiver(userInfoReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids are saved so that restoreState can reopen the same header state after
        // recreation.
        outState.putInt(KEY_CUR_FRAGMENT, curFragment);
        outState.putInt(KEY_CUR_DIALOG, curDialog);
    }

    @Override
    public void onAboutUsClick() {
        openAboutUs();
        curFragment = ABOUT_US_FRAGMENT;
    }

    /**
     * goBack and refresh both map to the same phone-only pop.
     */
    @Override
    public void goBack() {
        popChildFragment();
    }

    @Override
    public void refresh() {
        popChildFragment();
    }

    /**
     * Does nothing when purchases is already open. Otherwise it first pops the top child and then
     * opens purchases with showDialog set to true.
     */
    public void switchToPurchase() {
        if (curFragment != PURCHASED_FRAGMENT) {
            popFragment();
            openPurchase(true);
        }
    }
}
