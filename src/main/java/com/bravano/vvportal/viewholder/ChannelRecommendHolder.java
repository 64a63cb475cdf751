/*
 * Shows a recommendation block of up to three series cards: one large left card and two stacked
 * right cards. Each card shows the first book's cover and type flag and the series' author and
 * bookIds texts. bindChannel walks at most the first three sub-items and fills a card only when
 * its series has books and is not type 11 or 14. Other cards are made INVISIBLE so the layout
 * keeps its shape, and with no sub-items the whole row is GONE. Each filled card keeps its series
 * as a view tag, which onClick reads back for the viewer listener.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

/**
 * 频道栏目 推荐栏目Holder
 * <p>
 * 严格的布局要求 此Holder用于频道推荐
 */
public class ChannelRecommendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    // 频道
    private OrderInfo channel;
    // ItemView
    private final View rootView;
    // Title bar
    private ChannelTitleBar ctb;
    // 卡片
    View recRoot;
    /**
     * Package-visible, like recRoot, so that RecommendLayoutListener can read its height.
     */
    View leftCard;
    /**
     * Top card on the right; it shares the click handler with the other two cards.
     */
    private View btnTop;
    private View btnBottom;
    // 名称和简介
    private TextView tvLeftName;
    private TextView tvRecTopName;
    private TextView tvRecBotName;

    private TextView tvRecBotIntro;
    private TextView tvRecTopIntro;
    private TextView tvRecLeftIntro;
    // 封面
    private NetworkImageView leftCover;
    private NetworkImageView recUpCover;
    private NetworkImageView recDownCover;
    // 类型标志
    private ImageView leftFlag;
    private ImageView ivRecTopFlag;
    private ImageView ivRecBotFlag;

    /**
     * Supplies the left and right cover dimensions used in sizeCover.
     */
    private final DisplaySettings config;
    // 简洁模式
    private final boolean isClear;
    // 点击监听
    private final ViewerListener listener;
    /**
     * 构造
     *
     * @param rootView itemView
     * @param isClear  是否是简洁模式
     * @param config   全局设置
     * @param listener 点击监听
     */
    public ChannelRecommendHolder(final View rootView, final boolean isClear, final DisplaySettings config,
                                  final ViewerListener listener) {
        super(rootView);
        this.rootView = rootView;
        this.config = config;
        this.listener = listener;
        this.isClear = isClear;
        // init
        initView(rootView);
        // listener
        initListener();
    }

    /**
     * 绑定元素
     *
     * @param rootView itemView
     */
    private void initView(final View rootView) {

        // title
        ctb = (ChannelTitleBar) rootView.findViewById(R.id.ctb_banner_recommend);

        // 整个Root
        recRoot = rootView.findViewById(R.id.rl_channel_rec);
        // 左边卡片
        leftCard = rootView.findViewById(R.id.rl_channel_rec_lef);
        // 右上卡片
        btnTop = rootView.findViewById(R.id.btn_rec_top);
        // 右下卡片
        btnBottom = rootView.findViewById(R.id.btn_rec_bot);

        //  -------------- Name -------------------------------
        tvLeftName = (TextView) rootView.findViewById(R.id.tv_rec_left_name);
        tvRecLeftIntro = (TextView) rootView.findViewById(R.id.tv_rec_left_intro);

        tvRecTopName = (TextView) rootView.findViewById(R.id.tv_rec_right_top_name);
        tvRecTopIntro = (TextView) rootView.findViewById(R.id.tv_rec_right_top_intro);

        tvRecBotName = (TextView) rootView.findViewById(R.id.tv_rec_right_bot_name);
        tvRecBotIntro = (TextView) rootView.findViewById(R.id.tv_rec_right_bot_intro);

        //  -------------- Cover -------------------------------
        recUpCover = (NetworkImageView) rootView.findViewById(R.id.iv_rec_right_top);
        recDownCover = (NetworkImageView) rootView.findViewById(R.id.iv_rec_right_bot);
        leftCover = (NetworkImageView) rootView.findViewById(R.id.iv_rec_left);

        //  -------------- Flag -------------------------------
        leftFlag = (ImageView) rootView.findViewById(R.id.iv_rec_book_type_flag_left);
        ivRecTopFlag = (ImageView) rootView.findViewById(R.id.iv_rec_book_type_flag_top);
        ivRecBotFlag = (ImageView) rootView.findViewById(R.id.iv_rec_book_type_flag_bot);

    }

    /**
     * 设置Item数据
     *
     * @param vos         数据
     * @param recIntro    简介
     * @param cover       封面
     * @param fLag        类型图标
     * @param recCardView 卡片
     */
    private void itemText(final TextView recName, final TextView recIntro, final Series vos, final BookItem bl, final NetworkImageView cover,
                          final ImageView fLag,
                          final View recCardView) {

        // The name label shows the series' author field.
        TextViewHelper.setTextOrEmpty(recName, vos.author);

        // The intro label shows the series' bookIds field.
        TextViewHelper.setTextOrEmpty(recIntro, vos.bookIds);

        // 图像
        String coverPath;
        // The cover, flag and size come from the series' first book, while the texts and tag come
        // from the series itself.
        coverPath = ImageLoader.getCoverUrl(bl.type, bl.companyIdentifier, bl.identifier, bl.cover, false);
        ImageLoader.loadImage(cover, coverPath, true, bl.type);

        // 点击事件
        recCardView.setTag(R.id.channel_rec_goods, vos);
        // 设置Flag
        BookSetViews.setFlagIcon(fLag, bl.type);

        // The left card is recognised by identity with leftCard, and that choice selects the left
        // cover dimensions.
        sizeCover(bl, cover, recCardView == leftCard);

    }

    /**
     * 根据书籍类型回调封面尺寸
     *
     * @param item 书籍数据
     * @paran cover 封面
     * @paran isLeft 是否是左边卡片
     */
    private void sizeCover(final BookItem item, final ImageView cover, final boolean isLeft) {
        // Width is the left or right cover width. Height equals that width (square) only for a
        // type 2–4 book on a right card; otherwise it is the configured height. For example, with
        // a right width of 80 and height of 110, a type 3 book gets 80×80 and a type 1 book gets
        // 80×110. The left card keeps its configured height for every type.
        int width, height;

        boolean isCover = StateChecks.isType2To4(item.type);

        if (isLeft) {
            width = config.recLeftCoverWidth;
            height = config.recLeftCoverHeight;
        } else {
            width = config.recRightCoverWidth;
            height = config.recRightCoverHeight;
        }

        // 是封面并且是右边卡片是正方形高度
        final int h = isCover && !isLeft ? width : height;

        ViewGroup.LayoutParams cp = cover.getLayoutParams();
        cp.width = width;
        cp.height = h;
        cover.setLayoutParams(cp);

    }

    /**
     * 绑定卡片数据
     * @param vos 卡片数据
     * @param position 当前位置
     */
    private void bindCover(final Series vos,final BookItem item, final int position) {
        // Positions above 2 do nothing; bindChannel caps its loop at three sub-items.
        if (position == 0) {
            // 第一本书
            itemText(tvLeftName, tvRecLeftIntro, vos,item,  leftCover, leftFlag, leftCard);
        } else if (position == 1) {
            // 第二本书
            itemText(tvRecTopName, tvRecTopIntro, vos,item,  recUpCover, ivRecTopFlag, btnTop);
        } else if (position == 2) {
            // 第三本书
            itemText(tvRecBotName, tvRecBotIntro, vos,item,  recDownCover, ivRecBotFlag, btnBottom);
        }
    }

    /**
     * 设置监听
     */
    private void initListener() {

        // 点击事件
        leftCard.setOnClickListener(this);
        // All three cards share this onClick, which tells them apart only by the series stored in
        // their tag.
        btnTop.setOnClickListener(this);
        btnBottom.setOnClickListener(this);

        // layout 监听
        leftCard.getViewTreeObserver().addOnGlobalLayoutListener(new RecommendLayoutListener(this));

    }

    /**
     * 绑定书籍数据和标题
     *
     * @param position      位置
     * @param titleItemInfo 标题栏数据
     */
    public void bindChannel(final int position, final OrderInfo titleItemInfo) {

        // Stored so that onClick can report the channel together with the tapped series.
        channel = titleItemInfo;

        int size = titleItemInfo.subItems.size();

        if (size > 0) {

            // A recycled holder may have been set to GONE by an earlier empty channel, so
            // visibility is restored here.
            rootView.setVisibility(View.VISIBLE);

            // 绑定位置
            // 卡片最多有3个位置
            final int n = size > 3 ? 3 : size;
            // 遍历有效数据项进行判断
            for (int i = 0; i < n; i++) {
                // 取出一个分类
                Series vos = (Series) titleItemInfo.subItems.get(i);

                // 如果是其他类型
                boolean isOther = StateChecks.isType11(vos.type) || StateChecks.isType14(vos.type);

                // 没有书籍时隐藏
                boolean isNoBook = vos.mBooks.isEmpty();

                // 是否隐藏
                boolean isHide = isOther || isNoBook;

                // Hidden cards are not rebound. They keep the text, image and tag of any earlier
                // bind and are only made invisible.
                if (!isHide) {
                    // 绑定卡片
                    BookItem item = (BookItem) vos.mBooks.get(0);
                    bindCover(vos,item,  i);
                }
                // Each of the first three indexes sets its own card to visible or invisible, so a
                // card hidden on an earlier bind comes back when its series qualifies.
                if (i == 0) {
                    if (isHide) leftCard.setVisibility(View.INVISIBLE);
                    else leftCard.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    if (isHide) btnTop.setVisibility(View.INVISIBLE);
                    else btnTop.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    if (isHide) btnBottom.setVisibility(View.INVISIBLE);
                    else btnBottom.setVisibility(View.VISIBLE);
                }
            }
            // 超出数量的卡片隐藏
            if (n < 2) btnTop.setVisibility(View.INVISIBLE);
            // With one sub-item, n is 1, the loop only touches the left card, and both right cards
            // are hidden here. With two, only the bottom card is hidden.
            if (n < 3) btnBottom.setVisibility(View.INVISIBLE);

        } else {
            // GONE removes the row's space entirely, whereas hidden cards stay INVISIBLE and keep
            // theirs.
            rootView.setVisibility(View.GONE);
        }
        // title
        BookSetViews.setChannelTitleVisible(titleItemInfo.level, titleItemInfo.title, titleItemInfo.key, ctb, false);
        // The title bar and top spacing are applied even when the row is hidden.
        BookSetViews.setTopMargin(rootView,titleItemInfo);
    }

    /**
     * 点击
     */
    @Override
    public void onClick(final View v) {
        // 取出绑定的专辑
        Series vos = (Series) v.getTag(R.id.channel_rec_goods);
        // 回调监听

        if (vos != null) {
            // Sends the bound channel and the tapped card's series. A card that was never filled
            // has no tag and is ignored.
            listener.onPlayStop(channel, vos);
        }
    }

}
