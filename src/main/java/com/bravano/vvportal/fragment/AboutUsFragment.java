/*
 * Shows an "about us" panel: the company logo, a version line, and contact email and telephone,
 * all read from stored company info in onCreate. Creating the view finds the widgets, fills them,
 * and then may refresh the company info over the network. A refresh runs only when online and more
 * than a day has passed since the stored request time. When offline, a failure broadcast is sent
 * at once. The fragment listens for the success and failure broadcasts itself, with a receiver
 * that is registered in onCreate and unregistered in onDestroy.
 */
package com.bravano.vvportal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.prefs.AppPrefs;
import com.zjupress.aHsBsV1.R;

public class AboutUsFragment extends BaseFragment {
    private NetworkImageView logoView;
    private TextView versionView;
    private TextView mailView;
    private TextView telView;
    private PopupFragmentTitle titleView;
    private View returnButton;

    /**
     * Copied from the arguments in onCreate. It stays false when no arguments were set, which
     * hides the title bar.
     */
    private boolean showTitle;
    private CompanyInfoReceiver companyInfoReceiver;

    LoadListener callback;
    Activity activity;

    /**
     * Filled in onCreate from the stored company-info array, in order: name, logo URL, telephone,
     * email. updateViews displays the last three.
     */
    String companyName;
    String logoUrl;
    String telephone;
    String email;

    /**
     * The flag goes into the fragment arguments rather than a field, so Android restores it when
     * it recreates the fragment. onCreate reads it back under the same key.
     */
    public static AboutUsFragment newInstance(boolean showTitle) {
        AboutUsFragment f = new AboutUsFragment();
        Bundle b = new Bundle();
        b.putBoolean("KEY_SHOW_TITLE", showTitle);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = getActivity();
    }

    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists, so the failure broadcast that loadCompanyInfoIfNeeded
        // may send from onCreateView already reaches this fragment's own receiver.
        registerCompanyInfoReceiver();
        // The code reads indexes 0 to 3 directly, so the stored info must have at least four
        // entries.
        String[] companyInfo = AppPrefs.getCompanyInfo();
        companyName = companyInfo[0];
        logoUrl = companyInfo[1];
        telephone = companyInfo[2];
        email = companyInfo[3];
        Bundle b = getArguments();
        if (b != null) {
            showTitle = b.getBoolean("KEY_SHOW_TITLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_us, container, false);
        // findViews must run first, because updateViews dereferences every widget field it
        // assigns.
        findViews(v);
        updateViews();
        loadCompanyInfoIfNeeded();
        v.setOnTouchListener(new AboutUsTouchListener(this));
        return v;
    }

    final void updateViews() {
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        returnButton.setOnClickListener(new LogoutClickListener(this));
        ImageLoader.loadImage(logoView, logoUrl, false, -1);
        // The version text is a fixed string put into a formatted resource. The contact lines
        // below are built the same way from the fields read in onCreate.
        TextViewHelper.setTextOrEmpty(versionView, String.format(getString(R.string.sts_11004), "2.14.0"));
        TextViewHelper.setTextOrEmpty(mailView, String.format(getString(R.string.sts_15007), email));
        TextViewHelper.setTextOrEmpty(telView, String.format(getString(R.string.sts_15006), telephone));
    }

    private void findViews(View v) {
        logoView = (NetworkImageView) v.findViewById(R.id.iv_about_us_company_logo);
        versionView = (TextView) v.findViewById(R.id.iv_about_us_company_version);
        mailView = (TextView) v.findViewById(R.id.iv_about_us_company_mail);
        telView = (TextView) v.findViewById(R.id.iv_about_us_company_tel);
        titleView = (PopupFragmentTitle) v.findViewById(R.id.pft_about_us);
        returnButton = v.findViewById(R.id.btn_popup_frag_return);
    }

    private void loadCompanyInfoIfNeeded() {
        // Offline: no request is made and the failure broadcast goes out instead. Online: a
        // request goes out only when the stored time is stale.
        if (ApiClient.isNetworkConnected()) {
            long lastRequestTime = AppPrefs.getCompanyTime();
            // Both values are in seconds, so 3600 * 24 is one day. Example: stored 1000 and now
            // 87401 gives 86401 > 86400, so a request is made. At exactly 86400 seconds nothing is
            // sent.
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime - lastRequestTime > 3600 * 24) {
                requestCompanyInfo();
            }
        } else {
            sendCompanyInfoFail();
        }
    }

    private void requestCompanyInfo() {
        ApiClient.getCompanyInfo(null, new RetryCallback(this));
    }

    /**
     * Package-visible and not called in this file, so other classes in this package can report a
     * successful load through it.
     */
    final void sendCompanyInfoSuccess() {
        BroadcastHelper.sendBroadcast(new Intent("get_company_info_success"));
    }

    final void sendCompanyInfoFail() {
        BroadcastHelper.sendBroadcast(new Intent("get_company_info_fail"));
    }

    private void registerCompanyInfoReceiver() {
        companyInfoReceiver = new CompanyInfoReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_company_info_success");
        filter.addAction("get_company_info_fail");
        BroadcastHelper.registerReceiver(companyInfoReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerCompanyInfoReceiver in onCreate, so broadcasts no longer reach the
        // destroyed fragment.
        BroadcastHelper.unregisterReceiver(companyInfoReceiver);
    }
}
