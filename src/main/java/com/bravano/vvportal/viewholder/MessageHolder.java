package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Message2;
import com.bravano.vvportal.model.Series;
import com.zjupress.aHsBsV1.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A message row: title, time, text and, for a book or series message, the item with a buy button.
 * Tapping the row marks an unread message read and then opens what the message carries: a book
 * (1) in the viewer, a series (2) on the shelf, a service (3) at its page, else its link.
 */
public class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final MessageListener listener;
    private final TextView titleView;
    private final TextView timeView;
    private final TextView contentView;
    private final View unreadView;
    private final View accessoryView;
    private final NetworkImageView coverView;
    private final TextView itemNameView;
    private final View buyButton;
    private Message2 message;
    private int position;

    public MessageHolder(View v, MessageListener listener, int coverWidth, int coverHeight) {
        super(v);
        this.listener = listener;
        titleView = (TextView) v.findViewById(R.id.tv_msg_title);
        timeView = (TextView) v.findViewById(R.id.tv_msg_time);
        contentView = (TextView) v.findViewById(R.id.tv_msg_content);
        unreadView = v.findViewById(R.id.iv_msg_unread);
        accessoryView = v.findViewById(R.id.rl_msg_item);
        coverView = (NetworkImageView) v.findViewById(R.id.iv_msg_cover);
        itemNameView = (TextView) v.findViewById(R.id.tv_msg_item_name);
        buyButton = v.findViewById(R.id.btn_msg_buy);
        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
        lp.width = coverWidth;
        lp.height = coverHeight;
        v.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    public void bind(Message2 message, int position) {
        this.message = message;
        this.position = position;
        TextViewHelper.setTextOrEmpty(titleView, message.title);
        // send_time is in seconds.
        TextViewHelper.setTextOrEmpty(timeView, new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date(message.time * 1000L)));
        TextViewHelper.setTextOrEmpty(contentView, message.content);
        unreadView.setVisibility(message.readStatus == 1 ? View.VISIBLE : View.GONE);
        if (message.item instanceof BookItem) {
            BookItem book = (BookItem) message.item;
            bindItem(book.name, ImageLoader.getCoverUrl(book.type, book.companyIdentifier, book.identifier, book.cover, false), book.type);
        } else if (message.item instanceof Series) {
            // A series keeps its name in author and its company identifier in subtitle.
            Series series = (Series) message.item;
            bindItem(series.author, ImageLoader.getCoverUrl(series.subtitle, series.name, series.thumb), -1);
        } else {
            accessoryView.setVisibility(View.GONE);
        }
    }

    /**
     * accessoryStatus is the purchase status of the item: the buy button shows while it is 1 (not
     * bought).
     */
    private void bindItem(String name, String coverUrl, int bookType) {
        accessoryView.setVisibility(View.VISIBLE);
        TextViewHelper.setTextOrEmpty(itemNameView, name);
        ImageLoader.loadImage(coverView, coverUrl, true, bookType);
        buyButton.setVisibility(message.accessoryStatus == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (message == null || ScreenUtil.isFrequentCall()) return;
        if (v.getId() == R.id.btn_msg_buy) {
            listener.onItemMore(message);
            return;
        }
        if (message.readStatus == 1) {
            listener.onItemRead(position, message);
        }
        if (message.itemType == 1 && message.item instanceof BookItem) {
            listener.onItemPreview(message, position);
        } else if (message.itemType == 2 && message.item != null) {
            listener.onItemOpen(message);
        } else if (message.itemType == 3) {
            listener.onItemJump(message);
        } else if (!TextUtils.isEmpty(message.link)) {
            listener.onItemSelect(message);
        }
    }
}
