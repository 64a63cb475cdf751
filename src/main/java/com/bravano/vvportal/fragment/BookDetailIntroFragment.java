/*
 * Shows a book's introduction panel: the intro text, the bookmark tags and a paged grid of related
 * books. newInstance puts the BookDetail into the arguments bundle, onCreate reads it back, and
 * onCreateView binds the views and fills them through refreshViews when data is present. A click
 * on a tag comes back to onClick, which hands the tag text as a search keyword to the
 * MessageListener given to setListeners. The pager pages get the DocListener when refreshViews
 * runs, so setListeners has to be called before the view is created.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.callback.MessageListener;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.pager.PackageFragmentPagerAdapter;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.async.DetailLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.zjupress.aHsBsV1.R;

public class BookDetailIntroFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Set in onAttachContext by casting the host activity. onClick uses it to show the network
     * error, so the fragment must be hosted by a BookStoreActivity.
     */
    private BookStoreActivity activity;

    private View infoLayout;
    private View bookmarkLayout;
    private View relatedLayout;

    private View bookmarkView;

    private TextView introText;
    private View moreBooksView;

    private BookDetail bookData;
    private FlowLayout tagLayout;

    private ViewPager pager;
    private CirclePageIndicator pageIndicator;

    private DocListener detailListener;
    private MessageListener searchListener;

    /**
     * Builds the fragment through arguments rather than a constructor, so the book data comes back
     * in onCreate when the fragment is recreated.
     */
    public static BookDetailIntroFragment newInstance(BookDetail bookDetail) {
        BookDetailIntroFragment detailIntroFragment = new BookDetailIntroFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", bookDetail);
        detailIntroFragment.setArguments(args);
        return detailIntroFragment;
    }

    /**
     * Needs bookData and every bound view to be non-null. The intro text is hidden when the intro
     * is empty. The three related-book views are shown or hidden together, depending on whether
     * any related books exist.
     */
    private void refreshViews(){
        if(TextUtils.isEmpty(bookData.category.intro)){
            introText.setVisibility(View.GONE);
        }else{
            introText.setVisibility(View.VISIBLE);
            TextViewHelper.setTextOrEmpty(introText,bookData.category.intro);
        }

        DetailLoader.showBookMarks(bookData,getActivity(),tagLayout,bookmarkLayout, bookmarkView,this);

        // Books per pager page: 3 on a phone and 5 on a pad. The same count also decides whether
        // the page indicator is shown.
        int columnNum = 3;

        if (DisplayUtil.isPad()) {
            columnNum = 5;
        }

        int recommendNum = bookData.books.size();
        if(recommendNum!=0){
            moreBooksView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            relatedLayout.setVisibility(View.VISIBLE);

            // A new adapter is built on each call with the current books and column count. The
            // indicator is bound afterwards because CirclePageIndicator needs the pager to already
            // have an adapter.
            pager.setAdapter(new PackageFragmentPagerAdapter(getChildFragmentManager(), bookData.books, columnNum, detailListener));
            pageIndicator.setViewPager(pager);

            // The indicator is hidden when all books fit on one page; e.g. 4 books on a pad or
            // 3 books on a phone hide it.
            if (recommendNum <= columnNum) {
                pageIndicator.setVisibility(View.GONE);
            } else {
                pageIndicator.setVisibility(View.VISIBLE);
            }
        }else{
            moreBooksView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            relatedLayout.setVisibility(View.GONE);
        }

    }

    private void bindViews(View v) {
        tagLayout = (FlowLayout) v.findViewById(R.id.book_detail_flow_layout);
        pager = (ViewPager) v.findViewById(R.id.pager_book_detail);
        pageIndicator = (CirclePageIndicator) v.findViewById(R.id.book_detail_pager_indicator);
        introText = (TextView) v.findViewById(R.id.tv_book_detail_intro_text);
        moreBooksView = v.findViewById(R.id.tv_book_detail_more_book);
        infoLayout = v.findViewById(R.id.book_detal_ll1);
        relatedLayout = v.findViewById(R.id.book_detail_bl2);
        bookmarkView = v.findViewById(R.id.tv_book_detail_bookmark);
        bookmarkLayout = v.findViewById(R.id.book_detail_bl_bookmark);
    }

    private void init(){

    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            bookData = (BookDetail) args.getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_book_detail_intro, container, false);
        bindViews(v);
        init();
        // Without arguments bookData stays null, and the views keep their layout defaults.
        if(null!=bookData) {
            refreshViews();
        }
        v.setOnTouchListener(new IntroTouchConsumer(this));
        return v;
    }

    /**
     * Must be called before onCreateView to reach the related-book pages, and before any tag
     * click, since onClick calls searchListener without a null check.
     */
    public void setListeners(DocListener startReadListener,MessageListener listener) {
        this.detailListener = startReadListener;
        this.searchListener = listener;
    }


    @Override
    public void onClick(View v) {
        // A click is ignored when ScreenUtil.isFrequentCall() reports that clicks are coming too
        // fast. When the network is down, the error is shown instead of a search.
        if(!ScreenUtil.isFrequentCall()){
            if (ApiClient.isNetworkConnected()) {
                // The fragment registers itself as a click listener only through
                // DetailLoader.showBookMarks, so the clicked view is expected to be a TextView
                // holding a tag.
                TextView textView = (TextView) v;
                String keyword = textView.getText().toString();
                if(!TextUtils.isEmpty(keyword)){
                    searchListener.onMessage(keyword);
                }
            } else {
                activity.showNetworkError();
            }
        }
    }

}
