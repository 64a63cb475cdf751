/*
 * Shows a book's extra details (publisher, category description, size, count, pages and valid
 * period) from a BookDetail passed in the arguments bundle. onCreate restores the data, and
 * onCreateView binds the text views and fills them through bindData only when data exists. The
 * category text then becomes clickable and reports back through the ItemInfoListener set by
 * setCategoryListener.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.callback.ItemInfoListener;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.prefs.BookSetViews;
import com.zjupress.aHsBsV1.R;

public class BookDetailMoreFragment extends BaseFragment  implements View.OnClickListener {
    private TextView publishRight;

    private TextView bookNum;
    private TextView bookSize;
    private TextView bookPage;
    private TextView bookCategory;
    private TextView validPeriod;

    private BookDetail bookData;

    private ItemInfoListener categoryListener;

    public static BookDetailMoreFragment newInstance(BookDetail bookDetail) {
        BookDetailMoreFragment moreFragment = new BookDetailMoreFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", bookDetail);
        moreFragment.setArguments(args);
        return moreFragment;
    }

    /**
     * The publisher and description are set first. All six views are then handed to
     * BookSetViews.bindAllDetailTexts, which gets the resources for formatting.
     */
    private void bindData(){
        Resources resources = getResources();

        TextViewHelper.setTextOrEmpty(publishRight, bookData.category.publisher);
        TextViewHelper.setTextOrEmpty(bookCategory, bookData.description);

        BookSetViews.bindAllDetailTexts(bookPage,bookNum,bookSize,publishRight,bookCategory,validPeriod,bookData,resources);
    }

    @Override
    protected void onAttachContext(Context context) {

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
        View v = inflater.inflate(R.layout.fragment_book_detail_more, container, false);
        publishRight = (TextView) v.findViewById(R.id.tv_book_detail_publish_right);
        bookCategory = (TextView) v.findViewById(R.id.tv_book_detail_book_category);
        bookSize = (TextView) v.findViewById(R.id.tv_book_detail_book_size);
        bookNum = (TextView) v.findViewById(R.id.tv_book_detail_book_num);
        bookPage = (TextView) v.findViewById(R.id.tv_book_detail_book_page);
        validPeriod = (TextView) v.findViewById(R.id.tv_book_detail_book_valid_period);

        // The click listener is attached only when bookData exists, so onClick can read bookData
        // without a null check.
        if(null!=bookData){
            bindData();
            bookCategory.setOnClickListener(this);
        }

        v.setOnTouchListener(new MoreTouchConsumer(this));
        return v;
    }

    /**
     * Needs to be set before the category text can be clicked, because onClick calls it directly.
     */
    public void setCategoryListener(ItemInfoListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped. Otherwise the page count, an empty string, the value 1
        // and the description are passed on to the listener.
        if(!ScreenUtil.isFrequentCall()){
            categoryListener.onItemInfo(bookData.pageCount,"",1,bookData.description);
        }
    }

}
