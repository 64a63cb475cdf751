/*
 * Shows one pager position of the EPUB viewer, either a single page or a left/right spread, with
 * headers, footers, bookmark icons and a trial overlay on the book's last page. onCreateView reads
 * the position, maps it to page numbers through EpubPageIndexer and, once the activity has opened
 * the book, sets up the page: it sets colours and layout, registers with the activity's
 * pageManager and starts a PageLoadTask. That task fills the link and image lists that onTouchUp
 * hit-tests. onDestroyView deregisters the page, clears those lists, cancels loading and releases
 * the bitmaps.
 */
package com.bravano.vvportal.viewer.epub.turning;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.viewer.activity.EpubActivity;
import com.bravano.vvportal.viewer.activity.TouchHandler;
import com.bravano.vvportal.viewer.epub.engine.EpubPagerHolder;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.model.EpubTocEntry;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;
import com.bravano.vvportal.viewer.epub.util.EpubPageIndexer;
import com.bravano.vvportal.viewer.pdf.cache.BitmapRecycler;
import com.stsepub.ImageValue;
import com.stsepub.LinkValue;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class ViewerEpubPageFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, TouchHandler {

    /**
     * Pager index from the arguments. It is also the key used with activity.pageManager and the
     * value compared with activity.getCurrentPage().
     */
    private int position;

    private EpubActivity activity;

    /**
     * The running load task, or null. PageLoadTask sets it back to null when it finishes.
     */
    PageLoadTask loadTask;

    private RelativeLayout pageImageLayout;
    ProgressBar leftProgressBar;
    ProgressBar rightProgressBar;
    ImageView leftImage;
    ImageView rightImage;

    private TextView leftHeader;
    private TextView leftFooter;
    private TextView rightHeader;
    private TextView rightFooter;

    private ImageView leftBookmark;
    private ImageView rightBookmark;

    private RelativeLayout trialViewLayout;
    private TextView trialViewTitle;
    private TextView trialViewMessage;
    private Button trialViewConfirmButton;

    private float touchX;
    private float touchY;

    /**
     * Written by PageLoadTask on its background thread and read by onTouchUp. The links hold
     * LinkValue and the images hold ImageValue.EpubImage, with page-relative coordinates.
     */
    ArrayList leftLinks;
    ArrayList rightLinks;
    ArrayList leftImages;
    ArrayList rightImages;
    /**
     * Pages count as valid in the range 1..pageCount. rightPage is always leftPage + 1, in
     * portrait too, where it is used only by the landscape-only paths.
     */
    int leftPage;
    int rightPage;
    /**
     * Taken from getLastPageNum. onTouchUp hides it behind a local of the same name filled from
     * getLastPageNumber, which is a different call.
     */
    int pageCount;
    ViewerEpubState bookState;
    /**
     * Created in onCreate; onDestroy removes every callback and message still queued on it.
     */
    private Handler handler;

    public ViewerEpubPageFragment() {
        super();
    }

    /**
     * The position is stored in the arguments rather than a field, so a fragment that
     * FragmentStatePagerAdapter recreates keeps its position.
     */
    public static ViewerEpubPageFragment newInstance(int position) {
        ViewerEpubPageFragment f = new ViewerEpubPageFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);

        return f;
    }

    protected void showProgressBar(ProgressBar pb) {
        if(pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressBar(ProgressBar pb) {
        if(pb != null) {
            pb.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (EpubActivity) getActivity();

        leftLinks = new ArrayList();
        rightLinks = new ArrayList();
        leftImages = new ArrayList();
        rightImages = new ArrayList();
    }

    private void openImage(int pageNo, int width, int height, int imgIndex) {
        activity.showImageLink(pageNo, width, height, imgIndex);
    }

    /**
     * Any earlier task is cancelled first so that two tasks do not refill the same lists at once.
     * The task runs on the application's executor.
     */
    public void loadPages() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new PageLoadTask(this);

        loadTask.executeOnExecutor(MyApplication.instance.executor);
    }

    /**
     * Only unfinished tasks are cancelled. The bitmaps of both page views are released in every
     * case.
     */
    public void stopLoading() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        BitmapRecycler.recycle(leftImage);
        BitmapRecycler.recycle(rightImage);
    }

    /**
     * URL links send their src to activity.searchText. Internal links jump to their chapter number
     * only when EpubPagerHolder reports it is in range; other links are ignored.
     */
    private void handleLink(LinkValue linkValue) {

        if(linkValue.m_bIsUrl) {
            activity.searchText(linkValue.src);
        }
        else {
            if (EpubPagerHolder.getInstance().isInRange(linkValue.m_nChapterNum)) {
                activity.jumpToPosition(linkValue.m_nChapterNum);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewer_fragment_epub_page, container, false);

        bookState = activity.bookState;

        readArguments();

        bindViews(rootView);

        initWhenReady();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        activity.pageManager.removeHandler(position);

        leftLinks.clear();
        rightLinks.clear();
        leftImages.clear();
        rightImages.clear();

        stopLoading();
    }

    private void bindViews(View rootView) {
        pageImageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_page_image);
        leftProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_page_left);
        rightProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_page_right);
        leftImage = (ImageView) rootView.findViewById(R.id.iv_page_image_left);
        rightImage = (ImageView) rootView.findViewById(R.id.iv_page_image_right);

        //ヘッダーフッター
        leftHeader = (TextView) rootView.findViewById(R.id.tv_page_header_left);
        leftFooter = (TextView) rootView.findViewById(R.id.tv_page_footer_left);
        rightHeader = (TextView) rootView.findViewById(R.id.tv_page_header_right);
        rightFooter = (TextView) rootView.findViewById(R.id.tv_page_footer_right);

        //しおり
        leftBookmark = (ImageView) rootView.findViewById(R.id.ic_left_bookmark);
        rightBookmark = (ImageView) rootView.findViewById(R.id.ic_right_bookmark);

        //試読ページ
        trialViewLayout = (RelativeLayout) rootView.findViewById(R.id.rl_trial_view);
        trialViewTitle = (TextView) rootView.findViewById(R.id.tv_trial_view_title);
        trialViewMessage = (TextView) rootView.findViewById(R.id.tv_trial_view_message);
        trialViewConfirmButton = (Button) rootView.findViewById(R.id.btn_trial_view_confirm);
    }

    private void initWhenReady() {
        if(activity.opened) {
            setupPage();
        }
    }

    private void setBackgrounds() {
        // keepScreenOn overrides the book colour with black. The right page only gets a colour in
        // landscape.
        final String pageColor = activity.keepScreenOn ? "#000000" : bookState.pageColor;
        if (bookState.isLand) rightImage.setBackgroundColor(Color.parseColor(pageColor));
        leftImage.setBackgroundColor(Color.parseColor(pageColor));
        trialViewLayout.setBackgroundColor(Color.parseColor(pageColor));
    }

    /**
     * Worked example for landscape with epubPageWidth 1200, epubPageHeight 800 and a 100×100
     * progress bar: each half is 600 wide; the right image starts at margin 600; the bars sit at
     * left margins 250 and 850 and top margin 350. The footers are centred in each half in the
     * same way, using the page-number width dimension.
     */
    protected void layoutPages() {
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)pageImageLayout.getLayoutParams();
        rlParams.leftMargin = bookState.epubPageX;
        rlParams.topMargin = bookState.epubPageY;
        rlParams.width = bookState.epubPageWidth;
        rlParams.height = bookState.epubPageHeight;
        pageImageLayout.setLayoutParams(rlParams);

        if (bookState.isLand) {

            int width = bookState.epubPageWidth / 2;
            RelativeLayout.LayoutParams leftImageParams = (RelativeLayout.LayoutParams)leftImage.getLayoutParams();
            leftImageParams.leftMargin = 0;
            leftImageParams.topMargin = 0;
            leftImageParams.width = width;
            leftImageParams.height = bookState.epubPageHeight;
            leftImage.setLayoutParams(leftImageParams);

            if (rightImage != null) {
                RelativeLayout.LayoutParams rightImageParams = (RelativeLayout.LayoutParams)rightImage.getLayoutParams();
                rightImageParams.leftMargin = width;
                rightImageParams.topMargin = 0;
                rightImageParams.width = width;
                rightImageParams.height = bookState.epubPageHeight;
                rightImage.setLayoutParams(rightImageParams);
            }

            RelativeLayout.LayoutParams leftPbParams = (RelativeLayout.LayoutParams)leftProgressBar.getLayoutParams();
            leftPbParams.leftMargin = (width - leftPbParams.width) / 2;
            leftPbParams.topMargin = (bookState.epubPageHeight - leftPbParams.height) / 2;
            leftProgressBar.setLayoutParams(leftPbParams);

            showProgressBar(leftProgressBar);

            if (rightProgressBar != null) {
                RelativeLayout.LayoutParams rightPbParams = (RelativeLayout.LayoutParams)rightProgressBar.getLayoutParams();
                rightPbParams.leftMargin = width + (width - rightPbParams.width) / 2;
                rightPbParams.topMargin = (bookState.epubPageHeight - rightPbParams.height) / 2;
                rightProgressBar.setLayoutParams(rightPbParams);

                showProgressBar(rightProgressBar);
            }

            leftBookmark.setTranslationX(getResources().getDimension(R.dimen.epub_page_book_mark_left_right));
            if (rightBookmark != null) {
                // The right bookmark sits the dimension's width in from the right edge of the
                // whole spread.
                rightBookmark.setTranslationX(bookState.epubPageWidth - getResources().getDimension(R.dimen.epub_page_book_mark_left_right));
            }

            RelativeLayout.LayoutParams leftFooterParams = (RelativeLayout.LayoutParams)leftFooter.getLayoutParams();
            leftFooterParams.leftMargin = (width - (int)(getResources().getDimension(R.dimen.epub_page_border_page_no_width))) / 2;
            leftFooter.setLayoutParams(leftFooterParams);
            
            RelativeLayout.LayoutParams rightFooterParams = (RelativeLayout.LayoutParams)rightFooter.getLayoutParams();
            rightFooterParams.leftMargin = width + (width - (int)(getResources().getDimension(R.dimen.epub_page_border_page_no_width))) / 2;
            rightFooter.setLayoutParams(rightFooterParams);
        }
        else {
            RelativeLayout.LayoutParams leftImageParams = (RelativeLayout.LayoutParams)leftImage.getLayoutParams();
            leftImageParams.leftMargin = 0;
            leftImageParams.topMargin = 0;
            leftImageParams.width = bookState.epubPageWidth;
            leftImageParams.height = bookState.epubPageHeight;
            leftImage.setLayoutParams(leftImageParams);

            RelativeLayout.LayoutParams leftPbParams = (RelativeLayout.LayoutParams)leftProgressBar.getLayoutParams();
            leftPbParams.leftMargin = (bookState.epubPageWidth - leftPbParams.width) / 2;
            leftPbParams.topMargin = (bookState.epubPageHeight - leftPbParams.height) / 2;
            leftProgressBar.setLayoutParams(leftPbParams);

            showProgressBar(leftProgressBar);

            // In portrait the bookmark is placed 40 raw pixels from the right edge, not by a
            // dimension resource.
            leftBookmark.setTranslationX(bookState.epubPageWidth - 40);
        }
    }

    @Override
    public void updateFooters() {
        setFooters();
    }

    @Override
    public void onSelect(int pageNo, boolean bookmarked) {

        if (bookState.isLand && leftPage + 1 == pageNo) {
            if(rightBookmark != null) {
                if (bookmarked) {
                    rightBookmark.setVisibility(View.VISIBLE);
                }
                else {
                    rightBookmark.setVisibility(View.INVISIBLE);
                }
            }
        }
        else {
            if(bookmarked) {
                leftBookmark.setVisibility(View.VISIBLE);
            }
            else {
                leftBookmark.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position");
        } else {
            position = 0;
        }

        // Only the first element of the returned range is used; rightPage is derived from it
        // instead of read from the array.
        int[] epubPageArray = EpubPageIndexer.pageRangeOf(bookState.isLand, bookState.isShiduSection, position);
        leftPage = epubPageArray[0];
        rightPage = leftPage + 1;
        pageCount = EpubPagerHolder.getInstance().getLastPageNum();
    }

    /**
     * Backgrounds and layout come first so that the progress bars are placed before loading
     * starts. Headers are set at once; footers appear only if activity.isDataReady() is already
     * true, and otherwise wait for updateFooters.
     */
    private void setupPage() {
        setBackgrounds();
        layoutPages();
        trialViewConfirmButton.setOnClickListener(this);

        activity.pageManager.addHandler(position, this);

        updateTrialView();

        loadPages();

        setHeaders();
        setFooters();
    }

    private void setHeaders() {
        if(bookState.isLand) {
            setPageHeader(leftHeader, leftPage);
            setPageHeader(rightHeader, rightPage);
        }
        else {
            setPageHeader(leftHeader, leftPage);
        }
    }

    private void setFooters() {
        if(activity.isDataReady()) {
            if(bookState.isLand) {
                setPageFooter(leftFooter, leftPage);
                setPageFooter(rightFooter, rightPage);
            }
            else {
                setPageFooter(leftFooter, leftPage);
            }
        }
    }

    /**
     * The local named right is used as the left margin. In landscape the overlay covers the left
     * half when the last page is the left page, and the right half otherwise: with width 1200 that
     * gives margin 0 or 600 and width 600. In portrait it covers the whole page.
     */
    private void layoutTrialView() {
        int right = 0;
        int top = 0;
        int width = 0;
        int height = 0;
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)trialViewLayout.getLayoutParams();

        if(bookState.isLand) {

            int lastPageNo = EpubPagerHolder.getInstance().getLastPageNumber();

            if(lastPageNo > 0 && lastPageNo == leftPage) {
                width = bookState.epubPageWidth / 2;
                height = bookState.epubPageHeight;
                right = 0;
                top = 0;
            }
            else {
                width = bookState.epubPageWidth / 2;
                height = bookState.epubPageHeight;
                right = bookState.epubPageWidth / 2;
                top = 0;
            }
        }
        else {
            width = bookState.epubPageWidth;
            height = bookState.epubPageHeight;
            right = 0;
            top = 0;
        }

        rlParams.leftMargin = right;
        rlParams.topMargin = top;
        rlParams.width = width;
        rlParams.height = height;
        trialViewLayout.setLayoutParams(rlParams);
    }

    private void updateTrialView() {

        // chargeType 2 and 3 choose different message texts and button colours; any other value
        // leaves the message and button as they already were while still showing the overlay.
        if(bookState.isTrial && isTrialPage()) {

            layoutTrialView();

            if(bookState.book.chargeType == 2) {
                trialViewMessage.setText(getResources().getString(R.string.sts_12008));
                trialViewConfirmButton.setText(getResources().getString(R.string.sts_12006));
                trialViewConfirmButton.setBackgroundColor(getResources().getColor(R.color.viewer_trial_view_login_button_background));
            }
            else if(bookState.book.chargeType == 3) {
                trialViewMessage.setText(getResources().getString(R.string.sts_13014));
                trialViewConfirmButton.setText(getResources().getString(R.string.sts_13011));
                trialViewConfirmButton.setBackgroundColor(getResources().getColor(R.color.viewer_trial_view_buy_button_background));
            }
            trialViewLayout.setVisibility(View.VISIBLE);
        }
        else {
            trialViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A lastPageNo of 0 or less never counts as a trial page. With lastPageNo 8, a landscape
     * spread matches when leftPage is 7 or 8, and portrait only when leftPage is 8.
     */
    private boolean isTrialPage() {

        int lastPageNo = EpubPagerHolder.getInstance().getLastPageNumber();

        if(lastPageNo > 0) {
            if(bookState.isLand) {
                if(lastPageNo == leftPage || lastPageNo == leftPage + 1) {
                    return true;
                }
            }
            else {
                if(lastPageNo == leftPage) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the page to its chapter, then to the displayed page number. Text is set only when that
     * number is between 1 and the total page count; otherwise the footer is blanked.
     */
    private void setPageFooter(TextView pageFooter, int pageNum) {

        EpubChapter epubChapter = EpubPagerHolder.getInstance().getRangeOfPage(pageNum);
        int displayPageNo = EpubPagerHolder.getInstance().getPageNumber(epubChapter);

        int totalPage = EpubPagerHolder.getInstance().getTotalPages();

        if(displayPageNo > 0 && displayPageNo <= totalPage) {
            pageFooter.setText(String.format("", displayPageNo, totalPage));
        }
        else {
            pageFooter.setText("");
        }
    }

    /**
     * A linear search in which the first table-of-contents entry whose chapterNo equals the page's
     * section supplies the title. With no match, or a page outside 1..pageCount, the header is
     * empty.
     */
    private void setPageHeader(TextView pageHeader, int pageNum) {

        String headerStr = "";
        if(pageNum > 0 && pageNum <= pageCount) {
            EpubChapter epubChapter = EpubPagerHolder.getInstance().getRangeOfPage(pageNum);

            int size = bookState.epubMenuArray.size();
            for (int idx = 0; idx < size; idx++) {
                EpubTocEntry epubTocEntry = (EpubTocEntry)bookState.epubMenuArray.get(idx);
                if (epubTocEntry.chapterNo == epubChapter.section) {
                    headerStr = epubTocEntry.title;
                    break;
                }
            }
            pageHeader.setText(headerStr);
        }
        else {
            pageHeader.setText("");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return false;
    }

    private boolean isCurrentPage() {
        return activity.getCurrentPage() == position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_trial_view_confirm:

                if(isTrialPage() && isCurrentPage()) {
                    if(bookState.isTrial && bookState.book.chargeType == 2) {
                        goToLogin();
                    }
                    else if(bookState.isTrial && bookState.book.chargeType == 3) {
                        goToBuy();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        int[] locPos = new int[2];
        trialViewConfirmButton.getLocationOnScreen(locPos);
        float leftDistance	 = locPos[0];
        float topDistance = locPos[1];
        float buttonWidth = trialViewConfirmButton.getWidth();
        float buttonHeight = trialViewConfirmButton.getHeight();

        if(x > leftDistance && x < (leftDistance + buttonWidth) && y > topDistance && y < (topDistance + buttonHeight)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if(!isCurrentPage()) {
            return false;
        }

        int pageCount = EpubPagerHolder.getInstance().getLastPageNumber();

        //処理リンク
        if(!(bookState.isTrial && pageCount == leftPage)) {
            for (int idx = 0; idx < leftLinks.size(); idx++) {
                LinkValue linkValue = (LinkValue) leftLinks.get(idx);
                if (x > linkValue.m_fLeft && x < (linkValue.m_fLeft + linkValue.m_fWidth) && y > linkValue.m_fTop && y < (linkValue.m_fTop + linkValue.m_fHeight)) {
                    handleLink(linkValue);
                    return true;
                }
            }

            //処理画像
            for (int idx = 0; idx < leftImages.size(); idx++) {
                ImageValue.EpubImage epubImage = (ImageValue.EpubImage)leftImages.get(idx);
                if (x > epubImage.x0 && x < epubImage.x1 && y > epubImage.y0 && y < epubImage.y1) {
                    openImage(leftPage, epubImage.width, epubImage.height, idx);
                    return true;
                }
            }
        }

        if (bookState.isLand && !(bookState.isTrial && pageCount == leftPage + 1)) {
            // Right-page rectangles are relative to that page, so half the spread width is added:
            // with width 1200, a link at m_fLeft 50 matches from x 650.
            int width = bookState.epubPageWidth / 2;
            //処理リンク
            for (int idx = 0; idx < rightLinks.size(); idx++) {
                LinkValue linkValue = (LinkValue)rightLinks.get(idx);
                if (x > width + linkValue.m_fLeft && x < width + (linkValue.m_fLeft + linkValue.m_fWidth) && y > linkValue.m_fTop && y < (linkValue.m_fTop + linkValue.m_fHeight)) {
                    handleLink(linkValue);
                    return true;
                }
            }

            //処理画像
            for (int idx = 0; idx < rightImages.size(); idx++) {
                ImageValue.EpubImage epubImage = (ImageValue.EpubImage)rightImages.get(idx);
                if (x > epubImage.x0 + width && x < epubImage.x1 + width && y > epubImage.y0 && y < epubImage.y1) {
                    openImage(rightPage, epubImage.width, epubImage.height, idx);
                    return true;
                }
            }
        }

        return false;
    }

    private void goToLogin() {
        // The true argument to reloadViewer is the login path that chargeType 2 leads to.
        activity.reloadViewer(true);
    }

    private void goToBuy() {
        // The buy path hands the whole state to the activity as a ViewerState.
        activity.onCourseAdded((com.bravano.vvportal.viewer.ViewerState) bookState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }
}
