/*
 * Shows up to five related books as cover cards and reports the tapped one to a DocListener. The
 * book list comes from the fragment arguments. Slots four and five exist only on tablets, and any
 * slot past the list size is hidden. Each cover is sized by book type. When every book passes
 * StateChecks.isType2To4, all cards are resized to squares. Touches on the root view are consumed
 * by BookDetailPagerTouchListener.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.screen.DisplayUtil;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class BookDetailPagerFragment extends BaseFragment implements
        View.OnClickListener {
    private DocListener callback;

    /**
     * Deserialized from the arguments in onCreate. When it is missing, bookCount stays 0 and no
     * cover is filled.
     */
    private ArrayList books;
    private int bookCount;
    private int coverWidth;
    private int coverHeight;
    private int shadowWidth;
    private int shadowHeight;
    private boolean allCovered;

    /**
     * These parallel arrays always have five slots. On phones, slots 3 and 4 stay null because
     * findViews only looks them up on tablets.
     */
    private View[] itemViews;
    private View[] cardViews;
    private NetworkImageView[] coverViews;
    private TextView[] titleViews;
    private ImageView[] typeFlagViews;

    public static BookDetailPagerFragment newInstance(ArrayList books) {
        BookDetailPagerFragment f = new BookDetailPagerFragment();
        Bundle b = new Bundle();
        b.putSerializable("data", books);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    public void setCallback(DocListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (!ScreenUtil.isFrequentCall()) {
            int index;
            switch (v.getId()) {
                // The slot ids map to list indexes 1 to 4. The first slot, and any other id, falls
                // to index 0. setCallback must have been called before the first click.
                case R.id.book_detail_pager_book2:
                    index = 1;
                    break;
                case R.id.book_detail_pager_book3:
                    index = 2;
                    break;
                case R.id.book_detail_pager_book4:
                    index = 3;
                    break;
                case R.id.book_detail_pager_book5:
                    index = 4;
                    break;
                default:
                    index = 0;
                    break;
            }
            BookItem book = (BookItem) books.get(index);
            callback.onDocument(book);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            books = (ArrayList) b.getSerializable("data");
            if (books != null)
                bookCount = books.size();
        }
        coverWidth = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_width);
        coverHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_height);
        shadowWidth = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_width_shadow);
        shadowHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_height_shadow);
        itemViews = new View[5];
        titleViews = new TextView[5];
        coverViews = new NetworkImageView[5];
        typeFlagViews = new ImageView[5];
        cardViews = new View[5];
        allCovered = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_book_detail_pager,
                container, false);
        findViews(v);
        updateCovers();
        setClickListeners();
        v.setOnTouchListener(new BookDetailPagerTouchListener(this));
        return v;
    }

    private void updateCovers() {
        int i;
        // Walks down from the last slot and hides every slot at or past bookCount. Example: with 2
        // books, slots 4, 3 and 2 go INVISIBLE, so they keep their space. Null slots on phones are
        // skipped.
        for (i = 4; i >= bookCount; i--) {
            View itemView = itemViews[i];
            if (itemView != null) {
                itemViews[i].setVisibility(View.INVISIBLE);
            }
        }
        allCovered = true;
        // allCovered ends up true only if every book is of a type accepted by isType2To4. With no
        // books it stays true.
        for (i = 0; i < bookCount; i++) {
            BookItem book = (BookItem) books.get(i);
            if (!StateChecks.isType2To4(book.type)) {
                allCovered = false;
            }
        }
        for (i = 0; i < bookCount; i++) {
            NetworkImageView coverView = coverViews[i];
            TextView titleView = titleViews[i];
            ImageView typeFlag = typeFlagViews[i];

            // A book in a slot with no views (slots 3 and 4 on phones) gets no image request.
            if (coverView != null && titleView != null) {
                BookItem book = (BookItem) books.get(i);
                ImageLoader.loadImage(coverView, ImageLoader.getCoverUrl(book.type
                        , book.companyIdentifier, book.identifier, book.cover, false), true, book.type);
                TextViewHelper.setTextOrEmpty(titleView, book.name);
                sizeCover(book, coverView);
                BookSetViews.setFlagIcon(typeFlag, book.type);
            }
        }
        // Runs only after all books are checked, because squaring is all or nothing: one book of
        // another type keeps every card at its layout size.
        if (allCovered) {
            // square cards: the shadow width is used for both sides
            for (View cardView : cardViews) {
                if (cardView != null) {
                    ViewGroup.LayoutParams params = cardView
                            .getLayoutParams();
                    params.width = shadowWidth;
                    params.height = shadowWidth;
                    cardView.setLayoutParams(params);
                }
            }
        }
    }

    private void findViews(View v) {
        itemViews[0] = v.findViewById(R.id.book_detail_pager_book1);
        itemViews[1] = v.findViewById(R.id.book_detail_pager_book2);
        itemViews[2] = v.findViewById(R.id.book_detail_pager_book3);
        // The tablet-only ids are looked up only on pads. The loop below then fills the child
        // arrays only for slots found.
        if (DisplayUtil.isPad()) {
            itemViews[3] = v.findViewById(R.id.book_detail_pager_book4);
            itemViews[4] = v.findViewById(R.id.book_detail_pager_book5);
        }
        for (int i = 0; i < itemViews.length; i++) {
            View itemView = itemViews[i];
            if (itemView != null) {
                coverViews[i] = (NetworkImageView) itemView
                        .findViewById(R.id.iv_book_detail_pager);
                titleViews[i] = (TextView) itemView
                        .findViewById(R.id.tv_book_detail_pager);
                typeFlagViews[i] = (ImageView) itemView
                        .findViewById(R.id.iv_book_type_flag);
                cardViews[i] = itemView
                        .findViewById(R.id.rl_book_detail_pager_card);
            }
        }
    }

    private void sizeCover(final BookItem book, NetworkImageView coverView) {
        final int calculatedHeight;
        // Covers of the types accepted by isType2To4 become coverWidth squares. Other covers use
        // coverWidth by coverHeight. Both sizes come from dimension resources read in onCreate.
        if (StateChecks.isType2To4(book.type)) {
            calculatedHeight = coverWidth;
        } else {
            calculatedHeight = coverHeight;
        }
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = coverWidth;
        params.height = calculatedHeight;
        coverView.setLayoutParams(params);
    }

    private void setClickListeners() {
        for (View view : itemViews) {
            if (view != null) view.setOnClickListener(this);
        }
    }
}
