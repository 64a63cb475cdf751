/*
 * Displays one table-of-contents row and forwards taps as a chapter number. Titles are indented by
 * level. In a trial book, entries past shiduSectionNum are drawn in the invalid color and ignore
 * taps.
 */
package com.bravano.vvportal.viewer.epub.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.viewer.epub.model.EpubTocEntry;
import com.zjupress.aHsBsV1.R;

class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Resolved once per holder in the constructor rather than on every bind.
     */
    private final int invalidColor, validColor;
    final MenuListFragment fragment;
    private TextView titleText;
    private TextView pageText;
    private int page;
    private PageSelectListener listener;

    public MenuViewHolder(MenuListFragment fragment, View v) {
        super(v);
        this.fragment = fragment;
        bindViews(v);
        v.setOnClickListener(this);
        invalidColor = fragment.getResources().getColor(R.color.text_outline_title_invalid);
        validColor = fragment.getResources().getColor(R.color.text_outline_title);
    }

    private void bindViews(View v) {
        titleText = (TextView) v.findViewById(R.id.tv_viewer_bookmark_title);
        pageText = (TextView) v.findViewById(R.id.tv_viewer_bookmark_page);
        // The page number is still set in bind but stays hidden.
        pageText.setVisibility(View.GONE);
    }

    public void bind(EpubTocEntry item) {
        if (item != null) {
            page = item.chapterNo;

            // Level 1 gets two leading spaces and level 2 gets four; any other level is not
            // indented.
            StringBuilder sb = new StringBuilder();

            // indent nested entries by their level
            if (item.level == 1) {
                sb.append("  ");
            } else if (item.level == 2) {
                sb.append("  ");
                sb.append("  ");
            }

            sb.append(item.title);

            // Example: a trial book with shiduSectionNum 3 greys out chapter 4 and leaves chapter
            // 3 normal; a non-trial book never greys anything.
            if (fragment.epubState.isTrial && item.chapterNo > fragment.epubState.shiduSectionNum) {
                titleText.setTextColor(invalidColor);
                pageText.setTextColor(invalidColor);
            } else {
                titleText.setTextColor(validColor);
                pageText.setTextColor(validColor);
            }

            String title = sb.toString();
            titleText.setText(title);
            pageText.setText(String.valueOf(item.chapterNo));
        }
    }

    public void setListener(PageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Applies the same trial rule as bind, so a greyed-out row does nothing when tapped.
        if (listener != null && (!fragment.epubState.isTrial || page <= fragment.epubState.shiduSectionNum)) {
            listener.onItemSelected(page);
        }
    }
}
