/*
 * Binds the header row of a series detail list: the cover, a blurred backdrop in landscape, the
 * intro, the prices and the collect and free/pay buttons. setItem drives everything. It tags the
 * cover views with the cover URL, then loads the cover from the memory cache, else from the disk
 * cache through CoverLoadTask, else from the network through CoverLoadListener and
 * CoverErrorListener. Each stage compares the view's tag with the URL, so late results for a
 * recycled row are dropped. Blurred bitmaps come back through onBlurImageLoaded and are cached
 * under the URL plus ".blur". Button clicks go to the SeriesActionListener given to
 * setActionListener.
 */
package com.bravano.vvportal.viewholder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageRequest;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.image.BlurImageTask;
import com.bravano.vvportal.image.BlurImageTaskRunnable;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookWorkerData;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.screen.DisplayUtil;
import com.zjupress.aHsBsV1.R;

public class SeriesDetailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, BlurImageTaskRunnable {

    private View coverLayout;
    private TextView introView;
    private View headerButton;
    private TextView oriPriceView;
    private TextView curPriceView;
    private TextView addCollectView;
    private TextView freeView;
    // pad only
    private View detailLayout;

    private View coverMask;
    /**
     * Package-private so the cover loader classes in this package can read the tags and set
     * bitmaps; blurImage is null when the layout has no blur view.
     */
    ImageView coverImage, blurImage;
    private BookWorkerData item;
    /**
     * Set to 0 by bindFreeLabel and to 2 by bindPayLabel; passed unchanged to onFreeClick.
     */
    private int freePayType;
    private SeriesActionListener actionListener;

    @Override
    public void onBlurImageLoaded(int taskId, String key, Bitmap blurBitmap) {
        if (blurImage == null) {
            return;
        }
        String tag = (String) blurImage.getTag(R.id.book_set_goods_channel_cover);
        if (TextUtils.isEmpty(key) || !key.equals(tag)) {
            return;
        }
        if (blurBitmap == null) {
            blurImage.setImageResource(R.color.bg_series_def);
            return;
        }
        blurImage.setImageBitmap(blurBitmap);
        MyApplication.instance.memoryCache.put(Md5Util.md5Hex(tag + ".blur"), blurBitmap);
    }

    public SeriesDetailHolder(View itemView) {
        super(itemView);
        findViews(itemView);
        setupListeners();
        setupLayout();
    }

    /**
     * The item is stored first because every bind step below reads this.item, and onClick later
     * passes it to the listener.
     */
    public void setItem(BookWorkerData item) {
        this.item = item;
        Resources resources = MyApplication.instance.getResources();
        TextViewHelper.setTextOrEmpty(introView, this.item.intro);
        bindCoverTags();
        bindPriceAndFree(resources);
    }

    private void bindCoverTags() {
        // The URL built from subtitle, name and publisher serves as the view tag, the cache key
        // and the request URL.
        String cover = ImageLoader.getCoverUrl(item.series.subtitle, item.series.name, item.series.publisher);
        coverImage.setTag(R.id.book_set_goods_channel_cover, cover);
        coverImage.setTag(R.id.book_set_goods_obj, item);
        if (blurImage != null) {
            blurImage.setTag(R.id.book_set_goods_channel_cover, cover);
        }
        loadCover(cover);
    }

    /**
     * Makes the intro, the header button and the pad detail layout visible first, so a recycled
     * row starts from a known state. Buttons and prices appear only for a series whose type passes
     * isTerminalState and whose sell status passes isType2; every other case goes to
     * hideIntroViews.
     */
    private void bindPriceAndFree(Resources resources) {
        introView.setVisibility(View.VISIBLE);
        headerButton.setVisibility(View.VISIBLE);
        if (detailLayout != null) {
            detailLayout.setVisibility(View.VISIBLE);
        }
        if (StateChecks.isTerminalState(item.series.type)) {
            if (StateChecks.isType2(item.series.sellStatus)) {
                addCollectView.setVisibility(View.VISIBLE);
                freeView.setVisibility(View.VISIBLE);
                bindCollectButton(resources);
                // Flag 2 selects the free label (freePayType 0); any other flag selects the pay
                // label (freePayType 2).
                if (item.series.flag == 2) {
                    bindFreeLabel(resources);
                } else {
                    bindPayLabel(resources);
                }
                bindPrices(resources);
            } else {
                hideIntroViews();
            }
        } else {
            hideIntroViews();
        }
    }

