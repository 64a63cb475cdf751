/*
 * Shows the purchase dialog for one book or series. onCreate registers a PayResultReceiver and
 * reads the item from the arguments. onCreateView hides the root and, when online, queues a detail
 * request through DetailLoader. Broadcasts routed by the receiver to handleBookResult or
 * handleSeriesResult either dismiss with a failure toast or fill in the cover, name, buttons and
 * price and then reveal the view. A buy click requests an order with the workerTimestamp captured
 * from the detail result, and later order, payment and duplicate broadcasts update messages, close
 * the progress fragment, start AlipayPayTask or notify the PayDialogListener.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.alipay.AlipayHelper;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.AlipayOrder;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookWorkerData;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.async.DetailLoader;
import com.bravano.vvportal.viewer.activity.BaseViewerActivity;
import com.zjupress.aHsBsV1.R;

public class PayDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Created and registered in onCreate and unregistered in onDestroy. It calls the package-level
     * handlers below and reads activity, listener and finished.
     */
    private PayResultReceiver payResultReceiver;
    // 当前activity
    HostActivity activity;
    // 回调
    PayDialogListener listener;
    // 是否完成
    boolean finished;
    // 商品工作对象 timestamp
    long workerTimestamp;
    // root view
    private View rootView;
    // 关闭按钮
    private View dismissButton;
    // 封面
    private NetworkImageView coverView;
    // 商品名称
    private TextView itemNameView;
    // 价格
    TextView priceView;
    // tips
    private TextView tipsView;
    // 登录购买按钮
    private TextView loginBuyView;
    // 游客购买按钮
    private TextView guestBuyView;
    // 购买模式 0:登录购买 1:游客购买
    private int buyMode;
    // 商品id
    private int id;
    // 商品封面
    private String cover;
    // 商品名字
    private String name;
    // 商品类型
    private int type;
    // 书类型
    private int bookType;
    // 公司id
    private int companyId;
    // identifier
    private String identifier;
    // company identifier
    private String companyIdentifier;
    // cancel tag
    private String volleyTag;
    // show progressdialog
    private String progressTag;
    // 是否全屏
    private boolean fullScreen;
    // 当前是否不在阅读器中
    boolean notInViewer;

    /**
     * Packs every parameter into the argument bundle, under the keys that loadArguments reads back
     * in onCreate.
     */
    public static PayDialogFragment newInstance(int id, int type, int bookType, int companyId, String companyIdentifier, String bookIdentifier, String bookName, String volleyTag, String progressTag, String cover, boolean fullScreen) {
        PayDialogFragment frag = new PayDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("bookType", bookType);
        args.putInt("type", type);
        args.putString("name", bookName);
        args.putString("cover", cover);
        args.putString("identifier", bookIdentifier);
        args.putInt("companyId", companyId);
        args.putString("companyIdentifier", companyIdentifier);
        args.putString("volleyTag", volleyTag);
        args.putString("progressTag", progressTag);
        args.putBoolean("fullScreen", fullScreen);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Missing keys fall back to -1 or an empty string, and volleyTag falls back to "1". An id or
     * type of -1, or no bundle at all, dismisses the dialog with the sts_14018 toast.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getInt("id", -1);
            bookType = bundle.getInt("bookType", -1);
            type = bundle.getInt("type", -1);
            name = bundle.getString("name", "");
            cover = bundle.getString("cover", "");
            identifier = bundle.getString("identifier", "");
            companyId = bundle.getInt("companyId", -1);
            companyIdentifier = bundle.getString("companyIdentifier", "");
            volleyTag = bundle.getString("volleyTag", "1");
            progressTag = bundle.getString("progressTag", "");
            fullScreen = bundle.getBoolean("fullScreen");

            if (id == -1 || type == -1) {
                dismissWithToast();
            }
        } else {
            dismissWithToast();
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast means the host must be a HostActivity; any other host throws ClassCastException
        // here.
        activity = (HostActivity) getActivity();
    }

    /**
     * Must be called before the dialog can close or report: every close, error and purchase path
     * calls listener without a null check.
     */
    public void setListener(PayDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // When isFrequentCall returns true the click is dropped before any branch runs, including
        // the close button.
        if (ScreenUtil.isFrequentCall()) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_pay_dismiss_dialog: {
                dismissAllowingStateLoss();
                listener.onCloseRequested();
                break;
            }
            // The same button buys directly in mode 0. In mode 1 it closes this dialog and passes
            // fullScreen to onLoginBuy.
            case R.id.tv_pay_login_member_buy: {
                if (buyMode == 0) {
                    startPurchase();
                } else {
                    dismissAllowingStateLoss();
                    listener.onLoginBuy(fullScreen);
                }
                break;
            }
            // The guest button is visible and wired only in mode 1, where it starts the purchase
            // without leaving the dialog.
            case R.id.tv_pay_guest_buy: {
                startPurchase();
                break;
            }
        }
    }

    /**
     * A user of type 2 gets mode 1, with the login text, a visible guest button and the tips.
     * Anyone else, including no user at all, gets mode 0: the guest button is GONE and the tips
     * are INVISIBLE, which keeps their space in the layout. The cover and the bold name are set
     * afterwards in both cases.
     */
    private void updateButtons() {
        if (MyApplication.instance.user != null && MyApplication.instance.user.type == 2) {
            loginBuyView.setBackground(MyApplication.instance.getResources().getDrawable(R.drawable.bg_corner_pay_login));
            loginBuyView.setText(activity.getString(R.string.sts_12006));
            buyMode = 1;
            guestBuyView.setVisibility(View.VISIBLE);
            guestBuyView.setOnClickListener(this);
            showBuyTips();

            tipsView.setVisibility(View.VISIBLE);
        } else {
            buyMode = 0;
            loginBuyView.setText(activity.getString(R.string.sts_13038));
            loginBuyView.setBackground(MyApplication.instance.getResources().getDrawable(R.drawable.bg_corner_pay_member_buy));
            guestBuyView.setVisibility(View.GONE);

            tipsView.setVisibility(View.INVISIBLE);
        }
        //set cover
        String imgUrl = type == 1 ?
                ImageLoader.getCoverUrl(bookType, companyIdentifier, identifier, cover, false) :
                ImageLoader.getCoverUrl(companyIdentifier, identifier, cover);
        // Only type 1, the series path in requestPayOrder, uses the cover URL builder that takes
        // bookType. Every other type uses the three-argument form.
        loadCover(imgUrl);
        //set item name
        SpannableString spannableString = new SpannableString(name);
        // The bold span runs from 0 to name.length(), covering the whole title that updateItem set
        // just before this call.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
        itemNameView.setText(spannableString);

    }

    private void showBuyTips() {
        //set buy tips use spannable string
        SpannableString ss = new SpannableString(activity.getString(R.string.sts_13046));
        // Only the first character of the tips text, from 0 to 1, is superscripted.
        ss.setSpan(new SuperscriptSpan(), 0, 1, 0);
        tipsView.setText(ss);
    }

    private void startPurchase() {
        // The buy buttons get listeners only in updateItem, after a detail handler has stored
        // workerTimestamp, so the order request always carries that value.
        if (ApiClient.isNetworkConnected()) {
            AlipayHelper.requestAlipayOrder(volleyTag, id, type, getFragmentManager(), progressTag, companyIdentifier, identifier, companyId, cover, bookType, workerTimestamp);
        } else {
            activity.showNetworkError();
        }
    }

    private void loadCover(String url) {
        // load cover image
        ImageLoader.loadImage(coverView, url, true, bookType);

        // set image view size
        Resources resources = getResources();
        int width;
        int height;

        // When StateChecks.isType2To4(bookType) holds, the cover is square and uses the media
        // width for both sides. Otherwise it uses separate width and height dimensions.
        if (StateChecks.isType2To4(bookType)) {
            width = resources.getDimensionPixelSize(R.dimen.iv_pay_item_cover_width_media);
            height = width;
        } else {
            width = resources.getDimensionPixelSize(R.dimen.iv_pay_item_cover_width);
            height = resources.getDimensionPixelSize(R.dimen.iv_pay_item_cover_height);
        }

        // The existing layout params are changed and set back, which keeps the params type the
        // parent expects while applying the new size.
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = width;
        params.height = height;
        coverView.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so the receiver lasts as long as
        // the fragment instance rather than just its view.
        registerReceiver();

        // This depends on activity having been set by onAttachContext. The detail callbacks pass
        // the flag on to DetailLoader.
        notInViewer = !(activity instanceof BaseViewerActivity);

        loadArguments();
    }

    /**
     * PayResultReceiver dispatches on these same action strings, so adding an action here needs a
     * matching branch there.
     */
    private void registerReceiver() {
        payResultReceiver = new PayResultReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("book_pay_success");
        intentFilter.addAction("viewer_book_pay_success");
        intentFilter.addAction("series_pay_success");
        intentFilter.addAction("pay_duplicate");
        intentFilter.addAction("pay_frag_get_book_success");
        intentFilter.addAction("pay_frag_get_series_success");
        intentFilter.addAction("pay_frag_get_info_fail");
        intentFilter.addAction("acton_alipay_alipay_success");
        intentFilter.addAction("alipay_alipay_fail");
        intentFilter.addAction("alipay_pay_success");
        intentFilter.addAction("alipay_pay_confirm");
        intentFilter.addAction("alipay_pay_fail");


        BroadcastHelper.registerReceiver(payResultReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogWindowHelper.setupDialog(getDialog(), false);

        // The dialog is not cancelable, and the root touch listener consumes every touch. It
        // closes only through the dismiss button, the login-buy branch or the result paths.
        setCancelable(false);

        rootView = inflater.inflate(R.layout.dialog_pay, container, false);

        bindViews(rootView);

        // The request starts before the view is returned. The root stays invisible until a detail
        // result calls updateItem.
        executePayBegin();

        rootView.setOnTouchListener(new PayDialogTouchListener(this));

        return rootView;
    }

    /**
     * When offline, the dialog closes at once with the sts_13030 failure toast.
     */
    private void executePayBegin() {
        if (ApiClient.isNetworkConnected()) {
            requestPayOrder();
        } else {
            dismissWithFailure();
        }
    }

    /**
     * Works like dismissWithFailure but shows sts_14018; loadArguments uses it for bad or missing
     * arguments.
     */
    private void dismissWithToast() {
        dismissAllowingStateLoss();
        activity.showToast(R.string.sts_14018);
        listener.onPayError();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops broadcasts from reaching the handlers once the fragment
        // is destroyed.
        BroadcastHelper.unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogWindowHelper.applyPayDialogLayout(getDialog(), getResources());
    }

    private void requestPayOrder() {
        if (type == 1) {
            requestSeriesOrder();
        } else {
            requestBookOrder();
        }
    }

    private void requestBookOrder() {
        // A request is queued only when a user is logged in. The user id goes into the callback
        // for the follow-up fetch.
        if (MyApplication.instance.user != null) {
            int userId = MyApplication.instance.user.id;
            // The book request is paired with PayMemberCallback, whose onFailure queues
            // queueSeriesFetch. The series request is paired with PaySeriesCallback, whose
            // onFailure queues queueBookFetch.
            DetailLoader.queueSimpleRequest(true, id, identifier, null, new PayMemberCallback(this, userId));
        }
    }

    private void requestSeriesOrder() {
        if (MyApplication.instance.user != null) {
            int userId = MyApplication.instance.user.id;
            DetailLoader.queueRequest(true, companyId, companyIdentifier, identifier, id, null, new PaySeriesCallback(this, userId));
        }
    }

    /**
     * Reads a BookWorkerData from key_worker_data. The series is rejected when
     * StateChecks.isType2(flag) holds or isType2(sellStatus) does not. Otherwise series.author is
     * shown as the name and series.thumb as the cover.
     */
    final void handleSeriesResult(Intent i) {
        BookWorkerData categoryBox = (BookWorkerData) i.getSerializableExtra("key_worker_data");

        if (categoryBox != null) {
            // The timestamp is stored before the sell checks, so it is set even when the dialog
            // then closes.
            workerTimestamp = categoryBox.series.timestamp;

            if (StateChecks.isType2(categoryBox.series.flag) || !StateChecks.isType2(categoryBox.series.sellStatus)) {
                dismissWithFailure();
            } else {
                updateItem(categoryBox.series.author, categoryBox.series.thumb);
                showPrice(categoryBox.series.price);
            }
        } else {
            dismissWithFailure();
        }
    }

    final void handlePayIntent(Intent i) {
        // A result of 1215 leaves the dialog open. Any other code, including a missing extra read
        // as 0, dismisses with failure.
        if (i.getIntExtra("bundle_key_api_result", 0) != 1215) {
            dismissWithFailure();
        }
    }

    final void handleBookResult(Intent i) {
        BookDetail bookDetail = (BookDetail) i.getSerializableExtra("key_worker_data");

        if (bookDetail != null) {
            workerTimestamp = bookDetail.category.timestamp;

            // The book is shown only for chargeType 3, or for chargeType 2 with a logged-in user
            // whose type is not 2. For example, chargeType 2 with a type 2 user dismisses, while
            // chargeType 3 with no user is shown.
            if (bookDetail.category.chargeType != 3 && (bookDetail.category.chargeType != 2 || MyApplication.instance.user == null || MyApplication.instance.user.type == 2)) {
                dismissWithFailure();
            } else {
                updateItem(bookDetail.category.name, bookDetail.category.cover);
                showPrice(TextViewHelper.getPriceByTime(bookDetail.category));
            }
        } else {
            dismissWithFailure();
        }
    }

    /**
     * Order matters here. name and cover must be set before updateButtons reads them, click
     * listeners are attached only at this point, and the root becomes visible last.
     */
    private void updateItem(String title, String cover) {
        name = title;
        this.cover = cover;
        updateButtons();
        bindClickListeners();
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Queued on the price view's message queue. PriceTextUpdater then formats the value with
     * sts_13006 and sets the text.
     */
    private void showPrice(double price) {
        //format price
        priceView.post(new PriceTextUpdater(this, price));
    }

    /**
     * Called when offline at start, for rejected or missing detail data, for info failures other
     * than 1215, and from both callbacks' onSuccess. It closes the dialog, shows the sts_13030
     * toast and calls onPayError.
     */
    final void dismissWithFailure() {
        dismissAllowingStateLoss();
        activity.showToast(R.string.sts_13030);
        listener.onPayError();
    }

    /**
     * The task reads activity and workerTimestamp from this fragment when it runs on the executor.
     */
    public void startAlipay(AlipayOrder order) {
        MyApplication.instance.executor.execute(new AlipayPayTask(this, order));
    }

    /**
     * Shows the pending message, closes the progress fragment, and then sends the duplicate
     * broadcast.
     */
    private void handlePayRetry() {
        showPendingMessage();
        AlipayHelper.dismissFragment(activity.getFragmentManager(), "frag_tag_pay_progress");
        BroadcastHelper.sendPayDuplicate();
    }

    /**
     * A missing order entity counts as failure. An order with status 2 goes to handlePayRetry. Any
     * other status closes the progress fragment and starts the SDK payment.
     */
    final void handleAlipayResult(Intent i) {
        AlipayOrder alipayOrder = (AlipayOrder) i.getSerializableExtra("key_alipay_entity");

        if (alipayOrder != null) {
            if (alipayOrder.status != 2) {
                AlipayHelper.dismissFragment(activity.getFragmentManager(), "frag_tag_pay_progress");
                startAlipay(alipayOrder);
            } else {
                handlePayRetry();
            }
        } else {
            handleAlipayFailure();
        }
    }

    /**
     * Only the progress fragment closes. This dialog stays open with its buy buttons still wired.
     */
    final void handleAlipayFailure() {
        showFailureMessage();
        AlipayHelper.dismissFragment(activity.getFragmentManager(), "frag_tag_pay_progress");
    }

    final void handleAlipaySuccess(Intent i) {
        // The success message is skipped only when key_worker_data is explicitly false; a missing
        // extra defaults to true.
        if (i.getBooleanExtra("key_worker_data", true)) {
            showPaySuccessMessage();
        }

        AlipayOrder alipayOrder = (AlipayOrder) i.getSerializableExtra("key_alipay_entity");

        // alipayOrder is dereferenced without a check, so an alipay_pay_success intent must carry
        // key_alipay_entity.
        AlipayHelper.recordPurchase(null, alipayOrder.orderNo, alipayOrder.id, alipayOrder.type, alipayOrder.memberId);

        AlipayHelper.dismissFragment(activity.getFragmentManager(), "frag_tag_pay_progress");

        BroadcastHelper.handlePaySuccess(alipayOrder.id, alipayOrder.type);
    }

    /**
     * The confirm alert is shown under frag_tag_alert_pay_confirm before the progress fragment is
     * closed. This dialog itself stays open.
     */
    final void showPayConfirm() {
        Resources template = MyApplication.instance.getResources();
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                "frag_tag_alert_pay_confirm",
                template.getString(R.string.sts_14028), null,
                template.getString(R.string.sts_13043), null,
                true, true);
        alertDialogFragment.show(activity.getFragmentManager(), "frag_tag_alert_pay_confirm");

        AlipayHelper.dismissFragment(activity.getFragmentManager(), "frag_tag_pay_progress");
    }

    private void showPaySuccessMessage() {
        activity.showMessage(true, activity.getString(R.string.sts_13033));
    }

    private void showPendingMessage() {
        activity.showMessage(true, activity.getString(R.string.sts_13027));
    }

    private void showFailureMessage() {
        activity.showMessage(false, activity.getString(R.string.sts_13035));
    }

    private void bindViews(View v) {
        dismissButton = v.findViewById(R.id.btn_pay_dismiss_dialog);

        coverView = v.findViewById(R.id.iv_pay_cover);

        itemNameView = v.findViewById(R.id.tv_pay_item_name);

        priceView = v.findViewById(R.id.tv_pay_item_price);

        tipsView = v.findViewById(R.id.tv_pay_tips);

        loginBuyView = v.findViewById(R.id.tv_pay_login_member_buy);

        guestBuyView = v.findViewById(R.id.tv_pay_guest_buy);

        // The whole root is hidden at bind time. updateItem reveals it once detail data arrives.
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the dismiss and main buy buttons are wired here. The guest button gets its listener in
     * updateButtons when mode 1 applies.
     */
    private void bindClickListeners() {
        dismissButton.setOnClickListener(this);
        loginBuyView.setOnClickListener(this);
    }
}
