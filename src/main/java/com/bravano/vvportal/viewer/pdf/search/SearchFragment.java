/*
 * Drives the in-book search popup: it reads the keyword, searches pages one at a time with
 * SearchTask, and lists the hits. A search begins at the page on screen, runs to the last page,
 * then wraps to page 1 and stops just before the start page; computeNextPage picks each page from
 * startPage, currentPage and lastPage. Each finished page arrives in onSearchResult, which stores
 * its hits in the activity's data fragment and starts the next page until a batch holds at least
 * 20 hits; after that a list footer lets the user load more. The running task is also registered
 * in the data fragment and detached across state saves, so a re-created fragment picks it up in
 * onStart or restoreState.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.controls.ViewerRetainFragment;
import com.bravano.vvportal.viewer.pdf.cache.PageMath;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.bravano.vvportal.viewer.pdf.search.result.SearchResults;
import com.zjupress.aHsBsV1.R;

/**
 * 阅读器搜索界面和基本操作
 */
public class SearchFragment extends BaseFragment {

    /**
     * Package-visible, like callback and settings, so the listener classes in this package can
     * read them directly.
     */
    BookActivity activity;
    SearchPopupCallback callback;
    /**
     * Book state shared with the activity: keyword, page count, current page and popup visibility
     * are read and written here.
     */
    BookInfo settings;

    private View popupLayout, footerView, backLayout;
    CustomSearchView searchView;
    private TextView clearButton, countText;
    private ImageButton backButton;
    private ListView resultList;
    private SearchResultAdapter adapter;

    /**
     * lastPage is the highest page searched, startPage is where the current search began,
     * currentPage is the last page whose result arrived (0 before the first), and resultCount is
     * the number of hits gathered in the current batch.
     */
    private int lastPage, currentPage, startPage, resultCount;
    /**
     * True from starting a task until a batch ends; onSearchResult drops results that arrive while
     * it is false.
     */
    private boolean searching;
    private SearchTask searchTask;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookActivity, and setupViews also casts it to SearchPopupCallback.
        activity = (BookActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reattaches a task detached in onSaveInstanceState when the view was kept.
        if (searchTask != null)
            searchTask.setListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("KEY_SEARCH_STATE", searching);
        outState.putString("KEY_SEARCH_LABEL", (String) countText.getText());
        outState.putInt("KEY_SEARCH_START_PAGE_NO", startPage);
        outState.putInt("KEY_SEARCH_PAGE_NO", currentPage);
        outState.putInt("KEY_SEARCH_RESULT_COUNT", resultCount);

        // Detached so a result that arrives with no view is held by the task until onStart or
        // restoreState reattaches.
        if (searchTask != null)
            searchTask.setListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_layout_search_popup, container, false);

        footerView = inflater.inflate(R.layout.viewer_layout_search_list_footer, null);

        // settings must be read before bindViews and setupViews use it, and restoreState runs
        // after them because it needs countText, resultList and adapter.
        settings = activity.bookState;

        bindViews(v);

        setupViews();

        restoreState(savedInstanceState);

