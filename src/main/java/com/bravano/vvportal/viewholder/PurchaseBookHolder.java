/*
 * Binds one purchased-item row: cover, type flag, name, author, validity text and a download
 * button. bind stores the record, position and expiry, then sizes and loads the cover and sets
 * each text; bindDownloadButton turns the record's status into downloadState. onClick uses the
 * expiry and downloadState left by the last bind to choose which PurchaseBookListener method to
 * call, so setListener has to run before the first tap.
 */
package com.bravano.vvportal.viewholder;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.PurchaseRecord;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.zjupress.aHsBsV1.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PurchaseBookHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final int coverWidth;
    private final int coverHeight;
    /**
     * Set on each bind and passed back in every listener call.
     */
    public int position;
    private NetworkImageView coverView;
    private ImageView typeFlagView;
    private TextView nameView;
    private TextView authorView;
    private TextView validPeriodView;
    private TextView downloadView;
    private PurchaseRecord book;
    /**
     * True once the current time in seconds reaches expirationTime; it hides the download button
     * and routes cover taps to onExpiredCoverClick.
     */
    private boolean expired;
    private PurchaseBookListener listener;
    /**
     * 1 for status 3, 2 for status 1 or 4, and 3 for any other status; onClick forwards download
     * taps only in state 3.
     */
    private int downloadState;

    public PurchaseBookHolder(View view, int coverWidth, int coverHeight) {
        super(view);

        bindViews(view);
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;

        setClickListeners();
    }

    private void bindViews(View rootView) {
        coverView = (NetworkImageView) rootView.findViewById(R.id.purchase_cover);
        typeFlagView = (ImageView) rootView.findViewById(R.id.iv_book_type_flag);
        nameView = (TextView) rootView.findViewById(R.id.tv_purchase_book_name);
        authorView = (TextView) rootView.findViewById(R.id.tv_purchase_book_author);
        validPeriodView = (TextView) rootView.findViewById(R.id.tv_purchase_valid_period);
        downloadView = (TextView) rootView.findViewById(R.id.btn_purchase_download);
    }

    /**
     * Expired rows make the button INVISIBLE, which still reserves its space, while the status
     * picks its look. Status 3 also turns clicks off; statuses 1 and 4 stay clickable, but onClick
     * ignores them.
     */
    private void bindDownloadButton(PurchaseRecord book, Resources resources) {
        if (expired) {
            this.downloadView.setVisibility(View.INVISIBLE);
        } else {
            this.downloadView.setVisibility(View.VISIBLE);
        }
        if (book.status == 3) {
            downloadState = 1;
            this.downloadView.setClickable(false);
            this.downloadView.setTextColor(resources.getColor(R.color.book_detail_book_mark_border));
            this.downloadView.setBackground(resources.getDrawable(R.drawable.bg_corner_purchase_downloaded));
            this.downloadView.setText(resources.getString(R.string.sts_18010));
        } else if (book.status == 1 || book.status == 4) {
            downloadState = 2;
            this.downloadView.setClickable(true);
            this.downloadView.setTextColor(resources.getColor(R.color.white));
            this.downloadView.setBackground(resources.getDrawable(R.drawable.bg_corner_purchase_downloading));
            this.downloadView.setText(resources.getString(R.string.sts_18008));
        } else {
            downloadState = 3;
            this.downloadView.setClickable(true);
            this.downloadView.setTextColor(resources.getColor(R.color.white));
            this.downloadView.setBackground(resources.getDrawable(R.drawable.bg_corner_purchase_download));
            this.downloadView.setText(resources.getString(R.string.sts_18004));
        }
    }

    private void setInteractive(boolean flag) {
        this.downloadView.setClickable(flag);
        this.coverView.setClickable(flag);
    }

    private void setClickListeners() {
        this.downloadView.setOnClickListener(this);
        this.coverView.setOnClickListener(this);
        setInteractive(true);
    }

    /**
     * The width is always coverWidth. Records that StateChecks.isSubscriptionState accepts get a
     * square cover with height equal to coverWidth, and others get coverHeight, so 300 by 400
     * becomes 300 by 300. The existing params object is edited in place.
     */
    private void sizeCover() {
        boolean software = StateChecks.isSubscriptionState(this.book.type, this.book.goodsType);
        ViewGroup.LayoutParams coverLp = this.coverView.getLayoutParams();
        if (software) {
            coverLp.height = this.coverWidth;
        } else {
            coverLp.height = this.coverHeight;
        }
        coverLp.width = this.coverWidth;
    }

    public void bind(PurchaseRecord book, int position) {
        this.book = book;
        this.position = position;
        // Both sides are whole seconds: a currentTimeMillis of 1,000,999 divides to 1000, so an
        // expirationTime of 1000 already counts as expired.
        expired = System.currentTimeMillis() / 1000L >= book.expirationTime;

        sizeCover();

        String coverUrl;

        // Type 1 records build the cover URL with goodsType and show a flag from the attached
        // BookItem when there is one; other types use the shorter URL form and hide the flag.
        if (book.type == 1) {
            coverUrl = ImageLoader.getCoverUrl(book.goodsType, book.companyIdentifier, book.identifier, book.cover, false);
            if (book.item != null)
                BookSetViews.setFlagIcon(this.typeFlagView, ((BookItem) book.item).viewType);
        } else {
            coverUrl = ImageLoader.getCoverUrl(book.companyIdentifier, book.identifier, book.cover);
            typeFlagView.setVisibility(View.GONE);
        }
        //设置封面,占位图,错误图则为同一颜色
        coverView.setDefaultImageResId(R.color.white);
        coverView.setErrorImageResId(R.color.white);
        ImageLoader.loadImage(coverView, coverUrl, true, book.goodsType);

        //名字
        TextViewHelper.setTextOrEmpty(nameView, book.name);

        Resources resources = MyApplication.instance.getResources();

        if (expired) {
            TextViewHelper.setTextOrEmpty(validPeriodView, resources.getString(R.string.sts_13044));
        } else {
            // The exact value 9999999999 gets no validity text at all.
            if (book.expirationTime == 9999999999L) {
                TextViewHelper.setTextOrEmpty(validPeriodView, null);
            } else {
                // The pattern comes from a string resource and is formatted with Locale.CHINA;
                // expirationTime is in seconds, so it is multiplied by 1000 for Date.
                SimpleDateFormat sim = new SimpleDateFormat(MyApplication.instance.getString(R.string.sts_19032), Locale.CHINA);
                String dateString = sim.format(new Date(book.expirationTime * 1000L));

                String validPeriod = resources.getString(R.string.sts_13042, dateString);
                TextViewHelper.setTextOrEmpty(validPeriodView, validPeriod);
            }
        }

        // A null or empty author clears the field instead of showing the prefix on its own.
        if (!TextUtils.isEmpty(book.author)) {
            String s = resources.getString(R.string.sts_11029) + book.author;
            TextViewHelper.setTextOrEmpty(authorView, s);
        } else {
            TextViewHelper.setTextOrEmpty(authorView, null);
        }
        bindDownloadButton(book, resources);
    }

    public void setListener(PurchaseBookListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps for which ScreenUtil.isFrequentCall returns true are dropped.
        if (!ScreenUtil.isFrequentCall()) {
            switch (v.getId()) {
                case R.id.purchase_cover:
                    if (expired)
                        this.listener.onExpiredCoverClick(v, this.book, this.position);
                    else
                        this.listener.onCoverClick(v, this.book, this.position);
                    break;
                case R.id.btn_purchase_download:
                    if (downloadState == 3)
                        this.listener.onDownloadClick(v, this.book, this.position);
                    break;
            }
        }
    }
}
