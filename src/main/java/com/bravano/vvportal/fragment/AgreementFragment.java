/*
 * Shows the agreement page from a bundled HTML asset in a WebView and keeps the company name
 * injected into it current. onCreate registers a receiver for the company-info success and fail
 * actions and reads the stored name. onCreateView then loads the page and may start a refresh.
 * When a refresh succeeds, the success broadcast makes the receiver call setupViews again, so the
 * page reloads with the newly parsed name. The receiver stays registered from onCreate until
 * onDestroy, and the return button reports to an optional LoadListener.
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
import android.webkit.WebView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.prefs.AppPrefs;
import com.zjupress.aHsBsV1.R;

public class AgreementFragment extends BaseFragment {
    LoadListener callback;
    WebView webView;
    String companyName;
    private PopupFragmentTitle titleBar;
    private View returnButton;
    private CompanyInfoReceiver2 receiver;
    private boolean showTitle;
    Activity activity;


    public static AgreementFragment newInstance (boolean showTitle) {
        AgreementFragment fragment = new AgreementFragment();
        Bundle bundle = new Bundle();
        // Keeping the flag in the arguments Bundle lets it survive when the system recreates the
        // fragment, unlike a constructor field.
        bundle.putBoolean("KEY_SHOW_TITLE", showTitle);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    protected void onAttachContext(Context context) {
        // Kept so the receiver can skip broadcasts that arrive after the host activity is
        // destroyed.
        activity = getActivity();
    }



    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, before onCreateView starts a refresh, so a result broadcast cannot
        // arrive before the receiver exists.
        registerReceiver();
        // Index 0 is the name, the same slot the parse task saves first.
        companyName = AppPrefs.getCompanyInfo()[0];
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the flag stays false and the title bar is hidden.
            showTitle = args.getBoolean("KEY_SHOW_TITLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agreement, container, false);
        webView = (WebView) view.findViewById(R.id.webview_agreement);
        titleBar = (PopupFragmentTitle) view.findViewById(R.id.pft_agreement);
        returnButton = view.findViewById(R.id.btn_popup_frag_return);
        setupViews();
        refreshCompanyInfo();
        view.setOnTouchListener(new ConsumeTouchListener3(this));
        return view;
    }

    /**
     * Also called again by the receiver on success, which reloads the page so the new name is
     * injected.
     */
    final void setupViews() {
        if (showTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        returnButton.setOnClickListener(new ReturnClickListener2(this));
        webView.setWebViewClient(new AgreementWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // The asset page is expected to define changeName, which the WebView client calls once
        // loading finishes.
        webView.loadUrl("file:///android_asset/about/agreement.html");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(receiver);
    }

    // Requests fresh company info when online and the stored copy is older than a day.
    private void refreshCompanyInfo () {
        if (ApiClient.isNetworkConnected()) {
            long lastTime = AppPrefs.getCompanyTime();
            long now = System.currentTimeMillis() / 1000;
            // Now is in seconds and the threshold is 86400 seconds. For example, lastTime 1000 and
            // now 90000 differ by 89000, which exceeds 86400, so a request is sent. A fresher copy
            // sends nothing and broadcasts nothing.
            if (now - lastTime > 24 * 60 * 60) {
                requestCompanyInfo();
            }
        } else {
            // Offline, the fail action is broadcast at once, and the receiver ignores it.
            notifyInfoFail();
        }
    }

    private void requestCompanyInfo() {
        ApiClient.getCompanyInfo(null, new CompanyInfoCallback(this));
    }

    final void notifyInfoSuccess() {
        BroadcastHelper.sendBroadcast(new Intent("get_company_info_success"));
    }

    final void notifyInfoFail() {
        BroadcastHelper.sendBroadcast(new Intent("get_company_info_fail"));
    }

    private void registerReceiver() {
        receiver = new CompanyInfoReceiver2(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_company_info_success");
        filter.addAction("get_company_info_fail");
        BroadcastHelper.registerReceiver(receiver, filter);
    }


}
