/*
 * Shows a left-side dialog menu with two buttons, passes each click to a BookSetMenuListener and
 * then dismisses itself. onCreateView inflates the layout, makes this fragment the click handler
 * of both buttons and makes the root view consume touches. onStart then places and sizes the
 * dialog window. The caller must supply the listener through setMenuListener before a button can
 * be clicked, because onClick calls it without a null check.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.screen.DisplayUtil;
import com.zjupress.aHsBsV1.R;

public class BookSetMenuFragment extends BaseDialogFragment implements View.OnClickListener {
    //===================================FIELDS====================================
    private View personalButton;
    private View primaryButton;
    /**
     * Receives the button callbacks; it stays null until setMenuListener is called.
     */
    private BookSetMenuListener menuListener; // 回调
    //=================================LIFE CIRCLE=================================
    //------public------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogWindowHelper.setupDialog(getDialog(), true);

        View rootView = inflater.inflate(R.layout.fragment_book_set_menu, container, false);
        initViews(rootView);
        // Must follow initViews, which fills the two button fields that get their listeners here.
        setClickListeners();

        //拦截触摸
        rootView.setOnTouchListener(new BookSetMenuTouchListener(this));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the animation, gravity and size are applied again whenever the
        // dialog becomes visible.
        applyWindowLayout();
    }
    //-----protected-----
    @Override
    protected void onAttachContext(Context context) {

    }
    //=================================OVERRIDE====================================
    //=============================IMPLEMENTS(接口)================================
    //=========================SETTER/GETTER(构造函数)=============================
    //======================CLICK LISTENERS(onClick+在xml设置的)===================
    // implements View.OnClickListener
    @Override
    public void onClick(View view) {
        // Returns early when ScreenUtil reports a frequent call, so a quick repeated tap does not
        // fire a callback twice.
        if (ScreenUtil.isFrequentCall()) return;
        switch (view.getId()) {
            case R.id.btn_book_set_menu_primary:
                menuListener.onPrimaryClick();
                // The callback runs before the dismissal. dismissAllowingStateLoss lets the
                // dismissal go through even after the host has saved its state.
                dismissAllowingStateLoss();
                break;
            case R.id.btn_book_set_menu_personal:
                menuListener.onPersonalClick();
                dismissAllowingStateLoss();
                break;
        }
    }
    //=================================PUBLIC======================================
    public static BookSetMenuFragment newInstance() {
        return new BookSetMenuFragment();
    }

    //设置菜单回调
    public void setMenuListener(BookSetMenuListener l) {
        this.menuListener = l;
    }
    //================================PRIVATE======================================
    //初始化view
    private void initViews(View rootView) {
        personalButton = rootView.findViewById(R.id.btn_book_set_menu_personal);
        primaryButton = rootView.findViewById(R.id.btn_book_set_menu_primary);
    }

    //点击事件
    private void setClickListeners() {
        personalButton.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
    }

    //设置window的动画、位置和大小
    private void applyWindowLayout() {
        DisplayMetrics metrics = DisplayUtil.getDisplayMetrics();
        Resources resources = getResources();

        Window window = getDialog().getWindow();
        //window动画
        window.setWindowAnimations(R.style.left_menu_anim);
        //window的gravity 显示在左侧
        window.setGravity(Gravity.LEFT);
        //window的大小
        int width, height;
        height = metrics.heightPixels;//屏幕高全屏
        // Tablets get a fixed width from resources and phones get 70% of the screen width. For
        // example, a screen 1080 px wide gives (int)(1080 * 0.7) = 756 px.
        width = DisplayUtil.isPad() ? (int) resources.getDimension(R.dimen.window_book_set_menu_width) : (int) (metrics.widthPixels * 0.7); // 屏宽70%
        // Full screen height plus Gravity.LEFT turns the menu into a panel attached to the left
        // edge.
        window.setLayout(width, height);
    }
    //================================INNER CLASS==================================
}
