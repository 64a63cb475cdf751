/*
 * Shows one book's store detail page. The arguments from newInstance name the book, and onCreate
 * derives a request tag from them and registers a broadcast receiver. onCreateView binds either
 * the tablet tab views or the phone inline views, then queues a detail request or redraws from a
 * BookDetail restored from saved state. Results come back as broadcasts whose actions carry that
 * tag; onDetailLoaded stores the BookDetail and refreshDetailView fills the header, buy buttons
 * and the layout for the device type. onDestroy cancels requests by the same tag, drops posted
 * runnables and unregisters the receiver.
 */
package com.bravano.vvportal.fragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.callback.ItemInfoListener;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.callback.MessageListener;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.pager.PackageFragmentPagerAdapter;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.async.DetailLoader;
import com.bravano.vvportal.async.DialogHelper;
import com.viewpagerindicator.CirclePageIndicator;
import com.zjupress.aHsBsV1.R;

public class BookDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Per-instance tag used for two things: cancelling queued requests in onDestroy, and as the
     * suffix of the detail_success and detail_fail actions. It must be set before
     * registerDetailReceiver runs and must survive recreation so those actions still match.
     */
    String volleyTag;
    /**
     * Selected tablet tab: 0 shows the intro child fragment, and any other value shows the more
     * fragment.
     */
    int curIndex;
    /**
     * Set by getReadButtonType in bindBuyButton and read by onCoverClicked: 2 opens the viewer, 1
     * opens login, and any other value starts the purchase flow.
     */
    private int buyMode;
    /**
     * Set by getBookActionType in bindBuyButton. Values 0, 1 and 2 each pick a free-button style
     * and a click action; it stays 0 until a detail has been bound.
     */
    private int payType;
    /**
     * -1 when the fragment has no arguments, and then onCreateView skips the first request. Also
     * used to filter obtained-book broadcasts and as the id sent when adding to the collection.
     */
    private int bookId;
    private int bookCompanyId;
    private String bookCompanyIdentifier;
    private String bookIdentifier;

    /**
     * Null until a detail broadcast or saved state supplies it, and saved in onSaveInstanceState.
     * Most binding methods dereference it without a check, so they run only after
     * refreshDetailView has seen it non-null.
     */
    BookDetail bookDetail;
    BookDetailIntroFragment introFragment;
    BookDetailMoreFragment moreFragment;

    BookStoreActivity bookStoreActivity;

    /**
     * Phone only. While false, postReadFlag posts a CollapseRunnable on each refresh; the flag is
     * saved and restored with the instance state.
     */
    boolean introRead;
    Handler handler;

    private DetailReceiver detailReceiver;

    private ImageView backButton;
    ImageView blurCover;
    private NetworkImageView bookCover;
    private ImageView bookTypeFlag;

    private TextView titleText;
    TextView introText;

    TextView addCollectionButton;

    private TextView bookPageText;
    private TextView bookNumText;
    private TextView bookSizeText;
    private TextView bookCategoryText;
    private TextView validPeriodText;
    private TextView publishRightText;

    private TextView currentPriceText;
    private TextView originalPriceText;
    private TextView buyCountText;
    private TextView trialButton;
    private TextView freeButton;
    private View shareButton;
    private TextView authorText;
    private TextView titleBookNameText;

    private View crySection;

    private FlowLayout flowLayout;

    private ViewPager detailPager;

    private CirclePageIndicator pagerIndicator;
    private RelativeLayout introLayout;
    private RelativeLayout moreLayout;
    private View moreBookView;
    private View introTabView;
    private View bookBlockView;
    private TextView moreDetailText;

    private View rightBlIntroView;
    private View rightBlMoreView;

    ImageView moreTextButton;

    private ImageView moreTabIcon;
    private ImageView introTabIcon;
    private TextView moreTabText;
    private TextView introTabText;
    /**
     * Set when an obtained-book broadcast asks for a deferred reload; onResume clears it and
     * reloads once.
     */
    private boolean pendingRefresh;
    private View bookmarkView;
    private View blBookmarkView;
    private View blBlock4View;

    DocListener itemListener;
    ItemInfoListener moreListener;
    MessageListener detailListener;
    private LoadListener backListener;

    private BookDetailTabClickListener tabClickListener;
    private BookDetailActionClickListener tagClickListener;

    @Override
    protected void onAttachContext(Context context) {
        // The cast needs the host activity to be a BookStoreActivity; any other host throws
        // ClassCastException here.
        bookStoreActivity = (BookStoreActivity) getActivity();
    }

    /**
     * The listeners are plain fields and are not written to the saved state, so the host must call
     * this again after recreation. itemListener goes to the pager adapter and the intro fragment,
     * detailListener to the intro fragment, moreListener to the more fragment, and backListener to
     * the back button.
     */
    public void setListeners(MessageListener detailListener, DocListener itemListener, ItemInfoListener moreListener, LoadListener backListener) {
        this.detailListener = detailListener;
        this.itemListener = itemListener;
        this.moreListener = moreListener;
        this.backListener = backListener;
    }

    /**
     * The tag argument makes volleyTag unique per instance. The keys written here must match the
     * ones onCreate reads back.
     */
    public static BookDetailFragment newInstance(int id, int bookCompanyId, String bookCompanyIdentifier, String bookIdentifier, long tag) {
        BookDetailFragment fragment = new BookDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("bookCompanyIdentifier", bookCompanyIdentifier);
        bundle.putString("bookIdentifier", bookIdentifier);
        bundle.putLong("tag", tag);
        bundle.putInt("bookCompanyId", bookCompanyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does nothing when no user is logged in, and shows the cry section when offline. While a
     * request is pending the buttons are disabled; updateViews or showCrySection enables them
     * again. The logged-in user's id goes to DetailCallback as openCompanyId.
     */
    private void requestBookDetail(int bookId, String bookCompanyIdentifier, String bookIdentifier, int bookCompanyId) {
        if (MyApplication.instance.user != null) {
            int openCompanyId = MyApplication.instance.user.id;

            if (ApiClient.isNetworkConnected()) {
                setButtonsClickable(false);
                DetailLoader.queueRequest(false, bookCompanyId, bookCompanyIdentifier, bookIdentifier, bookId, volleyTag, new DetailCallback(this, openCompanyId));
            } else {
                showCrySection();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every identifier falls back to -1 or empty, and the current time
        // stands in as the tag.
        Bundle bundle = getArguments();
        long tag;
        if (bundle != null) {
            bookId = bundle.getInt("id");
            bookCompanyId = bundle.getInt("bookCompanyId");
            bookCompanyIdentifier = bundle.getString("bookCompanyIdentifier");
            bookIdentifier = bundle.getString("bookIdentifier");
            tag = bundle.getLong("tag");
        } else {
            bookId = -1;
            bookCompanyId = -1;
            bookCompanyIdentifier = "";
            bookIdentifier = "";
            tag = System.currentTimeMillis();
        }

        // A recreated fragment reuses the saved tag so its receiver still matches actions for
        // requests issued earlier. For example, tag 42 gives volleyTag frag_book_detail42 and the
        // action detail_successfrag_book_detail42.
        if (savedInstanceState == null) {
            volleyTag = "frag_book_detail" + tag;
        } else {
            volleyTag = savedInstanceState.getString("key_frag_volley_tag");
        }

        handler = new Handler();
        tabClickListener = new BookDetailTabClickListener(this);
        tagClickListener = new BookDetailActionClickListener(this);

        // Registration must come after volleyTag is set, because the detail actions are built from
        // it. The receiver stays registered until onDestroy.
        registerDetailReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_detail, container, false);

        // Each device type binds only its own group of views, and the other group's fields are
        // never assigned. Code that touches device-specific views therefore checks
        // DisplayUtil.isPad first.
        if (DisplayUtil.isPad()) {
            bindTabViews(view);
            restoreState(savedInstanceState);
        } else {
            bindMoreViews(view);
            restoreState(savedInstanceState);
        }

        // The shared views have to be bound before bindClickListeners dereferences them.
        bindViews(view);
        bindClickListeners();

        // After recreation the page is redrawn from the restored BookDetail without a network
        // call. If nothing was restored, refreshDetailView shows the cry section instead.
        if (bookId != -1) {
            if (savedInstanceState == null) {
                requestBookDetail(bookId, bookCompanyIdentifier, bookIdentifier, bookCompanyId);
            } else {
                refreshDetailView();
            }
        }

        view.setOnTouchListener(new TouchBlocker(this));

        return view;
    }

    private void setButtonsClickable(boolean isClickable) {
        addCollectionButton.setClickable(isClickable);
        trialButton.setClickable(isClickable);
        shareButton.setClickable(isClickable);
        freeButton.setClickable(isClickable);
        crySection.setClickable(isClickable);

        // bookCategoryText is bound only by bindMoreViews, so tablets skip it.
        if (!DisplayUtil.isPad()) {
            bookCategoryText.setClickable(isClickable);
        }
    }

    private void bindClickListeners() {
        // Paint.setFlags replaces the whole flag set, so anti-aliasing is passed again alongside
        // the strike-through for the original price.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        backButton.setOnClickListener(this);
        addCollectionButton.setOnClickListener(this);
        trialButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        freeButton.setOnClickListener(this);
        crySection.setOnClickListener(this);
        bookCover.setOnClickListener(this);
        // Buttons start enabled; requestBookDetail disables them while a request is pending.
        setButtonsClickable(true);
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.btn_return_book_detail);
        blurCover = (ImageView) view.findViewById(R.id.blur_book_detail);

        titleBookNameText = (TextView) view.findViewById(R.id.tv_book_detail_book_name);
        titleText = (TextView) view.findViewById(R.id.tv_book_detail_title);
        authorText = (TextView) view.findViewById(R.id.tv_book_detail_author);
        buyCountText = (TextView) view.findViewById(R.id.tv_book_detail_buy_count);
        originalPriceText = (TextView) view.findViewById(R.id.tv_book_detail_original_price);
        currentPriceText = (TextView) view.findViewById(R.id.tv_book_detail_current_price);
        freeButton = (TextView) view.findViewById(R.id.btn_book_detail_free);
        bookCover = (NetworkImageView) view.findViewById(R.id.iv_book_detail_book);
        bookTypeFlag = (ImageView) view.findViewById(R.id.iv_book_type_flag);
        addCollectionButton = (TextView) view.findViewById(R.id.btn_book_detail_add_collection);
        trialButton = (TextView) view.findViewById(R.id.btn_book_detail_shidu);
        shareButton = view.findViewById(R.id.btn_share_book_detail);
        crySection = view.findViewById(R.id.rl_book_detail_cry);
        BookSetViews.hideView(shareButton);
    }

    /**
     * The keys match those written in onSaveInstanceState. On a fresh tablet start curIndex is 0;
     * on a fresh phone start introRead keeps its default of false. bookDetail is restored on both
     * device types.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (DisplayUtil.isPad()) {

            if (savedInstanceState != null) {
                curIndex = savedInstanceState.getInt("KEY_CUR_INDEX");
            } else {
                curIndex = 0;
            }

        } else {

            if (savedInstanceState != null) {
                introRead = savedInstanceState.getBoolean("KEY_FLAG_INTRO_READ");
            }

        }

        if (savedInstanceState != null) {
            bookDetail = (BookDetail) savedInstanceState.getSerializable("KEY_DETAIL_OBJ");
        }
    }

    private void bindTabViews(View view) {
        introLayout = (RelativeLayout) view.findViewById(R.id.rl_book_detail_intro);
        moreLayout = (RelativeLayout) view.findViewById(R.id.rl_book_detail_more);

        moreTabIcon = (ImageView) view.findViewById(R.id.iv_book_detail_more);
        introTabIcon = (ImageView) view.findViewById(R.id.iv_book_detail_intro);

        moreTabText = (TextView) view.findViewById(R.id.tv_book_detail_more);
        introTabText = (TextView) view.findViewById(R.id.tv_book_detail_intro);

        rightBlMoreView = view.findViewById(R.id.right_bl_book_detail_more);
        rightBlIntroView = view.findViewById(R.id.right_bl_book_detail_intro);
    }

    private void bindMoreViews(View view) {
        moreTextButton = (ImageView) view.findViewById(R.id.btn_book_detail_more_text);
        introText = (TextView) view.findViewById(R.id.tv_book_detail_intro_text);

        flowLayout = (FlowLayout) view.findViewById(R.id.book_detail_flow_layout);

        detailPager = (ViewPager) view.findViewById(R.id.pager_book_detail);
        pagerIndicator = (CirclePageIndicator) view.findViewById(R.id.book_detail_pager_indicator);

        publishRightText = (TextView) view.findViewById(R.id.tv_book_detail_publish_right);
        bookCategoryText = (TextView) view.findViewById(R.id.tv_book_detail_book_category);
        bookmarkView = view.findViewById(R.id.tv_book_detail_bookmark);
        blBookmarkView = view.findViewById(R.id.book_detail_bl_bookmark);

        moreDetailText = (TextView) view.findViewById(R.id.tv_book_detail_more_detail);

        bookSizeText = (TextView) view.findViewById(R.id.tv_book_detail_book_size);
        bookNumText = (TextView) view.findViewById(R.id.tv_book_detail_book_num);
        bookPageText = (TextView) view.findViewById(R.id.tv_book_detail_book_page);
        validPeriodText = (TextView) view.findViewById(R.id.tv_book_detail_book_valid_period);

        moreBookView = view.findViewById(R.id.tv_book_detail_more_book);

        introTabView = view.findViewById(R.id.book_detal_ll1);
        bookBlockView = view.findViewById(R.id.book_detail_bl3);

        blBlock4View = view.findViewById(R.id.book_detail_bl4);

    }

    /**
     * Buttons are enabled again here so the cry section itself can be tapped to retry.
     */
    final void showCrySection() {
        crySection.setVisibility(View.VISIBLE);
        setButtonsClickable(true);
    }

    private void loadCover() {
        // loadCover returns the base URL that the blurred background is derived from.
        String blurBaseUrl = BookSetViews.loadCover(bookDetail, bookCover, getResources());
        BookSetViews.setFlagIcon(bookTypeFlag, bookDetail.category.type);
        loadBlurBackground(blurBaseUrl);
    }

    /**
     * The cache key is the MD5 hex of the base URL with .detailBlur appended, which keeps it apart
     * from the cover's own entry. On a cache miss a StartBlurRunnable is posted to the handler
     * instead of blurring inline.
     */
    private void loadBlurBackground(String blurBaseUrl) {
        String blurUrl = blurBaseUrl + ".detailBlur";
        blurUrl = Md5Util.md5Hex(blurUrl);

        Bitmap bitmap = MyApplication.instance.memoryCache.getBitmap(blurUrl);
        if (bitmap == null) {
            handler.post(new StartBlurRunnable(this));
        } else {
            blurCover.setImageBitmap(bitmap);
        }
    }

    /**
     * On phones the inline intro, pager, bookmarks and detail texts are filled in. On tablets the
     * tab layouts are wired and the intro and more child fragments are added or shown.
     */
    private void setupLayoutByMode(Resources res) {
        if (!DisplayUtil.isPad()) {
            setupIntroAndFlow();

            BookSetViews.bindDateText(moreDetailText, bookDetail, res);
            BookSetViews.bindAllDetailTexts(bookPageText, bookNumText, bookSizeText, publishRightText, bookCategoryText, validPeriodText, bookDetail, res);

            postReadFlag();
            setTabClickListeners();
        } else {
            setupMobileTabs();
            setupFragments();
        }
    }

    private void setTabClickListeners() {
        moreTextButton.setOnClickListener(tagClickListener);
        bookCategoryText.setOnClickListener(tagClickListener);
    }

    private void setupIntroAndFlow() {
        boolean isEmptyIntro = false;
        boolean isEmptyDocs = false;

        // The three empty flags record which sections had nothing to show; they decide the block4
        // divider at the end.
        if (!TextUtils.isEmpty(bookDetail.category.intro)) {
            introText.setVisibility(View.VISIBLE);
            TextViewHelper.setTextOrEmpty(introText, bookDetail.category.intro);
        } else {
            introText.setVisibility(View.GONE);
            isEmptyIntro = true;
        }

        // Assumes bookDetail.books is non-null. A count of 0 hides the related-books header, tab
        // and block.
        int docCount = bookDetail.books.size();

        if (docCount != 0) {
            moreBookView.setVisibility(View.VISIBLE);
            introTabView.setVisibility(View.VISIBLE);
            bookBlockView.setVisibility(View.VISIBLE);

            int pageSize;
            if (DisplayUtil.isPad()) {
                pageSize = 5;
            } else {
                pageSize = 3;
            }

            // The adapter splits bookDetail.books into pages of pageSize and reports item clicks
            // to itemListener.
            PackageFragmentPagerAdapter pagerAdapter = new PackageFragmentPagerAdapter(getChildFragmentManager(), bookDetail.books, pageSize, itemListener);
            detailPager.setAdapter(pagerAdapter);

            pagerIndicator.setViewPager(detailPager);

            // The indicator is hidden when the related books fit on one page. For example, 3
            // books with a pageSize of 3 hide it, and 4 books show it.
            if (docCount <= pageSize) {
                pagerIndicator.setVisibility(View.GONE);
            } else {
                pagerIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            moreBookView.setVisibility(View.GONE);
            introTabView.setVisibility(View.GONE);
            bookBlockView.setVisibility(View.GONE);
            isEmptyDocs = true;
        }

        //显示书签按钮
        boolean bookMarksEmpty = DetailLoader.showBookMarks(bookDetail, bookStoreActivity, flowLayout, blBookmarkView, bookmarkView, tagClickListener);

        //书签和分布说明和其他图书如果都为空隐藏分割view
        if (!bookMarksEmpty || !isEmptyIntro || !isEmptyDocs) {
            blBlock4View.setVisibility(View.VISIBLE);
        } else {
            blBlock4View.setVisibility(View.GONE);
        }
    }

    /**
     * The trial button shows only for payType 1 or 2 with a non-zero trialPage. For example,
     * payType 2 with trialPage 10 shows it, while payType 0 or trialPage 0 hides it.
     */
    private void updateTrialButtonVisibility() {
        if (payType == 2 && bookDetail.category.trialPage != 0) {
            trialButton.setVisibility(View.VISIBLE);
        } else if (payType == 1 && bookDetail.category.trialPage != 0) {
            trialButton.setVisibility(View.VISIBLE);
        } else {
            trialButton.setVisibility(View.GONE);
        }
    }

    private void updateAddCollectionButton(Resources res) {
        addCollectionButton.setVisibility(View.VISIBLE);

        // A level of 1 is drawn as already added: different text, a different colour and the
        // button not clickable. Any other level gives the clickable add style.
        if (bookDetail.level == 1) {
            setAddedCollectionStyle(res);
        } else {
            setAddCollectionStyle(res);
        }
    }

    private void bindBuyButton(Resources res) {
        freeButton.setVisibility(View.VISIBLE);
        // payType has to be computed before updateTrialButtonVisibility reads it. A payType
        // outside 0 to 2 leaves the free button's earlier text and background unchanged.
        payType = BookSetViews.getBookActionType(bookDetail.category.chargeType, bookDetail.category.flag);
        buyMode = BookSetViews.getReadButtonType(payType, bookDetail.category.trialPage);

        updateTrialButtonVisibility();

        if (payType == 0) {
            setFreeButtonPrice(res);
        } else if (payType == 1) {
            setFreeButtonPending(res);
        } else if (payType == 2) {
            setFreeButtonNotSale(res);
        }

        // Status and price texts are rebound on every call, so markBookAsFree can reuse this
        // method after changing the flag.
        BookSetViews.bindStatusText(bookDetail, payType, res, buyCountText);
        BookSetViews.bindPriceText(bookDetail.category, res, originalPriceText, currentPriceText);
    }

    private void setFreeButtonPending(Resources res) {
        TextViewHelper.setFreeBackground(res, freeButton);
        TextViewHelper.setTextOrEmpty(freeButton, res.getString(R.string.sts_12006));
    }

    private void setFreeButtonNotSale(Resources res) {
        TextViewHelper.setPriceBackground(res, freeButton);
        TextViewHelper.setTextOrEmpty(freeButton, res.getString(R.string.sts_13011));
    }

    private void setFreeButtonPrice(Resources res) {
        TextViewHelper.setFreeBackground(res, freeButton);
        BookSetViews.setTitleText(freeButton, bookDetail.category.type, res);
    }

    private void setAddCollectionStyle(Resources res) {
        TextViewHelper.setTextOrEmpty(addCollectionButton, res.getString(R.string.sts_11011));
        addCollectionButton.setClickable(true);
        // The text colour depends only on the device type, not on payType.
        if (DisplayUtil.isPad()) {
            addCollectionButton.setTextColor(res.getColor(R.color.white));
        } else {
            addCollectionButton.setTextColor(res.getColor(R.color.book_detail_add_bookshelf_text));
        }
    }

    /**
     * The CollapseRunnable runs later from the main thread's message queue, not inside the current
     * refresh.
     */
    private void postReadFlag() {
        if (!introRead) {
            handler.post(new CollapseRunnable(this));
        }
    }

    private void setAddedCollectionStyle(Resources res) {
        TextViewHelper.setTextOrEmpty(addCollectionButton, res.getString(R.string.sts_11025));
        addCollectionButton.setClickable(false);
        addCollectionButton.setTextColor(res.getColor(R.color.book_detail_has_add_bookshelf_text));
    }

    /**
     * Runs only on the tablet path. It highlights the intro tab at first; setupFragments calls
     * updateTabSelection to match curIndex when child fragments already exist.
     */
    private void setupMobileTabs() {
        introLayout.setOnClickListener(tabClickListener);
        moreLayout.setOnClickListener(tabClickListener);
        introLayout.setBackgroundColor(MyApplication.instance.getResources().getColor(R.color.book_detail_intro_bg_selected));
    }

    /**
     * The two branches mirror each other: the selected tab gets the selected icon, text colour and
     * background, and the right-hand border line shows only beside the unselected tab.
     */
    final void updateTabSelection() {
        Resources res = MyApplication.instance.getResources();
        if (curIndex == 0) {
            introTabIcon.setImageResource(R.mipmap.btn_intro_book_detail_selected);
            moreTabIcon.setImageResource(R.mipmap.btn_more_book_detail);

            introTabText.setTextColor(res.getColor(R.color.book_detail_intro_text_selected));
            moreTabText.setTextColor(res.getColor(R.color.book_detail_intro_text));

            introLayout.setBackgroundColor(res.getColor(R.color.book_detail_intro_bg_selected));
            moreLayout.setBackgroundColor(res.getColor(R.color.book_bg_detail_left_bar));

            rightBlIntroView.setVisibility(View.GONE);
            rightBlMoreView.setVisibility(View.VISIBLE);

        } else {
            introTabIcon.setImageResource(R.mipmap.btn_intro_book_detail);
            moreTabIcon.setImageResource(R.mipmap.btn_more_book_detail_selected);

            introTabText.setTextColor(res.getColor(R.color.book_detail_intro_text));
            moreTabText.setTextColor(res.getColor(R.color.book_detail_intro_text_selected));

            introLayout.setBackgroundColor(res.getColor(R.color.book_bg_detail_left_bar));
            moreLayout.setBackgroundColor(res.getColor(R.color.book_detail_intro_bg_selected));

            rightBlIntroView.setVisibility(View.VISIBLE);
            rightBlMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * payType 1 opens login, 0 opens the viewer, and 2 starts the online purchase. Other values,
     * or no loaded detail, do nothing.
     */
    private void onFreeButtonClicked() {
        if (bookDetail == null) {
            return;
        }
        if (payType == 1) {
            openBookInStore();
        } else if (payType == 0) {
            purchaseBook();
        } else if (payType == 2) {
            buyOrOpenBook();
        }
    }

    /**
     * Unlike the free button, this routes on buyMode, and every value other than 1 or 2 falls
     * through to buyOrOpenBook.
     */
    private void onCoverClicked() {
        if (bookDetail == null) {
            return;
        }
        if (buyMode == 2) {
            purchaseBook();
        } else if (buyMode == 1) {
            openBookInStore();
        } else {
            buyOrOpenBook();
        }
    }

    private void openBookInStore() {
        // Despite the method name, the only action taken is the activity's openLogin.
        bookStoreActivity.openLogin();
    }

    private void purchaseBook() {
        // Opens the viewer with the same arguments as startTrialRead.
        BookTaskManager.getInstance().openViewer(bookStoreActivity, bookDetail.category.id, true, bookDetail.category.companyId, bookDetail.category.companyIdentifier, bookDetail.category.identifier, bookDetail.category.type);
    }

    private void buyOrOpenBook() {

        // The purchase needs the network; when offline only the activity's network error is shown.
        if (ApiClient.isNetworkConnected()) {
            bookStoreActivity.startPurchase(bookDetail.category.id, 1, bookDetail.category.type, bookDetail.category.name, bookDetail.category.companyId, bookDetail.category.identifier, bookDetail.category.companyIdentifier, bookDetail.category.cover);
        } else {
            //无网络跳转
            bookStoreActivity.showNetworkError();
        }

    }

    private void startTrialRead() {
        // Does not check bookDetail for null, unlike the cover and free-button handlers.
        BookTaskManager.getInstance().openViewer(bookStoreActivity, bookDetail.category.id, true, bookDetail.category.companyId, bookDetail.category.companyIdentifier, bookDetail.category.identifier, bookDetail.category.type);
    }

    /**
     * The detail success and fail actions carry volleyTag, so only this instance's request results
     * reach it; the other actions are shared by every listener.
     */
    private void registerDetailReceiver() {
        detailReceiver = new DetailReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("detail_success" + volleyTag);
        intentFilter.addAction("detail_fail" + volleyTag);
        intentFilter.addAction("login_success");
        intentFilter.addAction("logout_success");
        intentFilter.addAction("book_detail_add_coll_success");
        intentFilter.addAction("book_detail_del_coll_success");
        intentFilter.addAction("book_pay_success");
        intentFilter.addAction("pay_frag_get_book_success");
        intentFilter.addAction("has_got_purchase");

        //退出阅读
        intentFilter.addAction("quit_viewer");
        BroadcastHelper.registerReceiver(detailReceiver, intentFilter);
    }

    final void onBookPaid(Intent intent) {
        // A missing extra reads as -1. Only the currently shown book is marked free.
        int bookId2 = intent.getIntExtra("key_detail_item_id", -1);

        if (bookDetail != null && bookId2 == bookDetail.category.id) {
            markBookAsFree();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a reload deferred by onBookObtained, clearing the flag first so it happens only
        // once.
        if (pendingRefresh) {
            pendingRefresh = false;
            reloadBookDetail();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("KEY_CUR_INDEX", curIndex);
        outState.putBoolean("KEY_FLAG_INTRO_READ", introRead);
        outState.putSerializable("KEY_DETAIL_OBJ", bookDetail);
        // volleyTag is saved so onCreate can restore it and the receiver matches the same actions.
        outState.putString("key_frag_volley_tag", volleyTag);

    }

    @Override
    public void onClick(final View v) {

        // Every click is dropped while ScreenUtil.isFrequentCall returns true.
        if (!ScreenUtil.isFrequentCall()) {
            switch (v.getId()) {
                case R.id.btn_return_book_detail:
                    // Assumes setListeners has been called; backListener is otherwise null.
                    backListener.onLoadFinished();
                    break;
                case R.id.btn_book_detail_shidu:
                    startTrialRead();
                    break;
                case R.id.btn_share_book_detail:
                    // Sharing is skipped until a detail is loaded.
                    if (bookDetail != null) {
                        DialogHelper.showShareDialog(ImageLoader.getCoverUrl(bookDetail.category.type, bookDetail.category.companyIdentifier, bookDetail.category.identifier, bookDetail.category.cover, false), bookDetail.category.intro, bookDetail.category.name, getFragmentManager(), bookDetail.category.id, bookDetail.category.companyId, 0, 0L);
                    }
                    break;
                case R.id.iv_book_detail_book:
                    onCoverClicked();
                    break;

                case R.id.btn_book_detail_free:
                    onFreeButtonClicked();
                    break;
                case R.id.btn_book_detail_add_collection:
                    // Ignored when no user is logged in.
                    if (MyApplication.instance.user != null) {
                        // The button stays disabled until a collection broadcast restyles it
                        // through updateAddCollectionButton. The request uses the bookId from the
                        // arguments, not bookDetail.category.id.
                        addCollectionButton.setClickable(false);
                        DetailLoader.queueAddBook(volleyTag, 22, MyApplication.instance.user.id, bookId, 1, bookDetail.category.companyId, bookDetail.category.companyIdentifier, bookDetail.category.identifier);
                    }
                    break;
                case R.id.rl_book_detail_cry:
                    // The cry section is hidden before the retry; requestBookDetail shows it again
                    // if the network drops in between.
                    if (ApiClient.isNetworkConnected()) {
                        bookStoreActivity.showToast(R.string.sts_14036);
                        crySection.setVisibility(View.GONE);
                        requestBookDetail(bookId, bookCompanyIdentifier, bookIdentifier, bookCompanyId);
                    } else {
                        //无网络跳转
                        bookStoreActivity.showNetworkError();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the new level and restyles the collection button; level 1 shows the added style.
     */
    final void setDetailMode(Resources res, int mode) {
        bookDetail.level = mode;
        updateAddCollectionButton(res);
    }

    final void onBookObtained(Intent intent) {

        // This local variable shadows the bookDetail field and is used only to check which book
        // the broadcast is about.
        BookDetail bookDetail = (BookDetail) intent.getSerializableExtra("key_worker_data");

        if (bookDetail == null) {
            return;
        }

        // Broadcasts about other books are ignored.
        if (bookDetail.category.id != bookId) {
            return;
        }

        // True reloads now; false defers the reload to the next onResume through pendingRefresh.
        boolean resume = intent.getBooleanExtra("key_worker_data_2", false);

        if (resume) {
            reloadBookDetail();
        } else {
            pendingRefresh = true;
        }

    }

    final void reloadBookDetail() {
        requestBookDetail(bookId, bookCompanyIdentifier, bookIdentifier, bookCompanyId);
    }

    /**
     * Only details with position 1 are taken; others are dropped without redrawing. The extra is
     * dereferenced without a null check.
     */
    final void onDetailLoaded(Intent intent) {
        BookDetail detail = (BookDetail) intent.getSerializableExtra("key_worker_data");

        if (detail.position == 1) {
            bookDetail = detail;
            // The loaded broadcast is sent before the views are refreshed.
            BroadcastHelper.sendBookDetailLoaded();
            refreshDetailView();
        }
    }

    final void retryLoadDetail() {
        reloadBookDetail();
    }

    private void refreshDetailView() {

        // A null detail, for example nothing restored from saved state, shows the cry section
        // instead of binding views.
        if (bookDetail == null) {
            showCrySection();
            return;
        }

        crySection.setVisibility(View.GONE);

        Resources res = MyApplication.instance.getResources();
        setupLayoutByMode(res);

        // On tablets updateViews runs through a ResourceRunnable posted 300 ms later; onDestroy
        // removes it if it is still pending.
        if (DisplayUtil.isPad()) {
            handler.postDelayed(new ResourceRunnable(this, res), 300L);
        } else {
            updateViews(res);
        }
    }

    /**
     * Enables the buttons again, then binds the cover, collection style, buy buttons and texts
     * from bookDetail, which must be non-null.
     */
    final void updateViews(Resources res) {
        setButtonsClickable(true);
        loadCover();
        updateAddCollectionButton(res);
        bindBuyButton(res);
        TextViewHelper.setTextOrEmpty(titleBookNameText, bookDetail.category.name);
        TextViewHelper.setTextOrEmpty(authorText, bookDetail.category.author);
        BookSetViews.clearText(titleText, bookDetail, res);
        BookSetViews.bindSubtitleText(trialButton, bookDetail, res);
    }

    /**
     * Sets flag 2 and level 1, then rebinds so getBookActionType recomputes payType from the new
     * flag and the collection button shows the added style.
     */
    private void markBookAsFree() {
        bookDetail.category.flag = 2;
        bookDetail.level = 1;

        Resources res = MyApplication.instance.getResources();
        updateAddCollectionButton(res);
        bindBuyButton(res);
    }

    public void setupFragments() {
        FragmentManager fm = getChildFragmentManager();
        // After recreation the child fragments already exist under these tags, so they are shown
        // or hidden by curIndex instead of being added again.
        introFragment = (BookDetailIntroFragment) fm.findFragmentByTag("frag_detail_intro");
        moreFragment = (BookDetailMoreFragment) fm.findFragmentByTag("frag_detail_more");

        if (introFragment != null) {
            if (curIndex == 0) {
                fm.beginTransaction().hide(moreFragment).show(introFragment).commitAllowingStateLoss();
            } else {
                fm.beginTransaction().hide(introFragment).show(moreFragment).commitAllowingStateLoss();
            }
            updateTabSelection();
        } else {
            // New fragments are built from the current bookDetail, with the more fragment added
            // before the intro fragment.
            moreFragment = BookDetailMoreFragment.newInstance(bookDetail);
            introFragment = BookDetailIntroFragment.newInstance(bookDetail);
            fm.beginTransaction().add(R.id.book_detail_fragment_container, moreFragment, "frag_detail_more")
                    .add(R.id.book_detail_fragment_container, introFragment, "frag_detail_intro")
                    .commit();
        }

        // Listeners are set again on every call because the reused fragments do not get them from
        // saved state.
        introFragment.setListeners(itemListener, detailListener);
        moreFragment.setCategoryListener(moreListener);
    }

    @Override
    public void onDestroy() {

        // Cancels every queued request tagged with volleyTag, so no results arrive after the
        // fragment is gone.
        MyApplication.instance.requestQueue.cancelAll(volleyTag);

        handler.removeCallbacksAndMessages(null);

        BroadcastHelper.unregisterReceiver(detailReceiver);

        super.onDestroy();
    }
}
