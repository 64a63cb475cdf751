/*
 * Shows a series' extra books as a list, titled with the series author. newInstance stores the
 * channel and series as arguments, and onCreate reads them back and builds the image settings
 * shared with WebUrlAdapter. The list is set up only when both are present. setCallbacks must
 * supply the listeners before the view is created: the item listener goes to the adapter there,
 * and the title bar's left button calls the load callback.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.viewholder.NewsActionListener;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

public class WebUrlFragment extends BaseFragment {
    private HostActivity activity;

    private SuperTitleBar titleBar;
    private RecyclerView recyclerView;

    /**
     * Package-visible for WebUrlTitleBarListener, which calls it without a null check.
     */
    LoadListener callback;
    /**
     * Package-visible so WebUrlAdapter can pass the channel and series to each row.
     */
    OrderInfo channel;
    Series series;

    private NewsActionListener itemListener;

    /**
     * Image settings built in onCreate and handed to every row holder.
     */
    DisplaySettings imageLoader;

    public static WebUrlFragment newInstance(OrderInfo info, Series series) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_CHANNEL", info);
        args.putSerializable("KEY_SERIES", series);
        WebUrlFragment fragment = new WebUrlFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void bindTitleListener() {
        titleBar.setTitleClickListener(new WebUrlTitleBarListener(this));
    }

    private void bindViews(View view) {
        titleBar = (SuperTitleBar) view.findViewById(R.id.stb_web_url);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_web_Url);
    }

    private void setupRecyclerView() {
        titleBar.setTitle(series.author);
        WebUrlAdapter adapter = new WebUrlAdapter(this, activity, series.extraBooks, itemListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (HostActivity) getActivity();
    }

    public void setCallbacks(LoadListener callback,
                             NewsActionListener itemListener) {
        this.callback = callback;
        this.itemListener = itemListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            channel = (OrderInfo) bundle.getSerializable("KEY_CHANNEL");
            series = (Series) bundle.getSerializable("KEY_SERIES");
            // Created only when arguments exist, so it stays null without them.
            imageLoader = new DisplaySettings(getResources(), false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_url, container, false);

        bindViews(view);

        // Without a channel or series, the list gets no adapter and stays empty.
        if (channel != null && series != null) {
            setupRecyclerView();
        }
        bindTitleListener();

        // Consuming every touch stops it at this fragment's root instead of passing to views
        // beneath.
        view.setOnTouchListener(new WebUrlTouchListener(this));
        return view;
    }
}
