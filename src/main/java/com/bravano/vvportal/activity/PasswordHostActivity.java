package com.bravano.vvportal.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.async.FragmentNavigator;
import com.bravano.vvportal.async.LoginWorker;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.dialog.AlertDialogFragment;
import com.bravano.vvportal.dialog.AlertDialogListener;
import com.bravano.vvportal.dialog.HostLoginCallback;
import com.bravano.vvportal.fragment.BookStoreDataFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.zjupress.aHsBsV1.R;

/**
 * Host that also carries the member account screens (password, nickname, personal centre).
 */
public class PasswordHostActivity extends HostActivity {
    /** The host's side of the login dialog, made when the dialog first opens. */
    private HostLoginCallback loginCallback;

    /** Opens the login dialog (the personal centre's login button). */
    public void openLogin() {
        loginHost().show(false);
    }

    /** Opens the forced login: the member's session was ended by a login on another device. */
    public void showLoginDialog() {
        loginHost().show(true);
    }

    private HostLoginCallback loginHost() {
        if (loginCallback == null) loginCallback = new HostLoginCallback(this);
        return loginCallback;
    }

    /**
     * Back on the forced login's first page: where a login is required (the page shows no guest
     * button) the app is left; otherwise the dialog closes and the guest goes on.
     */
    public void onForceLoginBackPressed() {
        if (LoginWorker.isLoggedIn() || LoginWorker.isThirdPartyLogin()) {
            finish();
        } else {
            loginHost().close();
        }
    }

    /** Type of the page the host shows; on a pad, 103 and 202 slide the personal pages in. */
    public int pageType;
    /** Flipped each time an independent message page closes after a purchase or activation. */
    private boolean switchState;

    /** The personal tab shows a red dot while count is above 0, when the app shows message dots. */
    public void updateMessageCount(int count) {
        TextView tab = (TextView) findViewById(R.id.tv_tab_personal);
        if (tab == null) return;
        Drawable[] d = tab.getCompoundDrawables();
        boolean dot = count > 0 && MyApplication.instance.appInfo.redDotMode == 1;
        tab.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], dot ? getResources().getDrawable(R.drawable.ic_personal_red_dot) : null, d[3]);
    }

    /** A disabled personal tab ignores taps (while the app's login page is the way in). */
    public void setPersonalTabEnabled(boolean enabled) {
        View tab = findViewById(R.id.tv_tab_personal);
        if (tab != null) tab.setEnabled(enabled);
    }

    /** Called once the personal centre's view is up; a host that shows it beside another page overrides this. */
    public void onPersonalViewCreated() {
    }

    /** Closes every page the personal centre opened over itself (after the member was signed out). */
    public void closeUserPages() {
        if (personalFragment != null && personalFragment.isAdded()) {
            FragmentNavigator.popAllBackStack(personalFragment.getChildFragmentManager());
        }
    }

    /** Opens the item a message carries: a book (1) or series (2) at its detail page. */
    public void openBook(int id, int type) {
        openBookDetail(id, type);
    }

    public void openBookDetail(int id, int type) {
        openBookDetail(id, type, MyApplication.instance.appInfo.companyId, MyApplication.instance.appInfo.companyIdentifier, null);
    }

    /**
     * Opens the detail page of a book (type 1) or a series (any other type) over this host's
     * content; Back closes it. The store opens it on its Recommend tab instead.
     */
    public void openBookDetail(int id, int type, int companyId, String companyIdentifier, String identifier) {
        LoadListener close = new LoadListener() {
            @Override
            public void onLoadFinished() {
                getFragmentManager().popBackStack();
            }
        };
        if (type == 1) {
            FragmentNavigator.showDetailFragment(getFragmentManager(), id, companyId, companyIdentifier, identifier, android.R.id.content, null, null, null, close);
        } else {
            FragmentNavigator.showSeriesFragment(getFragmentManager(), id, identifier, null, android.R.id.content, null, null, close);
        }
    }

    /** Buying the item of a message starts at its detail page, where it is priced and paid. */
    public void showPurchase(int id, int type, int bookId, String name, String companyIdentifier, int companyId, String identifier, String cover) {
        openBookDetail(id, type, companyId, companyIdentifier, identifier);
    }

    /** Opens a message's link in the browser. */
    public void openLink(String url) {
        openUrl(url);
    }

    /** Opens the page of a service message: page is the service type, index the service id. */
    public void openBookPage(String url, int index, int page) {
        openService(page, index, url);
    }

    /** Opens a service's page; the service list is read again when the member comes back. */
    public void openService(int type, int id, String url) {
        if (openUrl(url)) MyApplication.instance.serviceNeedRefresh = true;
    }

    /** Opens the app's page in the market, where members leave their comments. */
    public void openComments() {
        openUrl("market://details?id=" + getPackageName());
    }

    private boolean openUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            showToast(R.string.sts_personal_no_app);
            return false;
        }
    }

    public boolean getSwitchState() {
        return switchState;
    }

    public void setSwitchState(boolean switchState) {
        this.switchState = switchState;
    }

    /** Tells the member that a bought item has been taken off the store. */
    public void showBookRemoved() {
        showAlertDialog("frag_tag_alert_book_removed", getString(R.string.sts_personal_removed));
    }

    /**
     * A bought item whose time has run out: the dialog offers to buy it again at its detail page.
     */
    public void showBookStateDialog(final int id, final int type, String name, double price, final String identifier, final int companyId, final String companyIdentifier, long validPeriod) {
        String tag = "frag_tag_alert_book_expired";
        if (getFragmentManager().findFragmentByTag(tag) != null) return;
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(tag, getString(R.string.sts_personal_buy_again), getString(R.string.sts_14027),
                getString(R.string.sts_personal_expired, name), null, true, true);
        dialog.setListener(new AlertDialogListener() {
            @Override
            public void onPositiveClick(String dialogName, View v) {
                openBookDetail(id, type, companyId, companyIdentifier, identifier);
            }

            @Override
            public void onNegativeClick(String dialogName, View v) {
            }
        });
        dialog.show(getFragmentManager(), tag);
    }

    /** True when the app opens on a login page (member, third-party or visitor login). */
    public boolean hasLoginPage() {
        return !LoginWorker.isLoggedOut();
    }

    /** After an activation from the store's own entry, the personal centre shows the purchases. */
    public void onActivated(boolean showPurchases) {
        if (showPurchases) BroadcastHelper.sendSwitchToPurchase(true);
    }

    private static final String TAG_DATA_FRAGMENT = "frag_book_store_data";

    /** The retained holder of the store's data; it outlives recreation of this activity. */
    protected BookStoreDataFragment dataFragment;
    /** The personal centre, once it has registered itself in onActivityCreated. */
    protected Fragment personalFragment;

    /**
     * Finds the retained data fragment or adds it. It must be in place before any screen asks for
     * data, so it is added at once.
     */
    protected void attachDataFragment() {
        FragmentManager fm = getFragmentManager();
        dataFragment = (BookStoreDataFragment) fm.findFragmentByTag(TAG_DATA_FRAGMENT);
        if (dataFragment == null) {
            dataFragment = new BookStoreDataFragment();
            fm.beginTransaction().add(dataFragment, TAG_DATA_FRAGMENT).commitNow();
        }
    }

    public BookStoreDataFragment getDataFragment() {
        return dataFragment;
    }

    public void registerPersonalFragment(Fragment fragment) {
        personalFragment = fragment;
    }
}
