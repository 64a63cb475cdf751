/*
 * Shows a bookshelf series in a dialog with a paged view and a circle page indicator. The series
 * id and pay flag arrive as fragment arguments. onCreate reads them and registers an
 * ItemUpdateReceiver for series data, item updates and close requests. onCreateView builds the
 * views and broadcasts a local request carrying both values, and handleBroadcast repeats that
 * request when the shown series or one of its books changes. On tablets the window uses fixed
 * dimension resources; on phones it spans the screen width and sits at the bottom.
 */
package com.bravano.vvportal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.pager.PackagePageAdapter;
import com.bravano.vvportal.screen.DisplayUtil;
import com.viewpagerindicator.CirclePageIndicator;
import com.zjupress.aHsBsV1.R;

public class BookshelfSeriesDialog extends BaseDialogFragment {

    /**
     * Defaults to -1 when there are no arguments, which makes onCreate close the dialog.
     */
    private int seriesId;
    /**
     * Sent with every data request; defaults to 1 when there are no arguments.
     */
    private int payFlag;

    /**
     * Read here only by handleBroadcast, where null means a book update never triggers a reload.
     */
    Series bookshelf;

    TextView nameText;

    PackagePageAdapter pagerAdapter;

    private ItemUpdateReceiver seriesReceiver;

    HostActivity activity;

    public BookshelfSeriesDialog() {
    }

    /**
     * Both values go into the arguments bundle so they are restored with the fragment; onCreate
     * reads them back under the same keys.
     */
    public static BookshelfSeriesDialog newInstance(int id, int flag) {
        BookshelfSeriesDialog dialogFragment = new BookshelfSeriesDialog();

        Bundle args = new Bundle();
        args.putInt("data", id);
        args.putInt("payFlag", flag);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    private void requestSeriesData() {
        // Goes through LocalBroadcastManager, so delivery is asynchronous and stays within the
        // app's process.
        Intent intent = new Intent("bs_series_get_data");
        intent.putExtra("key_bookshelf_series_id", seriesId);
        intent.putExtra("key_bookshelf_pay_status", payFlag);
        android.support.v4.content.LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
    }

    void handleBroadcast(Intent intent) {
        // A missing key reads as -1 and matches neither branch, so such an intent is ignored.
        int key = intent.getIntExtra("bundle_key_item_key", -1);
        int id = intent.getIntExtra("bundle_key_item_id", -1);

        // key 2: a series was updated, key 1: a book was updated
        if (key == 2 && id == seriesId) {
            requestSeriesData();
        } else if (key == 1) {
            // Wrapping both sides in commas matches whole ids only: with bookIdStr "3,12,45" the
            // text becomes ",3,12,45,", so id 12 matches ",12," but id 1 does not match ",1,".
            if (bookshelf != null && ("," + bookshelf.bookIdStr + ",").contains("," + id + ","))
                requestSeriesData();
        }
    }

    private void bindViews(View contentView) {
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.pager_series_dialog);

        CirclePageIndicator indicator = (CirclePageIndicator) contentView.findViewById(R.id.series_dialog_pager_indicator);

        // The adapter starts with null data, and it is set on the pager before the indicator is
        // attached, because the indicator reads the pager's adapter.
        pagerAdapter = new PackagePageAdapter(getChildFragmentManager(), null);
        viewPager.setAdapter(pagerAdapter);

        indicator.setViewPager(viewPager);

        nameText = (TextView) contentView.findViewById(R.id.series_dialog_name);
    }

    private void updateWindowSize() {
        Resources resources = getResources();
        Window window = getDialog().getWindow();

        float height;
        float width;

        // Tablet sizes come from dimension resources in pixels.
        if (DisplayUtil.isPad()) {
            height = resources.getDimension(R.dimen.series_dialog_height);
            width = resources.getDimension(R.dimen.series_dialog_width);

            if (DisplayUtil.isLandscape()) {
                // screen shorter than the dialog: fall back to a fixed height
                if (DisplayUtil.getDisplayMetrics().heightPixels < height) height = 1000f;
            }
        } else {
            Rect visibleRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
            // The top of the visible display frame is taken as the status bar height.
            int statusBarHeight = visibleRect.top;

            float headHeight = resources.getDimension(R.dimen.bs_head_height);
            float nameHeight = resources.getDimension(R.dimen.bs_series_dialog_name_height);
            float nameMargin = resources.getDimension(R.dimen.bs_series_dialog_name_margin);

            width = DisplayUtil.getScreenWidth();
            // Example: screen 1920, header 144, status bar 72, name 60 and margin 24 give 1920 -
            // 144 - 72 + 60 + 24 = 1788 pixels.
            height = DisplayUtil.getScreenHeight() - headHeight - statusBarHeight + nameHeight + nameMargin;
            window.setGravity(Gravity.BOTTOM);
        }

        // The int casts drop any fraction of a pixel.
        window.setLayout((int) width, (int) height);
    }

    private void registerReceiver() {
        seriesReceiver = new ItemUpdateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bs_series_return_data");
        intentFilter.addAction("update_not_exist_item_success");
        intentFilter.addAction("update_item_success");
        // Sent by the series' book list when a book is to be bought or is for members only.
        intentFilter.addAction("close_series_dialog");
        BroadcastHelper.registerReceiver(seriesReceiver, intentFilter);
    }

// 生命周期

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a HostActivity, otherwise this cast throws ClassCastException; it is
        // used for toasts and the window frame.
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        seriesId = -1;
        payFlag = 1;
        if (bundle != null) {
            seriesId = bundle.getInt("data");
            payFlag = bundle.getInt("payFlag");
        }

        // Without a valid id the dialog closes with a toast, and no receiver is registered.
        if (seriesId == -1) {
            this.dismissAllowingStateLoss();
            activity.showToast(R.string.sts_13010);
        } else {
            // Registered before onCreateView sends the first request, so the reply can be
            // received.
            registerReceiver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside close the dialog; the transparent background leaves the layout to draw
        // the shape, and a dim of 0.8 darkens what lies behind.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.8f);

        View contentView = inflater.inflate(R.layout.dialog_bookshelf_series, parent, false);
        bindViews(contentView);

        // Sent after bindViews, so the adapter and name view already exist.
        requestSeriesData();

        contentView.setOnTouchListener(new NoopTouchListener(this));

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied after super.onStart has shown the dialog window, and again on every start.
        updateWindowSize();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreate created.
        BroadcastHelper.unregisterReceiver(seriesReceiver);
        super.onDestroy();
    }
}
