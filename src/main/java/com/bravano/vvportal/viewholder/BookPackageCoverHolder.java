/*
 * Shows a book package as one cover image plus an action button inside a recycler row. The cover
 * size is fixed at construction from the caller's float dimensions. bind() takes the first Series
 * and first rank of an OrderInfo, loads the cover, and asks BookSetViews for the action type,
 * which also updates the button. Tapping the cover always calls
 * BookPackageListener.onPackageSelected. Tapping the button is routed by that action type, either
 * to the same selection callback or to ViewerListener.onSubmitted with the package's details.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.BookSetViews;
import com.zjupress.aHsBsV1.R;

public class BookPackageCoverHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private BookPackageListener listener;
    private NetworkImageView coverImage;
    private ImageView actionButton;

    private final ViewerListener callback;

    private Series currentPackage;
    /**
     * Starts at 2 and is replaced only when bind finds books. Value 0 makes the button select the
     * package, 2 submits it, and any other value leaves the button tap without effect.
     */
    private int actionType;

    //封面宽度
    private float coverWidth;
    //封面高度
    private float coverHeight;

    public BookPackageCoverHolder(View itemView, ViewerListener callback,
                                  float coverHeight, float coverWidth,
                                  BookPackageListener listener) {
        super(itemView);
        this.callback = callback;
        this.listener = listener;
        this.coverHeight = coverHeight;
        this.coverWidth = coverWidth;
        actionType = 2;

        bindViews(itemView);
        setup();
    }

    private void notifySelected() {
        listener.onPackageSelected();
    }

    private void bindViews(View view) {
        coverImage = (NetworkImageView) view.findViewById(R.id.iv_book_package_cover);
        actionButton = (ImageView) view.findViewById(R.id.btn_book_package_action);
    }

    /**
     * Both views report clicks to this holder, and onClick tells them apart by view id.
     */
    private void setup() {
        actionButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);

        ViewGroup.LayoutParams p = coverImage.getLayoutParams();
        // The float sizes are cast to int, which truncates toward zero: a height of 180.7 becomes
        // 180.
        p.height = (int) coverHeight;
        p.width = (int) coverWidth;
        coverImage.setLayoutParams(p);
    }

    public void bind(OrderInfo orderInfo) {
        if (!orderInfo.subItems.isEmpty()) {
            currentPackage = (Series) orderInfo.subItems.get(0);

            // Read whenever there is a sub item, so ranks must hold at least one entry in that
            // case or get(0) throws.
            String rank = (String) orderInfo.ranks.get(0);

            // A package without books leaves the cover image and actionType as the previous bind
            // set them.
            if (!currentPackage.mBooks.isEmpty()) {
                String thumbUrl = ImageLoader.getCoverUrl(currentPackage.subtitle, currentPackage.name, rank);
                ImageLoader.loadImage(coverImage, thumbUrl, false, -1);

                // The returned value decides what a later button tap does in handleActionClick.
                actionType = BookSetViews.updateFreeFlag(currentPackage, actionButton);
            }
        }
    }

    private void handleActionClick() {
        switch (actionType) {
            case 0:
                notifySelected();
                break;
            case 2:
                callback.onSubmitted(currentPackage.id, 2, -1,
                        currentPackage.author, currentPackage.subtitle,
                        currentPackage.name, currentPackage.code, currentPackage.thumb);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A cover tap ignores actionType; only the button depends on it.
        switch (v.getId()) {
            case R.id.iv_book_package_cover:
                notifySelected();
                break;
            case R.id.btn_book_package_action:
                handleActionClick();
                break;
        }
    }

}
