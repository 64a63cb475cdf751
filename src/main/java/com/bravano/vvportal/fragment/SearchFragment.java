/*
 * Hosts a search screen with a text box, a delete button and a dual-purpose search button, and
 * switches two child fragments in one container: SearchPrimaryFragment for keywords and past
 * records, and SearchResultFragment for results. Both children are found by tags built from the
 * long tag, so children restored after recreation are reattached in showFragments. Keyword picks,
 * editor actions and button clicks all lead to doSearch and then showResult, while emptying the
 * text leads to backToPrimary. The mode, textFlag and the keyword are saved so that the same child
 * and button label come back.
 */
package com.bravano.vvportal.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

public class SearchFragment extends BaseFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, KeywordListener {
    private BookStoreActivity activity;

    /**
     * Identifies this search session; it is appended to the child tags and passed to the children,
     * which build their own broadcast and request tags from it. It comes from the arguments, or
     * from the current time when there are none.
     */
    private long tag;

    private View titleBar;
    /**
     * Tracks whether the user has edited the text since the last search; afterTextChanged uses it
     * to decide whether the button switches to the search action label.
     */
    private boolean textFlag;
    private TextView searchButton;
    private EditText searchInput;
    private View deleteButton;

    // 0: primary page is shown, 1: result page is shown
    private int mode;
    /**
     * Keyword from the arguments or saved state; showFragments consumes it once by opening a
     * result child for it, then sets it to null.
     */
    private String keyword;

    /**
     * Passed to each SearchResultFragment this fragment creates or finds, where it goes into the
     * book adapter.
     */
    private DocListener resultCallback;

    /**
     * The arguments carry the initial keyword under "word" and the session tag under "tag";
     * onCreate reads both.
     */
    public static SearchFragment newInstance(String keyword, long tag) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("word", keyword);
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

    private void bindListeners() {
        searchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        setButtonsClickable(true);
    }

    private void setButtonsClickable(boolean isClickable) {
        searchButton.setClickable(isClickable);
        deleteButton.setClickable(isClickable);
    }

    /**
     * Reconciles the children with mode after the view is (re)created. In mode 0 with no primary
     * child, a fresh primary is added; if an initial keyword exists, a result child is added too,
     * the primary is hidden and mode becomes 1. With existing children, visibility is restored and
     * the listener and callback are set again, since fragments recreated by the system lose the
     * callbacks set here.
     */
    private void showFragments() {
        FragmentManager fm = getChildFragmentManager();
        SearchPrimaryFragment prim = (SearchPrimaryFragment) fm.findFragmentByTag("frag_search_prim" + tag);
        SearchResultFragment result = (SearchResultFragment) fm.findFragmentByTag("frag_search_result" + tag);
        FragmentTransaction transaction = fm.beginTransaction();
        if (mode == 0) {
            if (prim == null) {
                prim = SearchPrimaryFragment.newInstance(tag);
                prim.setListener(this);
                transaction.add(R.id.search_container, prim, "frag_search_prim" + tag);
                if (!TextUtils.isEmpty(keyword)) {
                    // Setting the text fires afterTextChanged while mode is still 0, which shows
                    // the search action and sets textFlag. The lines after this overwrite that
                    // with the prompt and textFlag false, so their order matters.
                    TextViewHelper.setTextOrEmpty(searchInput, keyword);
                    showSearchPrompt(true);
                    if (result == null) {
                        result = SearchResultFragment.newInstance(keyword, tag);
                        result.setResultCallback(resultCallback);
                        transaction.add(R.id.search_container, result, "frag_search_result" + tag).hide(prim);
                    }
                    textFlag = false;
                    mode = 1;
                    // Cleared so the initial keyword opens results only once and is saved as null
                    // afterwards.
                    keyword = null;
                }
                transaction.commit();
            } else {
                // Only when a result child exists; otherwise the primary child's visibility is
                // left unchanged.
                if (result != null) {
                    transaction.show(prim).hide(result).commit();
                    result.setResultCallback(resultCallback);
                }
                prim.setListener(this);
            }
        } else {
            // If either child is missing, nothing is shown or rebound in result mode.
            if (prim != null && result != null) {
                transaction.hide(prim).show(result).commit();
                prim.setListener(this);
                result.setResultCallback(resultCallback);
            }
        }
    }

    /**
     * Runs when the primary child reports a picked keyword: the word is trimmed (" java " becomes
     * "java"), put in the box and searched.
     */
    @Override
    public void onKeywordSelected(final String stuff) {
        if (ApiClient.isNetworkConnected()) {
            final String wanted = stuff.trim();
            TextViewHelper.setTextOrEmpty(searchInput, wanted);
            doSearch(wanted);
        } else {
            activity.showNetworkError();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Drives the button label. Empty text returns to the primary child with the prompt. In
        // result mode, the first change while the box has focus switches to the search action,
        // while changes made without focus keep the prompt. In primary mode, any text shows the
        // search action.
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            showSearchPrompt(true);
            backToPrimary();
            textFlag = false;
        } else {
            if (mode == 1) {
                if (textFlag) {
                    showSearchAction();
                } else {
                    if (searchInput.isFocused()) {
                        showSearchAction();
                        textFlag = true;
                    } else {
                        showSearchPrompt(true);
                        textFlag = false;
                    }
                }
            } else {
                showSearchAction();
                textFlag = true;
            }
        }
    }

