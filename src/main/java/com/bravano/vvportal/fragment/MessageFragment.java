/*
 * Shows the user's message list in a pull-to-refresh RecyclerView and keeps it in step with
 * app-wide broadcasts. onCreate registers a MessageReceiver, which routes worker results, payment
 * and activation outcomes, login changes and unread-count changes to the package-private handlers
 * here. onCreateView builds the views and adapter, asks for the current list by broadcast and
 * starts a network fetch whose callback is MessageLoadCallback. Item actions from the adapter
 * arrive through the MessageListener methods, and most of them forward to PasswordHostActivity.
 * fragTag tags this instance's network requests so onDestroy can cancel them, and it marks this
 * instance in unread-count broadcasts.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.PasswordHostActivity;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.customview.pullrefreshlayout.RefreshListener;
import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.detail.fragment.PositionFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Message2;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.adapter.MessageAdapter;
import com.bravano.vvportal.viewholder.HeightProvider;
import com.bravano.vvportal.viewholder.MessageListener;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.async.UserWorker;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class MessageFragment extends PositionFragment implements RefreshListener, MessageListener, HeightProvider {
    //===================================FIELDS====================================
    //-----UI-----
    private PullRefreshRecyclerView refreshLayout;//下拉刷新+rv
    private RecyclerView recyclerView;
    private PopupFragmentTitle titleBar;//标题栏
    private View parentView;//刷新列表的父view
    private View returnButton;//返回按钮
    //-----Receiver-----
    private MessageReceiver receiver;
    //-----总数据-----
    private MessageAdapter adapter;
    //-----界面管理-----
    //--active
    PasswordHostActivity activity;
    //--RecyclerView相关--
    LinearLayoutManager layoutManager;
    //-----网络请求的tag标识-----
    private String fragTag;
    //------------------------------------------rootView----------------------------------------------
    private View rootView;
    //===========================固定值===========================
    private boolean independent;
    private boolean showTitle;//是否展示title
    //-----Listener-----
    private LoadListener listener;
    //=================================LIFE CIRCLE=================================
    //-----public-----
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered here, before onCreateView creates the adapter, and it stays
        // registered until onDestroy.
        super.onCreate(savedInstanceState);
        //注册广播
        registerReceiver();
        //获取参数
        Bundle bundle = getArguments();

        // Without arguments both flags stay false: the title bar is hidden, and
        // toggleIndependentMode takes its broadcast path.
        if (null != bundle) {
            showTitle = bundle.getBoolean("KEY_SHOW_TITLE");
            independent = bundle.getBoolean("KEY_INDEPENDENT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);

        // Must run before loadMessages, because the fetch is tagged with fragTag.
        restoreTag(savedInstanceState);
        //initView
        initViews(rootView);
        //绑定adapter和各种listener
        initRecyclerView();

        // The first load passes finishLoadingOnSuccess as false, so when the user is offline or
        // the fetch fails, the refresh indicator stops without showing the network error.
        requestMessages(false);
        loadMessages(true, true, false);

        //拦截触摸
        rootView.setOnTouchListener(new MessageTouchListener(this));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is only created in onCreateView, so this check covers a start before the
        // view exists. The redraw picks up changes made while the fragment was stopped.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Cancels every queued request tagged with this instance's fragTag before the receiver is
        // removed.
        MyApplication.instance.requestQueue.cancelAll(fragTag);
        //解除广播
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // fragTag is saved here so that a recreated fragment keeps the same tag through
        // restoreTag.
        super.onSaveInstanceState(outState);
        //保存标识
        outState.putString("key_frag_volley_tag", fragTag);
    }
    //-----protected------
    //绑定父activity
    @Override
    protected void onAttachContext(Context context) {
        // The host must be a PasswordHostActivity; any other activity makes this cast throw a
        // ClassCastException.
        activity = (PasswordHostActivity) getActivity();
    }
    //=================================OVERRIDE====================================
    @Override
    public void onRefresh() {
        // Pull-to-refresh passes finishLoadingOnSuccess as true, so a failed or offline refresh
        // shows the network error, unlike the first load.
        loadMessages(false, true, true);
    }

    //根view的高度
    @Override
    public int getAvailableHeight() {
        // Returns 0 until the root view has been laid out.
        return rootView.getHeight();
    }
    //=============================IMPLEMENTS(接口)================================
    //标记消息已读
    @Override
    public void onItemRead(int position, Message2 message2) {
        // Does nothing when no user is logged in.
        if (null != MyApplication.instance.user) {
            //持久化设为已读
            BookShelfTasks.updateProgress(message2.id, MyApplication.instance.user.id);
            //修改后台是否已读
            ApiClient.readMessage(null, message2.id, null);

            // The unread count drops only when readStatus is 1, but the adapter row at this
            // position is updated through markPurchased either way.
            if (message2.readStatus == 1)
                broadcastDecreaseCount(position);

            adapter.markPurchased(position);
        }
    }
    //打开消息对应的内容
    @Override
    public void onItemOpen(Message2 message2) {
        // Expects a logged-in user, because user.id is read directly when the book is added.
        activity.openBook(message2.item.id, message2.itemType);
        BookShelfTasks.addBookAsync(MyApplication.instance.user.id, message2.item.id, 2, message2.item.code, message2.item.subtitle, message2.item.name, null);
    }
    //打开书籍阅读
    @Override
    public void onItemPreview(Message2 message2, int position) {
        // Casts the item to BookItem, so this expects the message to refer to a book.
        BookTaskManager.getInstance().openViewer(activity, message2.item.id, true, ((BookItem) message2.item).companyId, ((BookItem) message2.item).companyIdentifier, ((BookItem) message2.item).identifier, ((BookItem) message2.item).type);
    }
    @Override
    public void onItemSelect(Message2 message2) {
        activity.openLink(message2.link);
    }
    //解析跳转参数(页码&qiuheti&地址)并跳转
    @Override
    public void onItemJump(Message2 message2) {
        String string = message2.extra;

        // The extra must look like page&qiuheti&url. Java's split drops trailing empty parts, so
        // '5&qiuheti&' yields one part and returns at the length check, while '5&qiuheti&abc'
        // gives page 5 and url 'abc'.
        String[] split = string.split("&qiuheti&");

        if (split.length != 2) return;

        try {
            if (TextUtils.isEmpty(split[0])) return;
            if (TextUtils.isEmpty(split[1])) return;

            int page = Integer.parseInt(split[0]);
            String url = split[1];
            // The message link is read as the index. A page or link that is not numeric is caught
            // below and only logged.
            int index = Integer.parseInt(message2.link);

            activity.openBookPage(url, index, page);
        } catch (NumberFormatException e) {
            ErrorLogger.log(e);
        }
    }
    @Override
    public void onItemMore(Message2 message2) {
        //无网络时提示
        if (!ApiClient.isNetworkConnected()) {
            // The network check comes first, so when offline even a message without an item shows
            // the network error.
            activity.showNetworkError();
            return;
        }
        if (null == message2.item) return;
        // itemType 1 means the item is a BookItem: patch type 1 and its type. Any other type
        // is cast to Series with patch type 2 and bookId -1.
        int bookPatchType = (message2.itemType == 1) ? 1 : 2;
        String bookDirPath = (message2.itemType == 1) ? ((BookItem) message2.item).cover : ((Series) message2.item).thumb;
        int bookId = (message2.itemType == 1) ? ((BookItem) message2.item).type : -1;
        activity.showPurchase(message2.item.id, bookPatchType, bookId, message2.item.name, message2.item.subtitle, message2.item.code, message2.item.name, bookDirPath);
    }
    @Override
    public void onItemComment(Message2 message2) {
        activity.openComments();
    }
    @Override
    public void onPull(float percent) {

    }
    @Override
    public void onRefreshFinished() {
    }
    //=========================SETTER/GETTER(构造函数)=============================
    public static MessageFragment newInstance(boolean showTitle, boolean independent) {
        // These keys are the ones onCreate reads back.
        Bundle args = new Bundle();
        args.putBoolean("KEY_SHOW_TITLE", showTitle);
        args.putBoolean("KEY_INDEPENDENT", independent);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
    //======================CLICK LISTENERS(onClick+在xml设置的)===================
    //=================================PUBLIC======================================
    //================================PRIVATE======================================
    //恢复或生成标识符
    private void restoreTag(Bundle savedInstanceState) {
        // A recreated fragment reuses its saved tag. A new one builds 'frag_personal_message' plus
        // the current time in milliseconds, so a time of 1000 gives 'frag_personal_message1000'.
        if (null != savedInstanceState) {
            fragTag = savedInstanceState.getString("key_frag_volley_tag");
        } else {
            fragTag = "frag_personal_message" + System.currentTimeMillis();
        }
    }
    //初始化内部的view
    private void initViews(View rootView) {
        refreshLayout = (PullRefreshRecyclerView) rootView.findViewById(R.id.ptr_message);
        parentView = rootView.findViewById(R.id.ptr_parent);
        titleBar = (PopupFragmentTitle) rootView.findViewById(R.id.pft_message);
        // The RecyclerView is taken from the refresh layout's inner view rather than looked up by
        // id.
        recyclerView = (RecyclerView) refreshLayout.getRefreshView();
        returnButton = rootView.findViewById(R.id.btn_popup_frag_return);
    }
    //设置消息Adapter的数据 消息的列表
    private void setMessages(ArrayList messages) {
        // New messages are added to the front of the list, while handleLoadedMessages replaces the
        // whole list.
        adapter.addItemsToFront(messages);
    }
    //请求数据
    void requestMessages(boolean whetherScrollToHeader) {
        // Sent through LocalBroadcastManager, so only receivers in this process see it. The scroll
        // flag travels under the same key that handleLoadedMessages reads.
        Intent intent = new Intent("per_get_msg");
        intent.putExtra("bundle_key_whether_scroll_rv", whetherScrollToHeader);
        android.support.v4.content.LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
    }
    //加载消息
    private void loadMessages(boolean stillShowDefaultPic, boolean displayOnRefresh, boolean finishLoadingOnSuccess) {
        // With no user or no network the load ends at once, and finishLoadingOnSuccess decides
        // whether the network error appears.
        if (null != MyApplication.instance.user) {
            int userId = MyApplication.instance.user.id;
            final int pageFetch = MyApplication.instance.user.type;

            if (ApiClient.isNetworkConnected()) {
                UserWorker.fetchRecordSince(stillShowDefaultPic, userId, fragTag, new MessageLoadCallback(
                        this, displayOnRefresh, userId, pageFetch, finishLoadingOnSuccess
                ));
            } else {
                finishLoad(finishLoadingOnSuccess);
            }
        } else {
            finishLoad(finishLoadingOnSuccess);
        }
    }
    //注册广播
    private void registerReceiver() {
        // Each action added here is dispatched in MessageReceiver.onReceive.
        receiver = new MessageReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("personal_message_message_success");
        filter.addAction("personal_message_message_fail");
        filter.addAction("per_return_msg");
        filter.addAction("activate_fail");
        filter.addAction("activate_success");
        filter.addAction("update_item_success");
        filter.addAction("update_item_list_success");
        filter.addAction("book_pay_success");
        filter.addAction("series_pay_success");
        filter.addAction("has_got_purchase");
        filter.addAction("decrease_msg_count");
        filter.addAction("login_success");
        filter.addAction("logout_success");
        BroadcastHelper.registerReceiver(receiver, filter);
    }
    //加载了Worker Task获得的列表请求
    void handleLoadedMessages(Intent intent) {
        ArrayList messages = (ArrayList) intent.getSerializableExtra("key_data_frag_data");
        boolean whetherScrollToHeader = intent.getBooleanExtra("bundle_key_whether_scroll_rv", false);
        // A missing list leaves the adapter untouched. The saved position is restored when the
        // sender asked for it or when resetRvPosition is set, and that flag is cleared first so it
        // takes effect only once.
        if (null != messages) {
            adapter.setItems(messages);
            if (whetherScrollToHeader || resetRvPosition) {
                resetRvPosition = false;
                recyclerView.scrollToPosition(rvPosition);
            }
        }
    }
    //完成一次回调的响应
    void finishLoad(boolean callFail) {
        // Always stops the refresh indicator; the error appears only when callFail is true.
        stopRefreshing();
        if (callFail) activity.showNetworkError();
    }
    //广播未读数量减少
    private void broadcastDecreaseCount(int position) {
        //广播本界面标识 + 在本表里的位置
        Intent intent = new Intent("decrease_msg_count");
        // The tag and position let other MessageFragment instances update the same row, while this
        // instance ignores its own broadcast.
        intent.putExtra("MESSAGE_FRAGMENT_TAG", fragTag);
        intent.putExtra("MESSAGE_FRAGMENT_POSITION", position);
        BroadcastHelper.sendBroadcast(intent);
    }
    //处理未读数量减少的广播
    void handleDecreaseIntent(Intent intent) {
        //发送方标识
        String tag = intent.getStringExtra("MESSAGE_FRAGMENT_TAG");
        //点击的列表项
        int position = intent.getIntExtra("MESSAGE_FRAGMENT_POSITION", -1);
        //广播的数据合法 并且不是自己的动作 刷新界面
        if (!TextUtils.equals(tag, fragTag) && position != -1) {
            // Example: instance A with tag 'frag_personal_message1000' marks row 3 itself and then
            // broadcasts. Instance B has another tag, so it receives position 3 and marks its own
            // row 3, while A skips because the tags match. A missing position extra reads as -1
            // and is ignored.
            adapter.markPurchased(position);
        }
    }
    //初始化RV
    private void initRecyclerView() {
        // Without a title, the bar is hidden and the list parent's margins are set to zero so the
        // list takes the bar's space. This cast needs the parent to use
        // RelativeLayout.LayoutParams.
        if (showTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            parentView.setLayoutParams(params);
        }
        returnButton.setOnClickListener(new MessageReturnClickListener(this));

        recyclerView.setHasFixedSize(true);
        // Uses the host activity as context, so onAttachContext must already have run.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // This fragment is passed to the adapter as both the message listener and the height
        // provider.
        adapter = new MessageAdapter(activity, this, this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // The scroll listener keeps rvPosition current for handleLoadedMessages.
        recyclerView.addOnScrollListener(new MessageScrollListener(this));
    }
    //Worker发出的广播的消息
    void handleWorkerData(Intent intent) {
        // 获取返回的数据-并设置到界面
        ArrayList messages = (ArrayList) intent.getSerializableExtra("key_worker_data");
        // Adds the new items and stops the indicator. A fresh unread count is requested only when
        // at least one message arrived.
        setMessages(messages);
        stopRefreshing();
        if (!messages.isEmpty())
            sendMsgCountRequest();
    }
    //错误信息展示
    void showApiError(Intent intent) {
        // Maps result codes to toasts: 4005 and 5002 each have their own message, 1215 shows
        // nothing, and any other value shows the generic message, including the default 0 when the
        // extra is missing.
        int result = intent.getIntExtra("bundle_key_api_result", 0);
        if (result == 4005)
            activity.showToast(R.string.sts_13027);
        else if (result == 5002)
            activity.showToast(R.string.sts_16008);
        else if (result != 1215)
            activity.showToast(R.string.sts_16007);
    }
    //通知listener
    final void notifyListener() {
        // The listener is null when setListener was never called.
        if (null != listener) {
            listener.onLoadFinished();
        }
    }
    //下拉刷新结束
    private void stopRefreshing() {
        // refreshLayout is null before onCreateView, so a broadcast that arrives early only skips
        // this step.
        if (null != refreshLayout)
            refreshLayout.refreshComplete();
    }
    final void toggleIndependentMode() {
        // In independent mode the listener is notified and the activity's switch state is flipped.
        // Otherwise a switch broadcast is sent with false.
        if (independent) {
            notifyListener();
            boolean valid = activity.getSwitchState();
            activity.setSwitchState(!valid);
        } else {
            BroadcastHelper.sendSwitchToPurchase(false);
        }
    }
    //发广播-重新获得消息的数量
    private void sendMsgCountRequest() {
        // Sent after new messages arrive; whoever listens for 'get_msg_count' handles the count.
        BroadcastHelper.sendBroadcast(new Intent("get_msg_count"));
    }
    //================================INNER CLASS==================================

}
