/*
 * Settings screen with about, agreement and clear-cache items whose clicks are forwarded to a
 * SettingActionListener. Once the view is built, it shows a placeholder size and posts
 * SettingShowRunnable. That runnable asks the listener for the cache size on a later main-loop
 * pass. showCacheSize is public so the size can be set from outside, and the optional title bar's
 * return button notifies the LoadListener callback.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.zjupress.aHsBsV1.R;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private View aboutUsView;
    private View clearCacheView;
    private View agreementView;
    /**
     * Defers the cache-size request; posts that have not yet run are removed in onDestroy.
     */
    private Handler handler;

    private TextView cacheSizeText;
    /**
     * Package-visible for SettingShowRunnable. It must be set before the view is created, since
     * the posted request and each item click call it without a null check.
     */
    SettingActionListener actionListener;
    /**
     * Package-visible for SettingReturnClickListener; may be null.
     */
    LoadListener callback;

    private boolean showTitle;
    private PopupFragmentTitle titleBar;
    private View returnButton;

    public static SettingFragment newInstance(boolean showTitle) {

        Bundle args = new Bundle();

        args.putBoolean("KEY_SHOW_TITLE", showTitle);

        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initState() {
        if (showTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        returnButton.setOnClickListener(new SettingReturnClickListener(this));

        // Placeholder until a real size is supplied; it displays as (0.00M).
        showCacheSize("0.00M");
    }

    private void bindViews(View rootView) {
        cacheSizeText = (TextView) rootView.findViewById(R.id.tv_setting_cache_size);

        aboutUsView = rootView.findViewById(R.id.rl_setting_about_us);
        agreementView = rootView.findViewById(R.id.rl_setting_agreement);
        clearCacheView = rootView.findViewById(R.id.tv_setting_cache_clear);

        titleBar = (PopupFragmentTitle) rootView.findViewById(R.id.pft_setting);
        returnButton = rootView.findViewById(R.id.btn_popup_frag_return);
    }

    private void bindListeners() {
        aboutUsView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        // One switch enables or disables all three items together.
        setItemsClickable(true);
    }

    private void setItemsClickable(boolean enabled) {
        aboutUsView.setClickable(enabled);
        clearCacheView.setClickable(enabled);
        agreementView.setClickable(enabled);
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    public void setActionListener(SettingActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }

    public void showCacheSize(String str) {
        // Wraps the size in parentheses; for example, 12.5M shows as (12.5M). cacheSizeText stays
        // null until onCreateView binds it.
        TextViewHelper.setTextOrEmpty(cacheSizeText, "(" + str + ")");
    }

    @Override
    public void onClick(View v) {
        // Taps ScreenUtil treats as too frequent are ignored, so rapid repeats do not trigger an
        // action twice.
        if (ScreenUtil.isFrequentCall())
            return;
        // Dispatches by view id; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.rl_setting_about_us:
                actionListener.onAboutUsClick();
                break;
            case R.id.rl_setting_agreement:
                actionListener.onAgreementClick();
                break;
            case R.id.tv_setting_cache_clear:
                actionListener.onClearCache();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler on the main thread's looper, used to defer the cache-size request.
        handler = new Handler();

        Bundle bundle = getArguments();
        if (bundle != null) {
            showTitle = bundle.getBoolean("KEY_SHOW_TITLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        bindViews(view);
        // Both steps need the views that bindViews has just looked up.
        initState();
        bindListeners();

        // Posting defers the request until after onCreateView returns, instead of calling the
        // listener during view creation.
        handler.post(new SettingShowRunnable(this));

        return view;
    }

    @Override
    public void onDestroy() {
        // Removes a post that has not yet run, so the listener is not asked after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