    /**
     * Needs the primary child to exist; otherwise nothing happens and mode is unchanged. A new
     * result child gets the keyword in its arguments and searches when it builds its view, while
     * an existing one is cleared, shown and asked to search directly.
     */
    private void showResult(final String stuff) {
        FragmentManager fm = getChildFragmentManager();
        Fragment prim = fm.findFragmentByTag("frag_search_prim" + tag);
        SearchResultFragment result = (SearchResultFragment) fm.findFragmentByTag("frag_search_result" + tag);
        if (prim != null) {
            if (result == null) {
                result = SearchResultFragment.newInstance(stuff, tag);
                result.setResultCallback(resultCallback);
                fm.beginTransaction().add(R.id.search_container, result, "frag_search_result" + tag).hide(prim).commit();
            } else {
                result.clearResults();
                fm.beginTransaction().hide(prim).show(result).commit();
                result.search(stuff);
            }
            mode = 1;
        }
    }

    /**
     * Switches only when both children exist; requestRecords makes the primary child ask again for
     * the stored records.
     */
    private void backToPrimary() {
        if (mode != 0) {
            FragmentManager fm = getChildFragmentManager();
            SearchPrimaryFragment prim = (SearchPrimaryFragment) fm.findFragmentByTag("frag_search_prim" + tag);
            Fragment result = fm.findFragmentByTag("frag_search_result" + tag);
            if (prim != null && result != null) {
                fm.beginTransaction().show(prim).hide(result).commit();
                prim.requestRecords();
                mode = 0;
            }
        }
    }

    /**
     * With canHide false the delete button stays visible, as doSearch uses it after a search so
     * the query can still be cleared.
     */
    private void showSearchPrompt(boolean canHide) {
        TextViewHelper.setTextOrEmpty(searchButton, getString(R.string.sts_14027));
        if (canHide) {
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showSearchAction() {
        TextViewHelper.setTextOrEmpty(searchButton, getString(R.string.sts_19008));
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while ScreenUtil.isFrequentCall() returns true.
        if (!ScreenUtil.isFrequentCall()) {
            switch (v.getId()) {
                case R.id.btn_search_search:
                    final String searchText = searchInput.getText().toString();
                    final String buttonText = searchButton.getText().toString();
                    final String content = searchText.trim();
                    // The button label decides the action: an empty label or the prompt label
                    // closes the search, the action label searches the trimmed text, and any other
                    // label does nothing.
                    if (TextUtils.isEmpty(buttonText)) {
                        closeSearch();
                    } else {
                        if (buttonText.equals(getString(R.string.sts_14027))) {
                            closeSearch();
                        } else if (buttonText.equals(getString(R.string.sts_19008))) {
                            doSearch(content);
                        }
                    }
                    break;

                case R.id.btn_search_delete:
                    // Clearing fires afterTextChanged with empty text, which returns to the
                    // primary child.
                    searchInput.getText().clear();
                    break;
            }
        }
    }

    /**
     * Focus is cleared first, so in result mode afterTextChanged keeps the prompt label for later
     * non-empty changes until the box is focused again.
     */
    private void doSearch(final String content) {
        searchInput.clearFocus();
        if (TextUtils.isEmpty(content)) {
            // Empty or blank input shows a toast and clears the box, which returns to the primary
            // child through afterTextChanged.
            activity.showToast(R.string.sts_19004);
            searchInput.getText().clear();
        } else {
            if (ApiClient.isNetworkConnected()) {
                showResult(content);
                showSearchPrompt(false);
                textFlag = false;
            } else {
                activity.showNetworkError();
            }
        }
    }

    /**
     * Removes both children in one transaction, then pops the back stack of the enclosing fragment
     * manager to leave the search screen.
     */
    private void closeSearch() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        SearchPrimaryFragment p = (SearchPrimaryFragment) fm.findFragmentByTag("frag_search_prim" + tag);
        Fragment r = fm.findFragmentByTag("frag_search_result" + tag);
        if (p != null) {
            transaction.remove(p);
        }
        if (r != null) {
            transaction.remove(r);
        }
        transaction.commit();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A saved "word" wins over the argument, so a keyword already consumed (saved as null)
            // is not reopened after recreation.
            if (savedInstanceState != null) {
                keyword = savedInstanceState.getString("word");
            } else {
                keyword = bundle.getString("word");
            }
            tag = bundle.getLong("tag");
        } else {
            // Without arguments, the current time in milliseconds becomes the tag and no initial
            // keyword is set.
            tag = System.currentTimeMillis();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        searchButton = (TextView) rootView.findViewById(R.id.btn_search_search);
        searchInput = (EditText) rootView.findViewById(R.id.et_search_search);
        deleteButton = rootView.findViewById(R.id.btn_search_delete);
        titleBar = rootView.findViewById(R.id.rl_search_title);

        // Listeners are bound before mode is restored; showFragments must run after the restore
        // because it branches on mode.
        bindListeners();
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("KEY_CUR_FRAG");
            textFlag = savedInstanceState.getBoolean("KEY_TEXT_FLAG");
        } else {
            mode = 0;
        }
        showFragments();
        rootView.setOnTouchListener(new SearchTouchListener(this));
        return rootView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden for every editor action; only the search action starts a search
        // and consumes the event.
        ScreenUtil.hideActivityKeyboard(activity);
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch(searchInput.getText().toString().trim());
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateView reads back the mode and textFlag, and onCreate reads back the keyword.
        outState.putInt("KEY_CUR_FRAG", mode);
        outState.putBoolean("KEY_TEXT_FLAG", textFlag);
        outState.putString("word", keyword);
    }
}
