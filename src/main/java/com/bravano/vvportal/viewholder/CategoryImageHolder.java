/*
 * Grid cell holder that shows a category image, name and count, sized from DisplaySettings, and
 * reports the bound category when the image is tapped.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ItemListener;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.CategoryInfo;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

public class CategoryImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final DisplaySettings layoutConfig;
    private final ItemListener clickListener;

    private NetworkImageView coverImage;
    private TextView nameView;
    private TextView countView;

    private CategoryInfo category;

    public CategoryImageHolder(View itemView, DisplaySettings layoutConfig, ItemListener clickListener) {
        super(itemView);

        this.layoutConfig = layoutConfig;
        this.clickListener = clickListener;

        bindViews(itemView);
        setupLayout();
    }

    private void bindViews(View itemView) {
        coverImage = (NetworkImageView) itemView.findViewById(R.id.iv_category_img);
        nameView = (TextView) itemView.findViewById(R.id.tv_category_img_name);
        countView = (TextView) itemView.findViewById(R.id.tv_category_img_count);
    }

    /**
     * Only the cover image gets the click listener, so taps on the name or count do nothing; the
     * image's width and height come from layoutConfig.
     */
    private void setupLayout() {
        coverImage.setOnClickListener(this);
        ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        lp.width = layoutConfig.categoryImageWidth;
        lp.height = layoutConfig.categoryImageHeight;
        coverImage.setLayoutParams(lp);
    }

    /**
     * The image URL is built from the app's image host and directory plus the category's url and
     * id; the count shown is the category's order field.
     */
    public void bind(int position, CategoryInfo categoryInfo) {
        this.category = categoryInfo;
        String imgUrl = ImageLoader.getImageUrl(MyApplication.instance.appInfo.imageHost, MyApplication.instance.appInfo.imageDir, categoryInfo.url, categoryInfo.id);
        ImageLoader.loadImage(coverImage, imgUrl, true, -1);
        nameView.setText(categoryInfo.name);
        countView.setText(String.valueOf(categoryInfo.order));
    }

    /**
     * category is null until bind runs, so a tap before binding passes null to the listener.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemSelected(category);
        }
    }

}