    /**
     * Hides both action buttons. With an empty intro, a pad hides the whole detail layout, while a
     * phone hides the intro and the header button. With a non-empty intro, only the header button
     * is hidden, so the text stays visible.
     */
    private void hideIntroViews() {
        addCollectView.setVisibility(View.GONE);
        freeView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(item.intro)) {
            if (DisplayUtil.isPad()) {
                // findViews looks up detailLayout only when DisplayUtil.isPad() is true, so this
                // branch depends on the same check.
                detailLayout.setVisibility(View.GONE);
            } else {
                introView.setVisibility(View.GONE);
                headerButton.setVisibility(View.GONE);
            }
        } else {
            headerButton.setVisibility(View.GONE);
        }
    }

    public void setActionListener(SeriesActionListener listener) {
        this.actionListener = listener;
    }

    private void findViews(View itemView) {
        coverLayout = itemView.findViewById(R.id.rl_series_detail_series_cover);
        introView = (TextView) itemView.findViewById(R.id.series_detail_series_intro);
        headerButton = itemView.findViewById(R.id.series_detail_header_btn);
        oriPriceView = (TextView) itemView.findViewById(R.id.tv_series_ori_price);
        curPriceView = (TextView) itemView.findViewById(R.id.tv_series_cur_price);
        addCollectView = (TextView) itemView.findViewById(R.id.tv_series_add_col);
        freeView = (TextView) itemView.findViewById(R.id.tv_series_free);
        if (DisplayUtil.isPad()) {
            detailLayout = itemView.findViewById(R.id.ll_series_detail);
        }

        // The cover, mask and blur views are looked up inside coverLayout, not the whole row.
        coverImage = (ImageView) coverLayout.findViewById(R.id.iv_big_banner);
        coverMask = coverLayout.findViewById(R.id.mask_big_banner);
        blurImage = (ImageView) coverLayout.findViewById(R.id.iv_big_banner_blur);
    }

    private void setupListeners() {
        addCollectView.setOnClickListener(this);
        freeView.setOnClickListener(this);
    }

    /**
     * Stage one of the cover lookup: a memory-cache hit is shown and blurred straight away. A miss
     * goes to CoverLoadTask on the shared executor, which keeps the disk read off the main thread.
     */
    private void loadCover(String cover) {
        Bitmap cacheBitmap = MyApplication.instance.memoryCache.get(Md5Util.md5Hex(cover));
        if (cacheBitmap != null) {
            coverImage.setImageBitmap(cacheBitmap);
            applyBlur(cacheBitmap, cover);
            return;
        }

        CoverLoadTask task = new CoverLoadTask(this, cover);
        task.executeOnExecutor(MyApplication.instance.executor);
    }

    void requestCoverImage(ImageView imageView, String cover) {
        CoverLoadListener listener = new CoverLoadListener(this, cover, imageView);
        CoverErrorListener errorListener = new CoverErrorListener(this, imageView, cover);
        // A maximum width and height of 0 make Volley decode the image at full size; ARGB_8888
        // keeps full colour depth for the blur input.
        ImageRequest request = new ImageRequest(cover, listener, 0, 0, ImageView.ScaleType.CENTER_CROP,
                Bitmap.Config.ARGB_8888, errorListener);
        MyApplication.instance.requestQueue.add(request);
    }


    /**
     * Every cover stage calls this, with a bitmap or with null. In landscape, it shows the mask
     * and blur view and uses a cached blur if there is one. Otherwise it starts BlurImageTask on
     * the bitmap with task id 0 and the arguments 30 and 4, and the result arrives in
     * onBlurImageLoaded. A null bitmap with no cached blur shows the default colour instead.
     * Outside landscape, it hides the blur views and clears the cover's margins.
     */
    void applyBlur(Bitmap bitmap, String cover) {
        if (DisplayUtil.isLandscape()) {
            // Layouts that lack the mask or the blur view skip the landscape work entirely.
            if (coverMask == null || blurImage == null) {
                return;
            }
            coverMask.setVisibility(View.VISIBLE);
            blurImage.setVisibility(View.VISIBLE);
            Bitmap cache = MyApplication.instance.memoryCache.get(Md5Util.md5Hex(cover + ".blur"));
            if (cache != null) {
                blurImage.setImageBitmap(cache);
            } else {
                if (bitmap == null) {
                    blurImage.setImageResource(R.color.bg_series_def);
                    return;
                }
                BlurImageTask task = new BlurImageTask(0, cover, this);
                task.executeOnExecutor(MyApplication.instance.executor, 30, 4, bitmap);
            }
        } else {
            if (coverMask != null && blurImage != null) {
                coverMask.setVisibility(View.GONE);
                blurImage.setVisibility(View.GONE);
            }
            // The cast requires coverImage to sit directly in a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            coverImage.setLayoutParams(params);
        }
    }

    private void bindPrices(Resources resources) {
        // The original price is built from both discount and price and is drawn struck through
        // because of the paint flags set in setupLayout.
        TextViewHelper.setDiscountPriceText(resources, oriPriceView, item.series.discount, item.series.price,
                false);
        TextViewHelper.setPriceText(resources, curPriceView, item.series.price);
    }

    private void bindFreeLabel(Resources resources) {
        freeView.setBackground(resources.getDrawable(R.drawable.bg_corner_free_pay));
        TextViewHelper.setTextOrEmpty(freeView, resources.getString(R.string.sts_11027));
        if (!item.series.mBooks.isEmpty()) {
            BookSetViews.setTitleText(freeView, ((BookItem) item.series.mBooks.get(0)).type, resources);
        }
        freePayType = 0;
    }

    private void bindPayLabel(Resources resources) {
        TextViewHelper.setTextOrEmpty(freeView, resources.getString(R.string.sts_13011));
        freeView.setBackground(resources.getDrawable(R.drawable.bg_corner_price));
        freePayType = 2;
    }

    private void bindCollectButton(Resources resources) {
        // Level 1 shows the non-clickable "already collected" state; any other level shows the
        // clickable "add" state. Setting clickable both ways resets a recycled row.
        if (item.level == 1) {
            bindHasCollected(resources);
        } else {
            bindAddCollect(resources);
        }
    }

    private void bindAddCollect(Resources resources) {
        addCollectView.setClickable(true);
        TextViewHelper.setTextOrEmpty(addCollectView, resources.getString(R.string.sts_11011));
        addCollectView.setTextColor(resources.getColor(R.color.book_detail_add_bookshelf_text));
    }

    private void bindHasCollected(Resources resources) {
        addCollectView.setClickable(false);
        TextViewHelper.setTextOrEmpty(addCollectView, resources.getString(R.string.sts_11025));
        addCollectView.setTextColor(resources.getColor(R.color.book_detail_has_add_bookshelf_text));
    }

    private void setupLayout() {
        // setFlags replaces all existing paint flags with just anti-aliasing and strike-through.
        oriPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        // The cover height comes from the banner height and the horizontal global margin. It is
        // computed once, at construction, not on each bind.
        float coverHeight = BookSetViews.getBannerHeight(false,
                MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.global_margin_h));
        ViewGroup.LayoutParams params = coverLayout.getLayoutParams();
        params.height = (int) coverHeight;
        coverLayout.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // Clicks that ScreenUtil.isFrequentCall reports as too frequent are dropped before they
        // reach the listener.
        if (ScreenUtil.isFrequentCall()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_series_free:
                // Passes the item and the pay type from the most recent setItem.
                actionListener.onFreeClick(view, item, freePayType);
                break;
            case R.id.tv_series_add_col:
                actionListener.onCollectClick(view);
                break;
        }
    }
}
