/*
 * Pull-to-refresh list of services for the current user. loadServiceData asks UserWorker to fetch
 * and check the user's services. sendFetchBroadcast requests data with a get_service_data local
 * broadcast, and a return_service_data broadcast carries a list into handleServiceData and on to
 * ServiceAdapter. ServiceBroadcastReceiver, registered from onCreate to onDestroy, drives these
 * steps, and MyApplication's shared serviceNeedRefresh flag decides whether returning from another
 * screen reloads. joinPage selects the adapter's view and survives recreation; rvPosition, tracked
 * by ServiceScrollListener, is where the list scrolls back to.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.PasswordHostActivity;
import com.bravano.vvportal.async.UserWorker;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.customview.pullrefreshlayout.RefreshListener;
import com.bravano.vvportal.detail.fragment.PositionFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.Service2;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.adapter.ServiceAdapter;
import com.bravano.vvportal.viewholder.HeightProvider;
import com.bravano.vvportal.viewholder.ServiceMessageListener;
import com.bravano.vvportal.viewholder.ServiceSwitchListener;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class ServiceFragment extends PositionFragment implements RefreshListener, HeightProvider, ServiceMessageListener,ServiceSwitchListener {
    private View rootView;
    private PullRefreshRecyclerView refreshLayout;
    private View refreshParent;
    private RecyclerView recyclerView;
    private ServiceAdapter adapter;

    /**
     * Last list received in handleServiceData, kept so the read and join switches can rebind
     * without a request; null until data arrives.
     */
    private ArrayList dataList;
    private boolean showTitle;

    private ServiceBroadcastReceiver receiver;

    /**
     * Package-visible so ServiceScrollListener can read the last visible position; null until
     * setupRecyclerView.
     */
    LinearLayoutManager layoutManager;

    /**
     * Set in onAttachContext; ServiceBroadcastReceiver checks it before acting.
     */
    PasswordHostActivity activity;

    /**
     * Package-visible for ServiceReturnClickListener; may be null.
     */
    LoadListener callback;

    /**
     * Set to -1 by onReadClick and to 1 by onJoinClick, then passed with dataList to the adapter;
     * saved in onSaveInstanceState.
     */
    private int joinPage;


    /**
     * Time-stamped per instance in onCreate, passed with each fetch and used in onDestroy to
     * cancel this fragment's pending requests.
     */
    private String fragmentTag;

    private PopupFragmentTitle titleBar;
    private View returnButton;

    public static ServiceFragment newInstance(boolean showTitle) {
        ServiceFragment fragment = new ServiceFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_SHOW_TITLE", showTitle);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Stops the refresh indicator, replaces dataList with the broadcast's list and rebinds the
     * adapter. The list scrolls back to rvPosition when the broadcast asks or resetRvPosition is
     * pending. The flag is cleared so the pending scroll happens once.
     */
    void handleServiceData(Intent intent) {
        stopRefresh();

        dataList = (ArrayList) intent.getSerializableExtra("key_data_frag_data");
        boolean scrollPage = intent.getBooleanExtra("bundle_key_whether_scroll_rv", false);
        adapter.setServices(dataList, joinPage);

        if (scrollPage || resetRvPosition) {
            resetRvPosition = false;
            recyclerView.scrollToPosition(rvPosition);
        }
    }

    /**
     * With no saved state, or a bundle without the key, joinPage starts at -1.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            joinPage = savedInstanceState.getInt("bundle_key_service_read_join_page", -1);
        } else {
            joinPage = -1;
        }
    }

    private void bindViews(View rootView) {
        refreshLayout = (PullRefreshRecyclerView) rootView.findViewById(R.id.ptr_service);
        refreshParent = rootView.findViewById(R.id.ptr_parent);
        // The RecyclerView is obtained from the refresh layout rather than looked up by id.
        recyclerView = (RecyclerView) refreshLayout.getRefreshView();
        titleBar = (PopupFragmentTitle) rootView.findViewById(R.id.pft_service);
        returnButton = rootView.findViewById(R.id.btn_popup_frag_return);
    }

    /**
     * Fetches only when MyApplication holds a user and the network is up; otherwise it just ends
     * loading. The user's id goes to the request and to the callback, which hands it on with the
     * response. refreshOnFail decides whether a failure shows the network error: a user pull
     * passes true, while onCreateView and reloadIfNeeded pass false.
     */
    private void loadServiceData(boolean whetherSendBroadcast, boolean refreshOnFail) {
        if (MyApplication.instance.user != null) {
            int startIdx = MyApplication.instance.user.id;

            if (ApiClient.isNetworkConnected()) {
                UserWorker.fetchChecked(whetherSendBroadcast, startIdx, fragmentTag, new ServiceRequestCallback(this, startIdx, refreshOnFail));
            } else {
                finishLoading(refreshOnFail);
            }
        } else {
            finishLoading(refreshOnFail);
        }
    }

    /**
     * Sent through the application context, with scrollPage carried as
     * bundle_key_whether_scroll_rv.
     */
    final void sendFetchBroadcast(boolean scrollPage) {
        Intent intent = new Intent("get_service_data");
        intent.putExtra("bundle_key_whether_scroll_rv", scrollPage);
        android.support.v4.content.LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
    }

    /**
     * Ends the pull-to-refresh animation and, only when refreshOnFail is set, lets the host show
     * its network error.
     */
    final void finishLoading(boolean refreshOnFail) {
        stopRefresh();
        if (refreshOnFail) {
            activity.showNetworkError();
        }
    }

    /**
     * Reloads silently only when serviceNeedRefresh is set, then clears it so the next return does
     * not reload again.
     */
    final void reloadIfNeeded() {
        if (MyApplication.instance.serviceNeedRefresh) {
            loadServiceData(false, false);
            MyApplication.instance.serviceNeedRefresh = false;
        }
    }

    private void registerReceiver() {
        receiver = new ServiceBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_service_success");
        intentFilter.addAction("get_service_fail");

        intentFilter.addAction("quit_viewer");

        intentFilter.addAction("quit_service_activity");
        intentFilter.addAction("return_service_data");

        BroadcastHelper.registerReceiver(receiver,intentFilter);
    }

    private void setupRecyclerView() {
        if (showTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
            //清除 ptr_parent 的外边距
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshParent.getLayoutParams();
            // setLayoutParams requests a new layout so the zeroed margins are applied.
            lp.setMargins(0,0,0,0);
            refreshParent.setLayoutParams(lp);
        }

        returnButton.setOnClickListener(new ServiceReturnClickListener(this));

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // This fragment fills three of the adapter's arguments; it implements HeightProvider,
        // ServiceMessageListener and ServiceSwitchListener.
        adapter = new ServiceAdapter(activity, this, this,this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new ServiceScrollListener(this));
    }

    /**
     * Null-checked because broadcasts can reach finishLoading or handleServiceData before
     * onCreateView binds the views.
     */
    private void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onPull(float headerLoaderWidth) {

    }

    /**
     * Root view height, which is 0 until the view has been laid out.
     */
    @Override
    public int getAvailableHeight() {
        return rootView.getHeight();
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (PasswordHostActivity) getActivity();
    }

    /**
     * Opens the tapped service in the host using its type, id and url.
     */
    @Override
    public void onServiceClick(Service2 cnt) {
        activity.openService(cnt.type, cnt.id, cnt.url);
    }

    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }
    /**
     * Switching views rebinds the stored dataList; no new request is made.
     */
    @Override
    public void onReadClick() {
        joinPage = -1;

        adapter.setServices(dataList, joinPage);
    }

    @Override
    public void onJoinClick() {
        joinPage = 1;

        adapter.setServices(dataList, joinPage);
    }

    @Override
    public void onRefresh() {
        loadServiceData(false, true);
    }

    @Override
    public void onRefreshFinished() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Appending the creation time keeps tags of instances created at different milliseconds
        // apart.
        fragmentTag = "fragment_service" + System.currentTimeMillis();

        registerReceiver();

        Bundle bundle = getArguments();
        if (bundle != null) {
            showTitle = bundle.getBoolean("KEY_SHOW_TITLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service, container, false);

        // joinPage must be set before any data broadcast reaches handleServiceData.
        restoreState(savedInstanceState);

        bindViews(rootView);
        setupRecyclerView();

        // The data request goes out before the network fetch starts, with scrolling off.
        sendFetchBroadcast(false);

        // fetchChecked gets the inverse of serviceNeedRefresh; for example, a set flag gives
        // false. The flag is then cleared because this load covers it.
        loadServiceData(!MyApplication.instance.serviceNeedRefresh, false);

        MyApplication.instance.serviceNeedRefresh = false;

        // Consuming every touch stops it at this fragment's root instead of passing to views
        // beneath.
        rootView.setOnTouchListener(new ServiceTouchListener(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        MyApplication.instance.requestQueue.cancelAll(fragmentTag);
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key restoreState reads back.
        outState.putInt("bundle_key_service_read_join_page", joinPage);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Guarded because adapter exists only after setupRecyclerView; each later start rebinds
        // the visible rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
