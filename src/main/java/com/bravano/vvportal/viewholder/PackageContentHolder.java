package com.bravano.vvportal.viewholder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.BookSetViews;
import com.zjupress.aHsBsV1.R;

/**
 * 图书包内容的内容holder
 */
public class PackageContentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    // 封面
    private NetworkImageView ivCover;
    // 书籍名称
    private TextView tvName;
    // 背景
    private View rlCover;
    // 上下文
    private Activity context;
    // ItemView
    private View view;
    // 数据
    private BookItem item;
    // status
    private int status;
    // 专辑
    private final Series series;
    // 监听
    private ViewerListener listener;
    // 底部间隙
    private final int bottomMargin;
    // 列数
    private int colCount;
    // item宽高
    private final float width;
    private final float height;

    /**
     * 构造 Item说明
     *
     * @param itemView     itemView
     * @param context      上下文
     * @param colCount     列数
     * @param margin       间隙
     * @param bottomMargin 底部间隙
     * @param itemHeight   Item高度
     * @param itemWidth    Item宽度
     * @param series       专辑
     * @param listener     监听
     */
    public PackageContentHolder(final View itemView, final Activity context, int colCount, float margin, float bottomMargin, float itemHeight, float itemWidth, final Series series, ViewerListener listener) {
        super(itemView);
        this.context = context;
        this.colCount = colCount;
        // The margin is truncated to int, e.g. 12.7 becomes 12.
        this.bottomMargin = (int) bottomMargin;
        this.width = itemWidth;
        this.height = itemHeight;
        // The series is fixed for the holder, so every purchase from this holder uses the same
        // series data.
        this.series = series;
        this.listener = listener;

        // bind
        bindView(itemView);
        // 设置
        setupView();
    }


    /**
     * 给Item添加样式
     *
     * @param index i
     */
    private void itemStyle(int index) {
        // rv参数
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // 卡片参数
        RelativeLayout.LayoutParams cardLp = (RelativeLayout.LayoutParams) rlCover.getLayoutParams();
        // 当前位置所在列
        int r = (index + 1) % colCount;
        // For example, with colCount 3, index 0 gives 1 (left), index 1 gives 2 (centre) and index
        // 2 gives 0 (right). With colCount 1, r is always 0. Any remainder above 2 (colCount 4 or
        // more) leaves the margins and rules from an earlier bind. colCount 0 throws
        // ArithmeticException.
        if (r == 0) {
            // 列数整除,取模0 , 右对齐
            layoutRight(lp, cardLp);
        } else if (r == 1) {
            // 列数整除加1,取模1, 左对齐
            layoutLeft(lp, cardLp);
        } else if (r == 2) {
            // 列数整除加2,取模2, 居中
            layoutCenter(lp, cardLp);
        }
        // 参数
        view.setLayoutParams(lp);
    }

    /**
     * 内容居中
     *
     * @param lp     Rv参数
     * @param cardLp 卡片参数
     */
    private void layoutCenter(RecyclerView.LayoutParams lp, RelativeLayout.LayoutParams cardLp) {
        // 底部间隙
        lp.setMargins(0,0, 0, bottomMargin);
        // 居中
        cardLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 清除右对齐
        cardLp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 清除左对齐
        cardLp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
    }

    /***
     * 绑定元素
     *
     * @param view 父View
     */
    private void bindView(View view) {
        // The item view is kept because itemStyle reads and sets its layout params.
        this.view = view;
        ivCover = (NetworkImageView) view.findViewById(R.id.iv_package_content);
        rlCover = view.findViewById(R.id.card_package_content);
        tvName = (TextView) view.findViewById(R.id.tv_book_package_content);
    }

    /**
     * 内容居左
     *
     * @param lp     Rv参数
     * @param cardLp 卡片参数
     */
    private void layoutLeft(RecyclerView.LayoutParams lp, RelativeLayout.LayoutParams cardLp) {
        // 底部间隙
        lp.setMargins(0,0, 0, bottomMargin);
        // 清除居中
        cardLp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        // 清除右对齐
        cardLp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 左对齐
        cardLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    }

    /**
     * 内容居右
     *
     * @param lp     Rv参数
     * @param cardLp 卡片参数
     */
    private void layoutRight(RecyclerView.LayoutParams lp, RelativeLayout.LayoutParams cardLp) {
        // 底部间隙
        lp.setMargins(0,0, 0, bottomMargin);
        // 清除居中
        cardLp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        // 清除左对齐
        cardLp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // 右对齐
        cardLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * 设置View
     */
    private void setupView() {
        // 封面参数
        ViewGroup.LayoutParams mllp = ivCover.getLayoutParams();
        // 尺寸
        mllp.height = (int) height;
        // The float sizes are truncated to whole pixels.
        mllp.width = (int) width;
        ivCover.setLayoutParams(mllp);
        // cover 点击
        ivCover.setOnClickListener(this);
    }

    /**
     * 绑定数据
     *
     * @param item 数据
     */
    public void bindItem(int position, BookItem item) {
        this.item = item;

        // Alignment depends only on position, so it is reapplied on every bind of a recycled
        // holder.
        itemStyle(position);
        // 获取状态
        status = BookSetViews.getBookActionType(item.chargeType, item.flag);
        // 书籍封面
        String imagePath = ImageLoader.getCoverUrl(item.type,item.companyIdentifier, item.identifier, item.cover, false);
        ImageLoader.loadImage(ivCover, imagePath, true, item.type);
        // 名称
        TextViewHelper.setTextOrEmpty(tvName, item.name);
    }

    /**
     * 封面书籍点击事件
     *
     * @param v Cover Item
     */
    @Override
    public void onClick(View v) {
        // 获取阅读按钮Type
        int type = BookSetViews.getReadButtonType(status, item.trialPage);
        // status comes from bindItem. Type 0 buys the series, type 1 calls onFinish, and any other
        // value opens the book.
        if (type == 0) {
            // 采购
            listener.onSubmitted(series.id, 2, -1, series.author, series.subtitle, series.name, series.code, series.thumb);
        } else if (type == 1) {
            // 已购买
            listener.onFinish();
        } else {
            // 阅读
            BookTaskManager.getInstance().openViewer(context, item.id, false, item.companyId, item.companyIdentifier, item.identifier, item.type);
        }
    }
}
