/*
 * Binds one news entry. It shows a title, summary, source, an up count with an up button, and a
 * cover sized by item type, with an optional expand area. bind() keeps the higher up count when
 * the same news is bound again, so a local up survives a rebind with older data. An up tap
 * notifies the listener, then marks the news as upped, adds one to the count, shows it and stores
 * it through BookShelfTasks. Content and share taps only notify the NewsActionListener.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookStatusInfo;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

public class NewsItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final NewsActionListener listener;
    private NetworkImageView cover;
    private TextView titleText;
    private TextView describeText;
    private View expandLayout;
    private View contentLayout;
    private View expandButtonLayout;
    private TextView upCountText;
    private ImageButton contentButton;
    private ImageButton shareButton;
    private TextView fromText;
    private View upButtonLayout;
    private View shareButtonLayout;
    private View bannerView;
    private View coverCard;
    private final DisplaySettings dimens;
    /**
     * The entry from the last bind(). onClick changes this same object in place, so the caller's
     * instance sees the new up state and count.
     */
    private BookStatusInfo news;

    public NewsItemHolder(View view, DisplaySettings dimens, NewsActionListener listener) {
        super(view);
        this.dimens = dimens;
        this.listener = listener;
        bindViews(view);
        setupClicks();
    }

    private void setupClicks() {
        shareButtonLayout.setOnClickListener(this);
        upButtonLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }

    private void bindViews(View view) {
        cover = (NetworkImageView) view.findViewById(R.id.iv_news_cover);
        coverCard = view.findViewById(R.id.card_news_cover);
        titleText = (TextView) view.findViewById(R.id.tv_news_title);
        describeText = (TextView) view.findViewById(R.id.tv_news_describe);
        expandLayout = view.findViewById(R.id.rl_news_expand);
        upCountText = (TextView) view.findViewById(R.id.tv_news_up);
        contentButton = (ImageButton) view.findViewById(R.id.ib_news_up);
        shareButton = (ImageButton) view.findViewById(R.id.ib_news_share);
        fromText = (TextView) view.findViewById(R.id.tv_news_from);
        upButtonLayout = view.findViewById(R.id.btn_news_up);
        shareButtonLayout = view.findViewById(R.id.btn_news_share);
        contentLayout = view.findViewById(R.id.rl_news_content);
        expandButtonLayout = view.findViewById(R.id.bl_news_expand);
        bannerView = view.findViewById(R.id.bl_banner_news);
    }

    public void bind(int position, OrderInfo channel, Series series, BookStatusInfo b, boolean last) {
        // keep the higher up count when the same news is bound again
        if (this.news != null && this.news.serviceId == b.serviceId) {
            // For example, a local up raised the count to 8 while new data still says 7. b is set
            // to 8 before it is stored.
            if (this.news.upCount > b.upCount) {
                b.upCount = this.news.upCount;
            }
        }

        this.news = b;

        // Runs after the count merge, so the button state is taken from the entry actually kept.
        BookSetViews.updateButtonState(news, contentButton, upButtonLayout);

        // Skipped when itemType 0 hides the cover.
        if (updateCoverSize()) {
            loadCover();
        }

        // extend 1 shows both the expand area and its button. The same flag picks the margins in
        // applyExpandMargins().
        if (b.extend == 1) {
            expandLayout.setVisibility(View.VISIBLE);
            expandButtonLayout.setVisibility(View.VISIBLE);
        } else {
            expandLayout.setVisibility(View.GONE);
            expandButtonLayout.setVisibility(View.GONE);
        }

        shareButtonLayout.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        BookSetViews.setShareAlignment(upCountText, true);

        TextViewHelper.setTextOrEmpty(titleText, b.title);
        TextViewHelper.setTextOrEmpty(describeText, b.summary);
        TextViewHelper.setTextOrEmpty(fromText, b.webFrom);
        BookSetViews.setViewCount(news, upCountText);

        applyExpandMargins(last, b.extend == 1);
    }

    /**
     * The bottom margin goes to whichever view ends the item. With expand on, the banner always
     * keeps bannerMarginBottom, and the expand button gets expandMarginBottom unless this is the
     * last item. With expand off, the expand button keeps its margin, and the banner drops to 0
     * only for the last item.
     */
    private void applyExpandMargins(boolean last, boolean expand) {
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        RelativeLayout.LayoutParams expandParams = (RelativeLayout.LayoutParams) expandButtonLayout.getLayoutParams();

        if (expand) {
            bannerParams.setMargins(0, 0, 0, dimens.bannerMarginBottom);

            if (last) {
                expandParams.setMargins(0, 0, 0, 0);
            } else {
                expandParams.setMargins(0, 0, 0, dimens.expandMarginBottom);
            }
        } else {
            expandParams.setMargins(0, 0, 0, dimens.expandMarginBottom);

            if (last) {
                bannerParams.setMargins(0, 0, 0, 0);
            } else {
                bannerParams.setMargins(0, 0, 0, dimens.bannerMarginBottom);
            }
        }

        // Setting the params back is what makes the views take the new margins.
        bannerView.setLayoutParams(bannerParams);
        expandButtonLayout.setLayoutParams(expandParams);
    }

    private void loadCover() {
        String coverUrl = news.imageUrl;
        int type = news.itemType == 1 ? 0 :
                news.itemType == 3 ? 4 :
                        -1;
        ImageLoader.loadImage(cover, coverUrl, true, type);
    }

    /**
     * Returns true when a cover is shown and should be loaded. itemType 0 hides the cover and
     * removes the text indent. Type 1 uses the Type1 size, type 3 a square of coverWidthType1 on
     * each side, and any other type the default size.
     */
    private boolean updateCoverSize() {
        boolean required = false;

        if (news.itemType == 0) {
            cover.setVisibility(View.GONE);
            coverCard.setVisibility(View.GONE);
            titleText.setPadding(0, 0, 0, 0);
            describeText.setPadding(0, 0, 0, 0);
        } else {
            titleText.setPadding(dimens.textIndent, 0, 0, 0);
            describeText.setPadding(dimens.textIndent, 0, 0, 0);
            cover.setVisibility(View.VISIBLE);
            coverCard.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = cover.getLayoutParams();
            int height;
            int width;
            if (news.itemType == 1) {
                height = dimens.coverHeightType1;
                width = dimens.coverWidthType1;
                cover.setLayoutParams(params);
            } else if (news.itemType == 3) {
                height = dimens.coverWidthType1;
                width = dimens.coverWidthType1;
                cover.setLayoutParams(params);
            } else {
                height = dimens.coverHeightDefault;
                width = dimens.coverWidthDefault;
            }

            // The size is written here for every shown type, and the setLayoutParams call below
            // applies it.
            params.height = height;
            params.width = width;
            cover.setLayoutParams(params);
            required = true;
        }

        return required;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_news_content:
                listener.onNewsOpen(news);
                break;
            case R.id.btn_news_up:
                listener.onNewsUp(news);
                // The listener runs first. Then the news is marked upped, the button state and
                // count update at once, and the count is stored by serviceId and serviceType.
                news.isUpped = true;
                BookSetViews.updateButtonState(news, contentButton, upButtonLayout);
                news.upCount++;
                BookSetViews.setViewCount(news, upCountText);
                // Receives the count after the increment, so a count of 7 becomes 8 and 8 is
                // stored.
                BookShelfTasks.insertShelfAsync(news.serviceId, news.serviceType, news.upCount);
                break;
            case R.id.btn_news_share:
                listener.onNewsShare(news);
                break;
        }
    }
}
