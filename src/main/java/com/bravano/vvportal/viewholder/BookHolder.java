package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.zjupress.aHsBsV1.R;

/**
 * One book of a book grid (more, search result and series detail lists): cover, type flag and
 * name. A tap on the cell hands the book to the DocListener, which opens its detail page.
 */
public class BookHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final int coverWidth;
    private final int coverHeight;
    public int position;
    private NetworkImageView coverView;
    private ImageView typeFlagView;
    private TextView nameView;
    private BookItem book;
    private DocListener listener;

    public BookHolder(View view, int coverWidth, int coverHeight) {
        super(view);
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        coverView = (NetworkImageView) view.findViewById(R.id.iv_more_book_cover);
        typeFlagView = (ImageView) view.findViewById(R.id.iv_book_type_flag);
        nameView = (TextView) view.findViewById(R.id.tv_more_book_name);
        view.setOnClickListener(this);
    }

    public void setListener(DocListener listener) {
        this.listener = listener;
    }

    /**
     * Audio, video and multimedia books (types 2 to 4) get a square cover, as in the other lists.
     */
    public void bind(int position, BookItem book) {
        this.position = position;
        this.book = book;
        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
        lp.width = coverWidth;
        lp.height = StateChecks.isType2To4(book.type) ? coverWidth : coverHeight;
        coverView.setLayoutParams(lp);
        ImageLoader.loadImage(coverView, ImageLoader.getCoverUrl(book.type, book.companyIdentifier, book.identifier, book.cover, false), true, book.type);
        BookSetViews.setFlagIcon(typeFlagView, book.type);
        TextViewHelper.setTextOrEmpty(nameView, book.name);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within ScreenUtil's interval are dropped; a book must be bound first.
        if (!ScreenUtil.isFrequentCall() && listener != null && book != null) {
            listener.onDocument(book);
        }
    }
}
