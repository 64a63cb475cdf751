/*
 * Shows the keyword grid and the list of past searches for a SearchFragment, turning the host's
 * session tag into its own string tag. onCreate registers a SearchPrimaryReceiver. When the view
 * is created, the fragment broadcasts requests for keywords and records and, when online, starts
 * LoadKeywordsTask on the application executor. The receiver feeds replies into showKeywords and
 * showRecords, and tapped words go to the KeywordListener set by the host. onDestroy cancels
 * requests under the tag and unregisters the receiver.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class SearchPrimaryFragment extends BaseFragment implements View.OnClickListener {
    BookStoreActivity activity;
    /**
     * Built in onCreate as a prefix plus the host's long tag. It is used for the tagged receiver
     * actions, the keyword request and request cancellation.
     */
    String tag;
    /**
     * Cells per keyword row, fixed at 4 in onCreate.
     */
    private int columns;

    private LinearLayout keywordContainer;
    private LinearLayout recordContainer;
    private View clearButton;

    private SearchPrimaryReceiver receiver;

    /**
     * Set by SearchFragment in showFragments; it must be set before a word can be dispatched.
     */
    private KeywordListener listener;

    public static SearchPrimaryFragment newInstance(long tag) {
        SearchPrimaryFragment fragment = new SearchPrimaryFragment();
        Bundle args = new Bundle();
        args.putLong("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookStoreActivity) getActivity();
    }

    private void bindViews(View view) {
        keywordContainer = (LinearLayout) view.findViewById(R.id.ll_search_primary_key_word);
        recordContainer = (LinearLayout) view.findViewById(R.id.ll_search_primary_last_search);
        clearButton = view.findViewById(R.id.tv_search_clear);
    }

    public void setListener(KeywordListener listener) {
        this.listener = listener;
    }

    /**
     * Broadcast locally through the application context; SearchFragment also calls this when
     * returning from results.
     */
    public void requestRecords() {
        Intent intent = new Intent("search_get_record");
        LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
    }

    private void requestKeywords() {
        Intent intent = new Intent("search_get_keyword");
        LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
    }

    /**
     * Null or empty data leaves the current grid untouched. The row count is the word count
     * divided by columns, rounded up: 10 words with 4 columns give 10 / 4 = 2, plus one for the
     * remainder of 2, so 3 rows, and the last row's indices 10 and 11 get empty strings.
     */
    final synchronized void showKeywords(ArrayList<String> data) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (data != null && data.isEmpty() == false) {
            keywordContainer.removeAllViews();
            int count = data.size();
            int row = count / columns;
            if ((count % columns) != 0) {
                row++;
            }
            for (int r = 0; r < row; r++) {
                LinearLayout container = (LinearLayout) inflater.inflate(R.layout.layout_view_group_linear_layout, null);
                for (int c = 0; c < columns; c++) {
                    int index = r * columns + c;
                    String word = index < count ? data.get(index) : "";
                    View view = inflater.inflate(R.layout.item_search_key_word, null);
                    // Every cell, even an empty one, is added with weight 1, so all rows keep
                    // equal column widths.
                    container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    TextView text = (TextView) view.findViewById(R.id.tv_search_keyword);
                    if (TextUtils.isEmpty(word)) {
                        // Empty cells hide their text and get no click listener or tag, so they
                        // cannot dispatch a word.
                        text.setVisibility(View.GONE);
                    } else {
                        view.setOnClickListener(this);
                        // The word travels in the view tag and is read back in onClick.
                        view.setTag(word);
                        TextViewHelper.setTextOrEmpty(text, word);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                keywordContainer.addView(container, params);
            }
        }
    }

    private void dispatchKeyword(String word) {
        if (ApiClient.isNetworkConnected()) {
            listener.onKeywordSelected(word);
        } else {
            activity.showNetworkError();
        }
    }

    @Override
    public void onClick(View v) {
        if (!ScreenUtil.isFrequentCall()) {
            // Any other view clicked here is a keyword or record item whose tag holds its word.
            if (v.getId() == R.id.tv_search_clear) {
                clearRecords();
            } else {
                dispatchKeyword((String) v.getTag());
            }
        }
    }

    private void clearRecords() {
        recordContainer.removeAllViews();
        BookShelfTasks.clearShelf();
    }

    /**
     * Unlike showKeywords, this always clears first, so null or empty data leaves an empty list;
     * each word becomes a clickable item tagged with that word.
     */
    void showRecords(ArrayList<String> data) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        recordContainer.removeAllViews();
        if (data != null && data.isEmpty() == false) {
            for (int i = 0; i < data.size(); i++) {
                String word = data.get(i);
                LinearLayout container = (LinearLayout) inflater.inflate(R.layout.item_search_last_search, null);
                TextView text = (TextView) container.findViewById(R.id.tv_search_record);
                container.setOnClickListener(this);
                container.setTag(word);
                TextViewHelper.setTextOrEmpty(text, word);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                recordContainer.addView(container, params);
            }
        }
    }

    /**
     * Nothing is loaded while offline; otherwise the task is handed to the application executor.
     */
    private void loadKeywords() {
        if (ApiClient.isNetworkConnected()) {
            Runnable task = new LoadKeywordsTask(this);
            MyApplication.instance.executor.execute(task);
        }
    }

    private void clearLists() {
        // showKeywords ignores null, so only the record list is emptied here.
        showKeywords(null);
        showRecords(null);
    }

    private void setClearClickable(boolean isClickable) {
        clearButton.setClickable(isClickable);
    }

    private void bindClick() {
        clearButton.setOnClickListener(this);
        setClearClickable(true);
    }

    private void registerReceiver() {
        receiver = new SearchPrimaryReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("search_keyword_success" + tag);
        filter.addAction("search_keyword_fail" + tag);
        filter.addAction("search_return_keyword");
        filter.addAction("search_return_record");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, the current time is used in place of the host's tag.
        tag = "frag_searchPrimary" + (bundle != null ? bundle.getLong("tag") : System.currentTimeMillis());
        columns = 4;
        // Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
        // fragment's whole life, including while it is hidden.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_primary, container, false);
        // Views must be bound before the lists are cleared and the requests are sent, because
        // replies fill these containers.
        bindViews(view);
        clearLists();
        bindClick();
        requestKeywords();
        requestRecords();
        loadKeywords();
        view.setOnTouchListener(new SearchPrimaryTouchListener(this));
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests filed under this tag, then unregisters the receiver.
        MyApplication.instance.requestQueue.cancelAll(tag);
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }
}
