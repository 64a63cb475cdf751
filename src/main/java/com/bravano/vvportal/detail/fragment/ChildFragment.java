/*
 * Hosts a stack of child fragments inside a bookstore tab and routes item, news, search and load
 * callbacks to the matching push method. Each push asks FragmentNavigator to show a fragment on
 * the child fragment manager, records the returned tag in childFragmentTags and hides the
 * activity's tab bar. popChildFragment and clearChildFragments undo this and show the tab bar
 * again once the stack returns to its root. childFragmentTags stays null until restoreState runs,
 * so restoreState must be called before any push or pop, and onSaveInstanceState writes the list
 * back under the same key.
 */
package com.bravano.vvportal.detail.fragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.DataLoadListener;
import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.callback.ItemInfoListener;
import com.bravano.vvportal.callback.ItemListener;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.callback.MessageListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.fragment.ChannelReloadListener;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStatusInfo;
import com.bravano.vvportal.model.CategoryInfo;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.viewholder.NewsActionListener;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.async.FragmentNavigator;

import java.util.ArrayList;

/**
 * Passes itself as every listener argument to FragmentNavigator, so callbacks from the pushed
 * child fragments come back to the methods below.
 */
public class ChildFragment extends PositionFragment implements DocListener, MessageListener,
        ItemInfoListener, ItemListener, LoadListener, ChannelReloadListener, NewsActionListener,
        ViewerListener, DataLoadListener {
    /**
     * Set from getActivity() in onAttachContext; every push and pop uses it to toggle the tab bar,
     * so the fragment must be attached before any of them run.
     */
    public BookStoreActivity bookStoreActivity;

    /**
     * Handed unchanged to every FragmentNavigator call; nothing in this class assigns it.
     */
    protected int layoutType;

    /**
     * Set in onCreate from the application's appType: 1 sets isModeOne, 4 sets isModeFour, 3 or 5
     * set isModeThreeOrFive, and any other value leaves all three false.
     */
    protected boolean isModeOne;
    protected boolean isModeThreeOrFive;
    protected boolean isModeFour;

    /**
     * Returns true only when the child back stack is already empty, after clearing the tags, so
     * the caller can handle the back press elsewhere; otherwise it drops the last tag, pops one
     * entry and returns false. The tab bar is shown when exactly one entry is left before the pop,
     * because that pop returns to the root view: a count of 2 pops to 1 with the bar still hidden,
     * while a count of 1 shows the bar and pops to 0.
     */
    public boolean popChildFragment() {
        boolean b = false;
        FragmentManager fm = getChildFragmentManager();
        int stackCount = fm.getBackStackEntryCount();
        if (stackCount == 0) {
            childFragmentTags.clear();
            b = true;
        } else {
            if (stackCount == 1) {
                bookStoreActivity.setTabBarVisible(true);
            }
            removeLastChildFragment();
            fm.popBackStack();
        }
        return b;
    }

    /**
     * Removes the newest tag; an empty list is left as it is, so extra pops never throw here.
     */
    private void removeLastChildFragment() {
        int childCount = childFragmentTags.size();
        if (childCount > 0) childFragmentTags.remove(childCount - 1);
    }

    /**
     * Tags of the pushed child fragments in push order, kept in step with the child back stack by
     * the push and pop methods.
     */
    protected ArrayList childFragmentTags;

    /**
     * Every push follows the same steps of show, record tag and hide tab bar; skipping addChildTag
     * would leave the list shorter than the back stack, so later pops would remove the wrong tag.
     */
    private void pushDetailFragment(int bookId, String bookName, int type, String url) {
        String tag = FragmentNavigator.showMoreFragment(getChildFragmentManager(), bookId, bookName,
                type, url, layoutType, this, this, this);
        addChildTag(tag);
        bookStoreActivity.setTabBarVisible(false);
    }

    /**
     * Empties the whole child back stack and the tag list in one step and shows the tab bar again.
     */
    public void clearChildFragments() {
        FragmentNavigator.popAllBackStack(getChildFragmentManager());
        childFragmentTags.clear();
        bookStoreActivity.setTabBarVisible(true);
    }

    private void pushOrderFragment(CategoryInfo categoryInfo) {
        String tag = FragmentNavigator.showCategoryFragment(getChildFragmentManager(), layoutType,
                categoryInfo, this, this);
        addChildTag(tag);
        bookStoreActivity.setTabBarVisible(false);
    }

    private void addChildTag(String str) {
        childFragmentTags.add(str);
    }

    /**
     * When StateChecks.hasCodes is true, a single extra book opens its status directly, two or
     * more push the web URL fragment, and a null or empty extraBooks list does nothing; otherwise
     * the series URL is opened in the activity.
     */
    private void handleDetailItem(OrderInfo orderInfo, Series series) {
        if (StateChecks.hasCodes(series)) {
            if (series.extraBooks != null) {
                int size = series.extraBooks.size();
                if (size != 0) {
                    if (size == 1) {
                        bookStoreActivity.openBookStatus((BookStatusInfo) series.extraBooks.get(0));
                    } else { // > 1
                        pushItemFragment(orderInfo, series);
                    }
                }
            }
        } else {
            bookStoreActivity.openSeriesUrl(series.url);
        }
    }

    public void pushPayFragment(int bookId, String bookName, String bookUrl) {
        String tag = FragmentNavigator.showSeriesFragment(getChildFragmentManager(), bookId, bookName,
                bookUrl, layoutType, this, this, this);
        addChildTag(tag);
        bookStoreActivity.setTabBarVisible(false);
    }

    public void pushCollectFragment(int bookId, int type, String bookName, String bookUrl) {
        String tag = FragmentNavigator.showDetailFragment(getChildFragmentManager(), bookId, type,
                bookName, bookUrl, layoutType, this, this, this, this);
        addChildTag(tag);
        bookStoreActivity.setTabBarVisible(false);
    }

    public void pushSubItemFragment(OrderInfo orderInfo, Series series) {
        String tag = FragmentNavigator.showSeriesChannelFragment(getChildFragmentManager(), series,
                orderInfo, layoutType, this, this, this, this, this, this);
        addChildTag(tag);
        bookStoreActivity.setTabBarVisible(false);
    }

    private void pushItemFragment(OrderInfo orderInfo, Series series) {
        String tag = FragmentNavigator.showWebUrlFragment(getChildFragmentManager(), layoutType,
                this, this, orderInfo, series);
        addChildTag(tag);
        bookStoreActivity.setTabBarVisible(false);
    }

    @Override
    public void onItemSelected(CategoryInfo categoryInfo) {
        pushOrderFragment(categoryInfo);
    }

    @Override
    public void onChannelMore(OrderInfo orderInfo) {
        // Only the first sub-item is passed on, and an empty list pushes nothing; subItems itself
        // must not be null.
        if (!orderInfo.subItems.isEmpty()) pushItemFragment(orderInfo, (Series) orderInfo.subItems.get(0));
    }

    @Override
    public void onPlayStart(OrderInfo orderInfo, Series series) {
        handleDetailItem(orderInfo, series);
    }

    /**
     * Type-14 series open the series-channel fragment; any other type opens the pay fragment, with
     * series.author passed as its URL argument.
     */
    @Override
    public void onPlayPause(OrderInfo orderInfo, Series series) {
        if (StateChecks.isType14(series.type)) {
            pushSubItemFragment(orderInfo, series);
        } else {
            pushPayFragment(series.id, series.name, series.author);
        }
    }

    /**
     * Unlike onPlayPause, a null series is ignored, and type 11 goes through handleDetailItem
     * before the type-14 and pay branches are tried.
     */
    @Override
    public void onPlayStop(OrderInfo orderInfo, Series series) {
        if (series != null) {
            if (StateChecks.isType11(series.type)) {
                handleDetailItem(orderInfo, series);
            } else if (StateChecks.isType14(series.type)) {
                pushSubItemFragment(orderInfo, series);
            } else {
                pushPayFragment(series.id, series.name, series.author);
            }
        }
    }

    @Override
    public void onNewsUp(BookStatusInfo item) {
        bookStoreActivity.saveNewsLike(item.id);
    }

    @Override
    public void onNewsOpen(BookStatusInfo item) {
        bookStoreActivity.openBookStatus(item);
    }

    @Override
    public void onNewsShare(BookStatusInfo item) {
        bookStoreActivity.shareStatus(item.id, item.title, item.url);
    }

    @Override
    public void onMessage(final String filter) {
        pushTextFragmentInternal(filter);
    }

    public void pushTextFragmentInternal(String filter) {
        String tag = FragmentNavigator.showSearchFragment(getChildFragmentManager(), filter,
                layoutType, this);
        addChildTag(tag);
        bookStoreActivity.setTabBarVisible(false);
    }

    public void pushRootFragment() {
        String tag = FragmentNavigator.showIndependentMessageFragment(getChildFragmentManager(),
                layoutType, this);
        addChildTag(tag);
        bookStoreActivity.setTabBarVisible(false);
    }

    public void pushBuyFragment() {
        String tag = FragmentNavigator.showIndependentActivateFragment(getChildFragmentManager(),
                layoutType, this);
        addChildTag(tag);
        bookStoreActivity.setTabBarVisible(false);
    }

    /**
     * companyId fills the type argument of pushCollectFragment, and companyIdentifier and
     * identifier fill its name and URL.
     */
    @Override
    public void onDocument(BookItem bookItem) {
        pushCollectFragment(bookItem.id, bookItem.companyId, bookItem.companyIdentifier, bookItem.identifier);
    }

    @Override
    public void onItemInfo(int bookId, String bookName, int type, String url) {
        pushDetailFragment(bookId, bookName, type, url);
    }

    @Override
    public void onSubmitted(int type, int bookId, int oid, String orderNum, String name,
                            String url, int isBasePage, String coverUrl) {
    }

    @Override
    public void onLoaded(BookItem bookItem) {
        // A book id of -1 is skipped, so no detail fragment is pushed for it.
        if (bookItem.id != -1) {
            pushCollectFragment(bookItem.id, bookItem.companyId, bookItem.companyIdentifier, bookItem.identifier);
        }
    }

    @Override
    public void onReload() {
        // Reopens the search fragment with a null filter.
        pushTextFragmentInternal(null);
    }

    @Override
    public void onAnswerReceived(BookItem bookItem) {
        pushCollectFragment(bookItem.id, bookItem.companyId, bookItem.companyIdentifier, bookItem.identifier);
    }

    @Override
    public void onLoadFinished() {
        // Closes the topmost child fragment through the same path as a back press.
        popChildFragment();
    }

    @Override
    public void onFinish() {

    }

    @Override
    protected void onAttachContext(Context context) {
        bookStoreActivity = (BookStoreActivity) getActivity();
    }

    /**
     * Takes the tag list that onSaveInstanceState wrote, or starts an empty one on a fresh start;
     * a bundle without the key leaves the list null.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // 恢复 child fragment tags
            childFragmentTags = savedInstanceState.getStringArrayList(
                    "KEY_CHILD_FRAG_LIST");
        } else {
            childFragmentTags = new ArrayList<>();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate restores rvPosition in PositionFragment before the mode flags are worked
        // out.
        super.onCreate(savedInstanceState);
        // 界面模式
        isModeOne = (MyApplication.instance.appInfo.appType == 1);
        isModeFour = (MyApplication.instance.appInfo.appType == 4);
        isModeThreeOrFive = (MyApplication.instance.appInfo.appType == 3 ||
                MyApplication.instance.appInfo.appType == 5);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that restoreState reads back.
        outState.putStringArrayList("KEY_CHILD_FRAG_LIST", childFragmentTags);
    }
}
