/*
 * View holder for one grid row, drawing a left and right page thumbnail with its page number and
 * bookmark marker. bindPages hides any slot outside 1..pageCount and shows a shared placeholder in
 * the others. It then either uses a bitmap from the memory cache or queues a ThumbnailLoadTask on
 * the fragment's executor. Each image view is tagged with its cache key, and both the load
 * callback and the updater on the handler compare that tag, so a result that arrives after the
 * view was rebound to another page is dropped. Taps on a visible page go to the page listener.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.viewer.pdf.config.AnimationConfig;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;
import com.zjupress.aHsBsV1.R;

class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ThumbnailLoadCallback {

    final ThumbnailFragment fragment;
    private final int thumbWidth;
    private final int thumbHeight;
    private PageMenuListener pageListener;
    private ImageView leftImage;
    private ImageView rightImage;
    private View leftBookmark;
    private View rightBookmark;
    private TextView leftText;
    private TextView rightText;
    private int leftPage;
    private int rightPage;
    private int pageCount;

    public ThumbnailViewHolder(ThumbnailFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        bindViews(itemView);
        Resources res = MyApplication.instance.getResources();
        // Decode size for every thumbnail, converted from the dimension resources to whole pixels
        // by truncation.
        thumbWidth = (int) (res.getDimension(R.dimen.viewer_thumbnail_width));
        thumbHeight = (int) (res.getDimension(R.dimen.viewer_thumbnail_height));
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
    }

    private void bindViews(View view) {
        leftImage = (ImageView) view.findViewById(R.id.iv_viewer_thumbnail_left);
        rightImage = (ImageView) view.findViewById(R.id.iv_viewer_thumbnail_right);
        leftBookmark = view.findViewById(R.id.iv_viewer_thumbnail_bookmark_left);
        rightBookmark = view.findViewById(R.id.iv_viewer_thumbnail_bookmark_right);
        leftText = (TextView) view.findViewById(R.id.tv_viewer_thumbnail_left);
        rightText = (TextView) view.findViewById(R.id.tv_viewer_thumbnail_right);
    }

    private void showDefaultImage(ImageView image) {
        // The placeholder is decoded once and then shared through the memory cache under a fixed
        // key; if loading it fails, the view gets a null image.
        Bitmap bitmap = MyApplication.instance.memoryCache.get("default_thumbnail_image_key");
        if (bitmap == null) {
            bitmap = ImageCacheUtil.loadBlankThumbnail();
            if (bitmap != null) MyApplication.instance.memoryCache.put("default_thumbnail_image_key", bitmap);
        }
        image.setImageBitmap(bitmap);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private void loadThumbnail(ImageView image, int page) {
        String cacheKey = AnimationConfig.getThumbnailKey(fragment.bookInfo.bookId, page);
        // The tag is set before the cache lookup, so any earlier load still running for this view
        // sees a different key and is ignored.
        image.setTag(cacheKey);
        Bitmap bitmap = MyApplication.instance.memoryCache.get(cacheKey);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            // The path template is filled with the page number by String.format, so it must
            // contain one integer conversion.
            String fileName = String.format(fragment.bookInfo.bookPathTemplate, page);
            ThumbnailLoadTask loadTask = new ThumbnailLoadTask(this, fileName, page, image, thumbWidth,
                    thumbHeight, "IMAGE_ENCRYPT_KEY_PLACEHOLDER", cacheKey);
            // Each uncached bind queues a new task, even if one for the same page is already
            // running.
            fragment.executor.execute(loadTask);
        }
    }

    public void bindPages(int pageCount, int leftPage, int rightPage, boolean leftBookmarked,
                          boolean rightBookmarked) {
        this.leftPage = leftPage;
        this.rightPage = rightPage;
        this.pageCount = pageCount;
        // Reset first because recycled holders keep the markers of the row they showed before.
        leftBookmark.setVisibility(View.INVISIBLE);
        rightBookmark.setVisibility(View.INVISIBLE);
        // Page 0 is the blank slot in front of page 1; its image is cleared rather than given the
        // placeholder.
        if (leftPage < 1) {
            leftText.setVisibility(View.GONE);
            leftImage.setImageBitmap(null);
        } else {
            if (leftBookmarked) leftBookmark.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(String.valueOf(leftPage));
            // The placeholder goes in first so the slot never keeps the previous row's picture
            // while the real one loads.
            showDefaultImage(leftImage);
            loadThumbnail(leftImage, leftPage);
        }

        // On an odd final row the right page is one past the last page and is left empty.
        if (rightPage > pageCount) {
            rightText.setVisibility(View.GONE);
            rightImage.setImageBitmap(null);
        } else {
            if (rightBookmarked) rightBookmark.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(String.valueOf(rightPage));
            showDefaultImage(rightImage);
            loadThumbnail(rightImage, rightPage);
        }
    }

    public void setPageListener(PageMenuListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onThumbnailLoaded(String key, Bitmap bitmap, ImageView view) {
        // Skip results for views that were recycled to another page meanwhile
        String tagKey = (String) view.getTag();
        // This runs on an executor thread. The bitmap is applied through the fragment's handler,
        // which was created in onCreate, and the updater compares the tag again there.
        if (bitmap != null && !TextUtils.isEmpty(tagKey) && key.equals(tagKey)) {
            fragment.handler.post(new ThumbnailImageUpdater(this, view, bitmap, key));
        }
    }

    @Override
    public void onClick(View v) {
        // This default is used only if the id matches neither image, and it is still checked
        // against pageCount.
        int targetPage = 1;
        switch (v.getId()) {
            case R.id.iv_viewer_thumbnail_left:
                targetPage = leftPage;
                break;
            case R.id.iv_viewer_thumbnail_right:
                targetPage = rightPage;
                break;
        }
        // Rejects the blank page 0 and any page past the end, so taps on empty slots do nothing.
        if (targetPage <= pageCount && targetPage != 0 && pageListener != null) {
            pageListener.onThumbnailSelected(targetPage);
        }
    }
}
