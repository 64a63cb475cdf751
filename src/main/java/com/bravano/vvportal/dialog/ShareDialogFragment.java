/*
 * Dialog for sharing a book to WeChat (chat or timeline) or Weibo, built from the cover, intro,
 * name and book identifiers passed to newInstance. onCreate reads the arguments and asks
 * ThumbnailUtil which services are configured. It dismisses at once if the arguments or any of
 * cover, intro or name are missing. Otherwise, when WeChat is configured, it registers the WeChat
 * API and trims intro. Buttons for unconfigured services are hidden and get no listener. Each
 * share click is recorded through StatisticHelper with the book identifiers.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.statistic.StatisticHelper;
import com.bravano.vvportal.async.ThumbnailUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zjupress.aHsBsV1.R;

import java.util.UUID;

public class ShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private HostActivity activity;
    private View dismissButton, friendButton, groupButton, weiboButton;

    private String intro, cover, name;
    private int bookId, bookCompanyId, pageNo;
    private long bookSerialNo;
    private IWXAPI wxApi;

    private boolean hasWeChat, hasWeibo;

    public static ShareDialogFragment newInstance(String cover, String intro, String name, int bookId, int bookCompanyId, int pageNo, long bookSerialNo) {
        ShareDialogFragment f = new ShareDialogFragment();

        Bundle args = new Bundle();
        args.putString("cover", cover);
        args.putString("intro", intro);
        args.putString("name", name);
        args.putInt("bookId", bookId);
        args.putInt("bookCompanyId", bookCompanyId);
        args.putInt("pageNo", pageNo);
        args.putLong("bookSerialNo", bookSerialNo);
        f.setArguments(args);

        return f;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        if (ScreenUtil.isFrequentCall()) return;
        // 301: WeChat share, 303: Weibo share
        int shareType = -1;
        // The group button passes 0, which selects the timeline; the friend button passes 1, which
        // selects a chat session.
        switch (v.getId()) {
            case R.id.btn_share_dismiss:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_share_weixin_group:
                shareToWeChat(0);
                shareType = 301;
                break;
            case R.id.btn_share_weixin_friend:
                shareToWeChat(1);
                shareType = 301;
                break;
            case R.id.btn_share_weibo:
                shareToWeibo();
                shareType = 303;
                break;
        }
        // The dismiss button leaves shareType at -1, so nothing is recorded.
        if (shareType == 301 || shareType == 303) {
            StatisticHelper.recordShare(bookId, bookCompanyId, pageNo, bookSerialNo, shareType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            cover = args.getString("cover");
            intro = args.getString("intro");
            name = args.getString("name");
            bookId = args.getInt("bookId");
            bookCompanyId = args.getInt("bookCompanyId");
            pageNo = args.getInt("pageNo");
            bookSerialNo = args.getLong("bookSerialNo");

            hasWeChat = ThumbnailUtil.isWechatConfigured();
            hasWeibo = ThumbnailUtil.isKeyPairConfigured();

            if(TextUtils.isEmpty(cover) || TextUtils.isEmpty(intro) || TextUtils.isEmpty((name))){
                dismissAllowingStateLoss();
            }else if (hasWeChat) {
                // wxApi exists only when WeChat is configured; shareToWeChat relies on it and is
                // reachable only then, because otherwise its buttons get no listener.
                wxApi = WXAPIFactory.createWXAPI(MyApplication.instance, "-1", true);
                wxApi.registerApp("-1");

                // Trimmed only on the WeChat branch, so when WeChat is not configured Weibo
                // receives the full intro.
                if (intro.length() > 100) {
                    intro = intro.substring(0, 100);
                }
            }
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the alert dialog, this always passes true to the window helper.
        DialogWindowHelper.setupDialog(getDialog(), true);

        View v = inflater.inflate(R.layout.dialog_share, container, false);

        bindViews(v);
        bindListeners();

        // The listener returns true, so every touch on the root view is consumed.
        v.setOnTouchListener(new ShareDialogTouchListener(this));

        return v;
    }

    private void bindListeners() {
        dismissButton.setOnClickListener(this);

        if (hasWeChat) {
            friendButton.setOnClickListener(this);
            groupButton.setOnClickListener(this);
        } else {
            friendButton.setVisibility(View.GONE);
            groupButton.setVisibility(View.GONE);
        }

        if (hasWeibo) {
            weiboButton.setOnClickListener(this);
        } else {
            weiboButton.setVisibility(View.GONE);
        }
    }

    private void bindViews(View v) {
        dismissButton = v.findViewById(R.id.btn_share_dismiss);
        friendButton = v.findViewById(R.id.btn_share_weixin_friend);
        groupButton = v.findViewById(R.id.btn_share_weixin_group);
        weiboButton = v.findViewById(R.id.btn_share_weibo);
    }

    private void shareToWeibo() {
        activity.shareToWeibo(intro, cover);
    }

    /**
     * Chat shares use the book name as the title; timeline shares replace the title with the
     * intro. A thumbnail is attached only if a cached bitmap is found for the cover.
     */
    private void shareToWeChat(int flag) {
        //初始化一个WXWebpageObject对象
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = MyApplication.instance.appInfo.shareUrl;

        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webPage;
        msg.title = name;
        msg.description = intro;

        Bitmap bmp = ThumbnailUtil.loadCachedThumbnail(cover);
        if (bmp != null)
            msg.setThumbImage(bmp);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Random UUID with the current millis appended; for example, id "u" at time 123 gives
        // "u123".
        req.transaction = generateTransactionId(UUID.randomUUID().toString());
        req.message = msg;

        //微信好友
        if (flag == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            //朋友圈
            msg.title = intro;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        //调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * A null id yields just the millis as a string.
     */
    public String generateTransactionId(String id) {
        return id == null ? String.valueOf(System.currentTimeMillis()) : id + System.currentTimeMillis();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Layout is re-applied each time the dialog starts.
        DialogWindowHelper.applyShareDialogLayout(getDialog(), getResources());
    }
}