        // A visible popup regains its footer if more pages remain; otherwise the fragment is
        // hidden again after re-creation.
        if (settings.searchVisible) {
            updateFooter();
        } else {
            hidePopup();
        }
        return v;
    }

    /**
     * 恢复状态
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
        // 如果正在搜索，searching=true
            searching = savedInstanceState.getBoolean("KEY_SEARCH_STATE", false);
            String savedLabel = savedInstanceState.getString("KEY_SEARCH_LABEL", "");

            if (savedLabel == null)
                savedLabel = "";

            startPage = savedInstanceState.getInt("KEY_SEARCH_START_PAGE_NO", 0);
            currentPage = savedInstanceState.getInt("KEY_SEARCH_PAGE_NO", 0);
            resultCount = savedInstanceState.getInt("KEY_SEARCH_RESULT_COUNT", 0);

            countText.setText(savedLabel);
            // The hits are not in the bundle; the adapter reads them from the data fragment's
            // list, so only a redraw is needed.
            resultList.invalidateViews();
            adapter.notifyDataSetChanged();
        }

        // 重新获取SearchTask
        searchTask = activity.getViewerDataFragment().getSearchListener();
        // If the task already finished, setListener delivers its result right here.
        if (searchTask != null) {
            searchTask.setListener(this);
        }
    }

    private void bindViews(View v) {
        backLayout = v.findViewById(R.id.back_search_layout);
        popupLayout = v.findViewById(R.id.popup_search_layout);
        searchView = (CustomSearchView) v.findViewById(R.id.search_text_field);
        resultList = (ListView) v.findViewById(R.id.search_list_view);
        backButton = (ImageButton) v.findViewById(R.id.popup_search_back);
        clearButton = (TextView) v.findViewById(R.id.popup_search_clear);
        countText = (TextView) v.findViewById(R.id.viewer_tv_search_count);
    }

    private void setCallback(SearchPopupCallback callback) {
        this.callback = callback;
    }

    /**
     * 加载footer
     */
    private void updateFooter() {
        // No footer appears before the first page result, while a task is running, or once every
        // page has been searched.
        if (currentPage == 0 || searching || computeNextPage() == -1) {
            removeFooter();
        } else {
            resultList.addFooterView(footerView);
        }
    }

    final void removeFooter() {
        resultList.removeFooterView(footerView);
    }

    /**
     * 初始化事件及其他
     */
    private void setupViews() {

        adjustPopupLayout();

        KeyEnterListener onKeyListener = new KeyEnterListener(this);
        searchView.setOnKeyListener(onKeyListener);//添加监听器

        searchView.setText(settings.searchKeyword);
        searchView.setFocusable(true);

        searchView.setSearchTextListener(new SearchTextWatcher(this));

        // Built over the list from getItems(); onSearchResult adds hits through addItems, and
        // showResultState then refreshes the adapter.
        adapter = new SearchResultAdapter(activity, R.layout.viewer_item_search_result, activity.getViewerDataFragment().getItems(), settings.catalog);
        resultList.setAdapter(adapter);

        refreshHighlight();

        setupBackClick();

        setupItemClick();
        setupFooterClick();
        setupClearClick();
        setupPopupClicks();

        // The activity must implement SearchPopupCallback, or this cast throws ClassCastException.
        setCallback((SearchPopupCallback) activity);
    }

    /**
     * 更新最后一页
     */
    private void refreshHighlight() {
        // A blank final page is left out of the search: with 100 pages and lastPageBlank, lastPage
        // is 99, and that number also appears after the slash in each row.
        if (settings.lastPageBlank) {
            lastPage = settings.pageCount - 1;
        } else {
            lastPage = settings.pageCount;
        }

        adapter.setCurrentPage(lastPage);
    }

    /**
     * On tablets the popup gets a fixed size at the right edge under the header bar; phones keep
     * the inflated layout.
     */
    private void adjustPopupLayout() {
        if (DisplayUtil.isPad()) {
            Resources res = getResources();

            float width = res.getDimension(R.dimen.viewer_search_view_width);
            float height = res.getDimension(R.dimen.viewer_search_view_height);
            float headerHeight = res.getDimension(R.dimen.viewer_header_bar_height);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams();

            params.rightMargin = (int) res.getDimension(R.dimen.viewer_search_right_margin);
            params.topMargin = (int) headerHeight;

            params.width = (int) width;
            params.height = (int) height;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            popupLayout.setLayoutParams(params);
        }
    }

    /**
     * 绑定回退过的点击事件
     */
    private void setupBackClick() {
        backButton.setOnClickListener(new BackClickListener(this));
    }

    private void setupItemClick() {
        resultList.setOnItemClickListener(new ItemClickListener(this));
    }

    private void setupFooterClick() {
        footerView.setOnClickListener(new FooterClickListener(this));
    }

    private void setupClearClick() {
        clearButton.setOnClickListener(new CloseClickListener(this));
    }

    private void setupPopupClicks() {
        popupLayout.setOnClickListener(new EmptyClickListener(this));

        backLayout.setOnClickListener(new PopupBackClickListener(this));
    }

    /**
     * 提交搜索的准备工作
     */
    final void submitSearch() {

        hideKeyboard();

        String txt = searchView.getText().toString().trim();

        txt = SearchTask.normalizeKeyword(txt);

        // 输入内容为空或者未发生变化，不做搜索
        boolean keywordNotChange = txt.equals(settings.searchKeyword);
        int curPageNo;
        // 当前页码至少为1
        if (settings.currentPage < 1) {
            curPageNo = 1;
        } else {
            curPageNo = settings.currentPage;
        }

        // 起始页码是否未变
        boolean pageNo = startPage == curPageNo;

        // 有封面且当前页码超过最后一页时，也不做搜索
        if (txt.equals("") || (keywordNotChange && pageNo)
                || (settings.lastPageBlank && curPageNo > lastPage)) {
            return;
        }

        // 重置搜索
        resetSearch();

        // 设置搜索
        settings.searchKeyword = txt;
        // resetSearch blanked the keyword, startPage and searching, so they are set only after it;
        // in the other order they would be lost.
        searching = true;
        startPage = curPageNo;

        // 丢失焦点
        searchView.clearFocus();

        countText.setText(activity.getString(R.string.sts_19011));
        resultCount = 0;
        // With currentPage at 0, computeNextPage returns startPage, so the first task searches the
        // page on screen.
        currentPage = 0;
        startSearchTask();
    }

    /**
     * 搜索下一页
     */
    final void loadNextPage() {
        // currentPage is not reset, so the search resumes after the last page searched;
        // resultCount restarts so the new batch again runs to 20 hits.
        int nextPage = computeNextPage();
        if (nextPage != -1) {
            resultCount = 0;
            searching = true;
            searchView.clearFocus();

            countText.setText(activity.getString(R.string.sts_19011));

            searchView.clearFocus();

            startSearchTask();
        } else {
            searching = false;
            showResultState();
        }
    }

    private void startSearchTask() {
        updateFooter();

        // computeNextPage runs now, before the task, so it names the page after currentPage;
        // updateFooter above has already removed the footer because searching is true.
        searchTask = new SearchTask(settings.bookId, startPage, computeNextPage(), settings.searchKeyword, this);
        searchTask.executeOnExecutor(MyApplication.instance.executor);
        // Registering the task in the data fragment lets a re-created SearchFragment find it in
        // restoreState.
        activity.getViewerDataFragment().setSearchListener(searchTask);
    }

    /**
     * 计算下一个要搜索的页码，没有则返回-1
     */
    private int computeNextPage() {
        // With startPage 5 and lastPage 8 the pages go 5, 6, 7, 8, 1, 2, 3, 4 and then -1; with
        // startPage 1 they go 1 to 8 and then -1.
        int nextPageNo;
        // 如果搜索页码为零，则从起始页码开始搜索
        if (currentPage == 0) {
            nextPageNo = startPage;
            //如果搜索页码大于等于起始页码，但是小于最后一页页码
        } else if (currentPage >= startPage && currentPage < lastPage) {
            // 把当前页码+1赋给下次搜索页码
            nextPageNo = currentPage + 1;
            // 如果搜索页码等于最后一页页码
        } else if (currentPage == lastPage) {
            // 如果起始页码大于1
            if (startPage > 1) {
                // 下次搜索页码置为1
                nextPageNo = 1;
            } else {
                // 下次搜索页码置为-1
                nextPageNo = -1;
            }
            // 如果搜索页码大于0 并且小于起始页码-1
        } else if (currentPage > 0 && currentPage < startPage - 1) {
            // 下次搜索页码等于当前页码+1
            nextPageNo = currentPage + 1;
        } else {
            //  下次搜索页码置为-1
            nextPageNo = -1;
        }

        return nextPageNo;
    }

    /**
     * 刷新搜索结果状态
     */
    private void showResultState() {
        updateFooter();
        resultList.invalidateViews();
        adapter.notifyDataSetChanged();
        // The label uses one string when the adapter is empty, and otherwise a format string
        // filled with the number of hits listed.
        if (adapter.getCount() == 0) {
            countText.setText(getString(R.string.sts_19002));
        } else {
            countText.setText(String.format(getString(R.string.sts_19009), adapter.getCount()));
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        ScreenUtil.hideActivityKeyboard(activity);
    }

    /**
     * 清理
     */
    private void clearTask() {
        // Dropping the task from the data fragment keeps a re-created fragment from reattaching to
        // it.
        activity.getViewerDataFragment().setSearchListener(null);
        searchTask = null;
    }

    /**
     * 清理搜索结果
     */
    private void resetSearch() {
        if (searchTask != null) {
            // The listener is cleared before cancel, so the old task can deliver nothing, not even
            // a result it already holds.
            searchTask.setListener(null);
            searchTask.cancel(true);
            clearTask();
        }

        if (adapter != null) {
            adapter.clear();
        }

        if (activity != null) {
            // Hits, the chosen hit, the per-page search maps and the rectangles are all cleared,
            // so nothing from the old search stays in the data fragment.
            ViewerRetainFragment dataFragment = activity.getViewerDataFragment();
            dataFragment.clearItems();
            dataFragment.clearPdfSearchResult();
            dataFragment.clearPageSearchMaps();
            dataFragment.clearPageRects();
        }

        if (countText != null) {
            countText.setText("");
        }

        searching = false;
        // With the keyword blank, the next submitSearch never treats non-empty text as unchanged.
        settings.searchKeyword = "";
        startPage = 0;
        resultCount = 0;
        currentPage = 0;
    }

    private void clearInputText() {
        if (searchView != null) {
            searchView.setText("");
        }
    }

    public void close() {
        // Reached from the clear button and the clear icon; the footer is removed as well, since
        // no search is left to continue.
        clearAll();
        if (callback != null) {
            callback.onPopupDismissed();
        }
        removeFooter();
    }

    public void clearAll() {
        resetSearch();
        clearInputText();
    }

    /**
     * 搜索结果回调
     */
    public void onSearchResult(int bookId, int startPageNo, int searchPageNo, String searchText, SearchResults result) {
        // 书籍id不同，返回
        if (bookId != settings.bookId) {
            return;
        }
        // 起始页码不同，或者不在搜索中，或者关键字与已有关键字不同，返回
        if (startPageNo != startPage || !searching || !searchText.equals(settings.searchKeyword)) {
            return;
        }
        // Only pages with hits add items; the page's search map and rectangles are stored under
        // its page number.
        if (activity != null && !result.getResults().isEmpty()) {
            activity.getViewerDataFragment().addItems(result.getResults());
            activity.getViewerDataFragment().putPageSearchMap(searchPageNo, result.getPageSearchMap());
            activity.getViewerDataFragment().putRect(searchPageNo, result.getPageRects());
            resultCount += result.getResults().size();
        }

        // If the searched page is one now on screen, the host is asked to refresh the current page
        // so its new hits can show.
        if (activity != null && PageMath.isPageVisible(activity.isLandscape, activity.singlePageMode, settings.currentPage, settings.rightPage, searchPageNo)) {
            if (callback != null)
                callback.onSearchResultSelected(settings.currentPage);
        }

        // The finished task is dropped before the next one starts, and currentPage advances so
        // computeNextPage names the following page.
        clearTask();
        currentPage = searchPageNo;

        // 如果还有下一页需要搜索
        if (computeNextPage() != -1) {
            // Tasks chain until this batch holds 20 or more hits: if page 5 gives 12 and page 6
            // gives 9, resultCount reaches 21 and the footer is offered instead of a third task.
            if (20 - resultCount > 0) {
                startSearchTask();
            } else {
                searching = false;
                showResultState();
            }
        } else {
            searching = false;
            showResultState();
        }
    }

    /**
     * 隐藏搜索弹出
     */
    public void hidePopup() {
        // Hiding needs the activity's fragment manager; without it nothing changes, not even
        // searchVisible.
        if (activity != null && activity.fragmentManager != null) {
            activity.fragmentManager.beginTransaction().hide(this).commit();
            settings.searchVisible = false;
            hideKeyboard();
        }
    }

    /**
     * 刷新搜索界面
     */
    public void refresh() {
        // lastPage is recomputed from the book state before the current search is thrown away.
        refreshHighlight();
        close();
    }

    /**
     * 当搜索弹出应该被消失时
     */
    public void dismissSearch() {
        // Set here as well, because hidePopup skips everything when the fragment manager is
        // missing.
        settings.searchVisible = false;
        close();
        hidePopup();
    }
}
