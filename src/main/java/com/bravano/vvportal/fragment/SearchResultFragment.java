/*
 * Shows search results for one keyword in a grid. search stores the keyword and starts a request
 * tagged with this fragment's tag. SearchResultReceiver, registered from onCreate to onDestroy,
 * fills the adapter and the count label, and repeats the search on login or logout. The keyword
 * comes from the arguments, or from saved state after recreation, and is searched each time the
 * view is created.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.adapter.SimpleBookAdapter;
import com.zjupress.aHsBsV1.R;

public class SearchResultFragment extends BaseFragment {
    BookStoreActivity activity;
    /**
     * A prefix plus the host's long tag; it tags the search request, the receiver's actions and
     * request cancellation.
     */
    String tag;

    private RecyclerView resultList;
    TextView countText;
    SimpleBookAdapter adapter;

    private SearchResultReceiver receiver;
    /**
     * The last keyword searched; searchAgain reuses it and onSaveInstanceState saves it.
     */
    private String keyword;

    private DocListener resultCallback;

    public static SearchResultFragment newInstance(String keyword, long tag) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("data", keyword);
        args.putLong("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookStoreActivity) getActivity();
    }

    public void setResultCallback(DocListener resultCallback) {
        this.resultCallback = resultCallback;
    }

    private void registerReceiver() {
        receiver = new SearchResultReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("search_search_success" + tag);
        filter.addAction("search_search_fail" + tag);
        filter.addAction("login_success");
        filter.addAction("logout_success");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    final void searchAgain() {
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

    /**
     * Needs onCreateView to have run, since adapter and countText are set there.
     */
    public void clearResults() {
        adapter.clearBooks();
        countText.setText("");
    }

    /**
     * Offline, the keyword is not stored and nothing is requested.
     */
    public void search(final String stuff) {
        if (ApiClient.isNetworkConnected()) {
            keyword = stuff;
            SearchResultCallback callback = new SearchResultCallback(this, stuff);
            ApiClient.searchByKeyWord(tag, stuff, callback);
        } else {
            activity.showNetworkError();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        long t;
        if (bundle != null) {
            keyword = bundle.getString("data");
            t = bundle.getLong("tag");
        } else {
            t = System.currentTimeMillis();
        }
        // Without arguments, no keyword is set and the current time forms the tag.
        tag = "frag_searchResult" + t;
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        resultList = (RecyclerView) view.findViewById(R.id.rv_search_result);
        countText = (TextView) view.findViewById(R.id.tv_search_result_count);
        resultList.setHasFixedSize(true);
        GridLayoutManager manager = BookSetViews.createGridLayoutManager((Context) activity);
        resultList.setLayoutManager(manager);
        // resultCallback must be set before this point; SearchFragment sets it right after
        // newInstance.
        adapter = new SimpleBookAdapter(activity, null, resultCallback);
        resultList.setAdapter(adapter);
        // A saved keyword overrides the argument, so the latest search is repeated after
        // recreation.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString("word");
        }
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
        view.setOnTouchListener(new SearchResultTouchListener(this));
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels queued requests under tag, then stops the receiver.
        MyApplication.instance.requestQueue.cancelAll(tag);
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("word", keyword);
    }
}
