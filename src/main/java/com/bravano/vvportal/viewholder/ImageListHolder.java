/*
 * Binds one book card in a grid or list of books. Each card has a cover, name, prices, an action
 * button and a type flag, plus author, intro and a divider line when the layout is not compact.
 * The layout mode, span count and total count are fixed in the constructor. bind() swaps in the
 * BookItem and resizes cover and card from DisplaySettings. Taps go through onClick to the
 * ViewerListener or to BookTaskManager, chosen by the action type from the last bind(), so bind()
 * must run before any click.
 */
package com.bravano.vvportal.viewholder;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.screen.DisplaySettings;
import com.bravano.vvportal.screen.DisplayUtil;
import com.zjupress.aHsBsV1.R;

public class ImageListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ViewerListener listener;
    private ImageView actionButton;
    private NetworkImageView cover;
    private TextView nameText;
    private TextView authorText;
    private TextView introText;
    private TextView curPriceText;
    private TextView oriPriceText;
    private View introLayout;
    private View textLayout;
    private View insideLineLayout;
    private View insideLine;
    private ImageView typeFlag;
    private BookItem book;
    /**
     * Set by each bind() from BookSetViews.setActionButton. performAction() handles only 0, 1 and
     * 2, and the cover tap maps it through getReadButtonType.
     */
    private int actionType;
    private View rootView;
    private boolean isBought;
    private boolean isOwned;
    private final boolean isCompact;
    private final boolean isWide;
    /**
     * Read once, when the holder is created.
     */
    private final boolean isTablet = DisplayUtil.isPad();
    private final boolean hideAction;
    private final Activity activity;
    private final DisplaySettings dimens;
    private final int spanCount;
    private final int totalCount;
    private int textBottomPadding;
    private int introMargin;
    private int nameMargin;

    public ImageListHolder(View view, Activity activity, boolean isWide, boolean isCompact,
                           boolean isBought, boolean hideAction, int spanCount,
                           DisplaySettings dimens, ViewerListener listener, int totalCount) {
        super(view);
        // These three values are used only when applyLayoutSize() takes its non-compact, phone,
        // version2 branch.
        this.textBottomPadding = isWide ? dimens.wideTextBottom : dimens.narrowTextBottom;
        this.introMargin = isWide ? dimens.wideIntroMargin : dimens.narrowIntroMargin;
        this.nameMargin = isWide ? dimens.wideNameMargin : dimens.narrowNameMargin;
        this.totalCount = totalCount;
        this.spanCount = spanCount;

        this.activity = activity;
        this.rootView = view;
        this.isCompact = isCompact;
        this.isWide = isWide;
        this.isBought = isBought;
        this.hideAction = hideAction;
        this.dimens = dimens;
        this.listener = listener;
        bindViews(view);
        setupListeners();
    }

    private void setupListeners() {
        // Strikes through the original price. setFlags replaces the paint's flags, so
        // anti-aliasing is set again alongside the strike.
        oriPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // With hideAction the root view is the only click target, handled by the root_img_list
        // case in onClick. Otherwise the cover and the button each get their own listener.
        if (hideAction) {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout.
            actionButton.setVisibility(View.INVISIBLE);
            rootView.setOnClickListener(this);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            cover.setOnClickListener(this);
            actionButton.setOnClickListener(this);
        }
    }

    private void bindViews(View view) {
        cover = (NetworkImageView) view.findViewById(R.id.iv_img_list);
        introLayout = view.findViewById(R.id.rl_banner_img_list_card);
        textLayout = view.findViewById(R.id.rl_banner_img_list_text);
        nameText = (TextView) view.findViewById(R.id.tv_img_list_name);
        curPriceText = (TextView) view.findViewById(R.id.tv_img_list_cur_price);
        oriPriceText = (TextView) view.findViewById(R.id.tv_img_list_ori_price);
        actionButton = (ImageView) view.findViewById(R.id.btn_img_list_action);
        typeFlag = (ImageView) view.findViewById(R.id.iv_book_type_flag);

        // Compact layouts skip these four views, so they stay null. Every use of them sits behind
        // an isCompact check.
        if (!isCompact) {
            authorText = (TextView) view.findViewById(R.id.tv_img_list_author);
            introText = (TextView) view.findViewById(R.id.tv_img_list_intro);
            insideLineLayout = view.findViewById(R.id.rl_img_inside_line);
            insideLine = view.findViewById(R.id.img_inside_line);
        }
    }

    /**
     * isLast reaches applyLayoutSize() as version2 and can make the card square. It must not be
     * null, since it is unboxed there.
     */
    public void bind(int position, BookItem b, Boolean isLast, OrderInfo order) {
        book = b;
        Resources r = MyApplication.instance.getResources();

        // Decides in applyLayoutSize() whether the cover is drawn square, with its height equal to
        // its width.
        isOwned = StateChecks.isType2To4(b.type);

        String preUrl = ImageLoader.getCoverUrl(b.type, b.companyIdentifier, b.identifier, b.cover, false);
        ImageLoader.loadImage(cover, preUrl, true, b.type);

        TextViewHelper.setTextOrEmpty(nameText, b.name);
        BookSetViews.bindPriceTexts(b, r, oriPriceText, curPriceText, !hideAction, isWide && isCompact);
        // The returned type is kept for later taps on the cover and the action button.
        actionType = BookSetViews.setActionButton(isBought, b, actionButton, hideAction);
        applyLayoutSize(isOwned, isLast, r);

        if (!isCompact) {
            TextViewHelper.setTextOrEmpty(authorText, b.author);
            TextViewHelper.setTextOrEmpty(introText, b.intro);
            bindInsideLine(position, order);
        }

        BookSetViews.setFlagIcon(typeFlag, b.type);
    }

    /**
     * With 12 and 4, positions 8 to 11 lose the line. With 10 and 4, 10 % 4 = 2, so positions 8
     * and 9 lose it. A spanCount of 0 throws ArithmeticException.
     */
    private void bindInsideLine(int position, OrderInfo order) {
        // items in the last row get no divider line
        if (totalCount % spanCount == 0) {
            if (position >= totalCount - spanCount) {
                insideLineLayout.setVisibility(View.GONE);
                return;
            }
        } else {
            // totalCount - totalCount % spanCount is the index of the first item in the incomplete
            // last row.
            if (position >= (totalCount - totalCount % spanCount)) {
                insideLineLayout.setVisibility(View.GONE);
                return;
            }
        }

        // Reached only by items outside the last row. The line layout is made visible again, since
        // an earlier bind may have hidden it.
        showInsideLine(order);
    }

    /**
     * Sizes cover and card for the four compact and wide combinations. In compact mode the card is
     * the cover plus cardPaddingX on each side and cardPaddingY above and below, so a 100 by 140
     * cover with paddings 8 and 6 gives a 116 by 152 card. version2 makes the card a cardWidth
     * square in every compact layout, and on phones in the non-compact layout. Tablets ignore it
     * in the non-compact branch.
     */
    private void applyLayoutSize(boolean isOwned, boolean version2, Resources r) {
        int coverWidth, coverHeight, cardWidth, cardHeight;

        if (isCompact) {
            if (isWide) {
                coverWidth = dimens.compactWideCoverWidth;
                coverHeight = dimens.compactWideCoverHeight;
                cardWidth = coverWidth + dimens.cardPaddingX * 2;
                cardHeight = coverHeight + dimens.cardPaddingY * 2;
            } else {
                coverWidth = dimens.compactNarrowCoverWidth;
                coverHeight = dimens.compactNarrowCoverHeight;
                cardWidth = coverWidth + dimens.cardPaddingX * 2;
                cardHeight = coverHeight + dimens.cardPaddingY * 2;
            }
        } else {
            if (isWide) {
                coverWidth = dimens.wideCoverWidth;
                coverHeight = dimens.wideCoverHeight;
                cardWidth = dimens.wideCardWidth;
                cardHeight = dimens.wideCardHeight;
            } else {
                coverWidth = dimens.coverWidth;
                coverHeight = dimens.coverHeight;
                cardWidth = dimens.cardWidth;
                cardHeight = dimens.cardHeight;
            }
        }

        // Owned books get a square cover, with height equal to coverWidth. Others keep
        // coverHeight.
        int imgListHeight = isOwned ? coverWidth : coverHeight;
        ViewGroup.LayoutParams imgListParam = cover.getLayoutParams();
        imgListParam.width = coverWidth;
        imgListParam.height = imgListHeight;
        cover.setLayoutParams(imgListParam);

        if (!isCompact) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) introLayout.getLayoutParams();

            if (!isTablet && version2) {
                param.width = cardWidth;
                param.height = cardWidth;
            } else {
                param.height = cardHeight;
                param.width = cardWidth;
            }

            introLayout.setLayoutParams(param);

            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
            if (!isTablet && version2) {
                param1.height = cardWidth;
            } else {
                param1.height = cardHeight;
            }
            textLayout.setLayoutParams(param1);

            // Only the phone square card moves the name and intro down by the chosen margins and
            // sets the text block's bottom padding.
            if (!isTablet && version2) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
                params.setMargins(params.leftMargin, nameMargin, params.rightMargin, params.bottomMargin);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) introText.getLayoutParams();
                params1.setMargins(params1.leftMargin, introMargin, params1.rightMargin, params1.bottomMargin);

                textLayout.setPadding(textLayout.getPaddingLeft(), textLayout.getPaddingTop(), textLayout.getPaddingRight(), textBottomPadding);
            }
        } else {
            // Compact cards do not check isTablet, so version2 alone picks a square card.
            int h = version2 ? cardWidth : cardHeight;

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) introLayout.getLayoutParams();
            param.width = cardWidth;
            param.height = h;
            introLayout.setLayoutParams(param);
        }
    }

    /**
     * A code of 1 shows the line inside its layout and any other code hides it. A null order shows
     * it.
     */
    private void showInsideLine(OrderInfo order) {
        insideLineLayout.setVisibility(View.VISIBLE);
        if (order != null) {
            if (order.code == 1) {
                insideLine.setVisibility(View.VISIBLE);
            } else {
                insideLine.setVisibility(View.GONE);
            }
        } else {
            insideLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A root tap sends the book to onAnswerReceived. A cover tap runs the type from
        // getReadButtonType: 0 opens the detail page, 1 calls onFinish, and any other value opens
        // the reader.
        switch (v.getId()) {
            case R.id.root_img_list:
                listener.onAnswerReceived(book);
                break;
            case R.id.iv_img_list:
                int type = BookSetViews.getReadButtonType(actionType, book.trialPage);

                if (type == 0) {
                    openBookDetail();
                } else if (type == 1) {
                    listener.onFinish();
                } else {
                    openReader();
                }
                break;
            case R.id.btn_img_list_action:
                performAction();
                break;
        }
    }

    private void performAction() {
        // Here 0 opens the reader, 1 calls onFinish and 2 opens the detail page, which differs
        // from the cover tap mapping. Any other code does nothing.
        switch (actionType) {
            case 0:
                openReader();
                break;
            case 1:
                listener.onFinish();
                break;
            case 2:
                openBookDetail();
                break;
        }
    }

    private void openBookDetail() {
        // Passes the fixed value 1 as the second argument, with the book's ids, name, type and
        // cover.
        listener.onSubmitted(
                book.id,
                1,
                book.type,
                book.name,
                book.companyIdentifier,
                book.identifier,
                book.companyId,
                book.cover);
    }

    private void openReader() {
        // Opens through the BookTaskManager singleton, with the holder's Activity and a fixed
        // false flag.
        BookTaskManager.getInstance().openViewer(activity,
                book.id, false, book.companyId, book.companyIdentifier, book.identifier, book.type);
    }
}
