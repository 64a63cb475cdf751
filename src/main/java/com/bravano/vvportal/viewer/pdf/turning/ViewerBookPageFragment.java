package com.bravano.vvportal.viewer.pdf.turning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.activity.PageListener;
import com.bravano.vvportal.viewer.controls.AudioBaseFragment;
import com.bravano.vvportal.viewer.pdf.cache.PageMath;
import com.zjupress.aHsBsV1.R;

/**
 * One pager position of the PDF reader: the page (or, in a landscape spread, the two pages) as
 * rendered into the page cache, laid where the book's layout puts it. A page still downloading
 * shows the blank page until its download ends. On the last readable page of a trial the
 * reader is told that the trial ends there and can buy the book.
 */
public class ViewerBookPageFragment extends AudioBaseFragment implements PageListener {

    private int position;

    public static ViewerBookPageFragment newInstance(int position) {
        ViewerBookPageFragment f = new ViewerBookPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        position = getArguments().getInt("position");
        bookInfo = bookActivity.bookState;
        View view = inflater.inflate(R.layout.viewer_fragment_book_page, parent, false);
        container = (RelativeLayout) view.findViewById(R.id.rl_page_images);
        coverView = (ImageView) view.findViewById(R.id.iv_page_left);
        thumbView = (ImageView) view.findViewById(R.id.iv_page_right);
        bottomBar = (RelativeLayout) view.findViewById(R.id.rl_trial_end);
        titleView = (TextView) view.findViewById(R.id.tv_trial_end_title);
        countView = (TextView) view.findViewById(R.id.tv_trial_end_message);
        actionButton = (Button) view.findViewById(R.id.btn_trial_end_buy);

        int[] pages = PageMath.positionToPages(DisplayUtil.isLandscape(), bookInfo.singlePageMode, bookInfo.pageLayout, position);
        pageIndex = pages[0];
        layoutPageFrame();
        showTrialEnd(pages);
        bookActivity.pageListenerRegistry.register(pageIndex, this);
        startPageLoad();
        return view;
    }


    /**
     * A trial's last readable page carries the notice that the trial ends, with the way to buy.
     */
    private void showTrialEnd(int[] pages) {
        int last = Math.max(pages[0], pages[1]);
        boolean end = bookInfo.isTrial && bookInfo.readablePageCount < bookInfo.pageCount
                && last >= bookInfo.readablePageCount;
        bottomBar.setVisibility(end ? View.VISIBLE : View.GONE);
        if (end) {
            countView.setText(getString(R.string.viewer_trial_end_message, bookInfo.readablePageCount, bookInfo.pageCount));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookActivity.onCourseAdded(bookInfo);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if (bookActivity.pageListenerRegistry != null) bookActivity.pageListenerRegistry.unregister(pageIndex);
        super.onDestroyView();
    }

    @Override
    public void onRecycle() {
        cancelAllLoads();
        startPageLoad();
    }

    @Override
    public void onPageUpdated(int pageId, boolean doAnimation) {
    }

    @Override
    public void onVisibilityChanged(boolean animation) {
        // a page shown while still downloading asks for its files first
        if (loading) startBackgroundLoad();
    }

    @Override
    public boolean onTouch(float x, float y) {
        return ZoomFragment.tap(bookActivity, x);
    }

    @Override
    public void onActivate() {
        startPageLoad();
    }
}
