/*
 * Full-screen image viewer. Creating its view pauses other media through the link controller and
 * starts an ImageLoadThread, which decodes the file either as an animated Movie or as a Bitmap and
 * then posts an empty message. The handler is built in onCreate, so handleMessage runs on the main
 * thread. That callback lazily adds a GIF view or an ImageView to the container and shows the
 * decoded result. The detached flag is cleared when the view is created and set on detach, and it
 * keeps late results off the views. Tapping the container removes the fragment.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.customview.GifMovieView;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.LinkController;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.MediaControllerFactory;
import com.zjupress.aHsBsV1.R;

public class ImageFragment extends BaseFragment implements Handler.Callback {
    private RelativeLayout container;
    private GifMovieView gifView;
    private ImageView imageView;
    /**
     * The loader thread posts through this handler, and the handler runs the callback on the
     * thread that created it in onCreate.
     */
    Handler handler;

    /**
     * The loader thread writes isGif, movie and bitmap before it sends its message, and
     * handleMessage reads them after the message arrives.
     */
    boolean isGif;
    Movie movie;
    Bitmap bitmap;

    private LinkController controller;

    /**
     * Set in onAttachContext. The loader reads activity.bookState, so the fragment must be
     * attached before loading starts.
     */
    BookActivity activity;
    /**
     * Read from the arguments in onCreate. It stays null if the fragment was created without
     * arguments.
     */
    String imagePath;

    private boolean detached;

    /**
     * The path goes into the arguments bundle under "imagePath", so it survives fragment
     * recreation and is read back in onCreate.
     */
    public static ImageFragment newInstance(String imagePath) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("imagePath", imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupClickListener() {
        container.setOnClickListener(new ImageCloseClickListener(this));
    }

    private void bindViews(View view) {
        container = (RelativeLayout) view.findViewById(R.id.rl_fullscreen_image_view);
    }

    /**
     * Other media is paused before decoding begins. Loading restarts each time the view is
     * created.
     */
    private void loadImage() {
        controller.pauseAllMedia();
        new ImageLoadThread(this).start();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast requires the host to be a BookActivity and throws ClassCastException for any
        // other host.
        activity = (BookActivity) getActivity();
    }

    @Override
    public boolean handleMessage(Message msg) {

        // After onDetach, a result that arrives late is dropped so it never touches views that are
        // being torn down.
        if (!detached) {
            if (isGif) {
                // The view is created once and reused, so a second result only replaces the movie
                // instead of stacking another view.
                if (gifView == null) {
                    gifView = new GifMovieView(activity);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    gifView.setLayoutParams(params);
                    container.addView(gifView);
                }

                // Movie.decodeFile can return null. In that case the view is added but stays
                // empty.
                if (movie != null) {
                    gifView.setMovie(movie);
                }
            } else {
                if (imageView == null) {
                    imageView = new ImageView(activity);
                    // The view is added with default params first, and setLayoutParams below
                    // replaces them with full-size, centered ones.
                    container.addView(imageView);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

        }
        // Returning false lets the Handler run its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            imagePath = args.getString("imagePath");
        }

        handler = new Handler(this);
        controller = MediaControllerFactory.getLinkController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.viewer_layout_fullscreen_image, container, false);

        detached = false;//防止Fragment已经unbind但没有释放掉的情况下对UI的调用

        bindViews(view);

        setupClickListener();

        loadImage();

        return view;
    }

    @Override
    public void onDestroy() {
        // Clears pending results so none is delivered after destroy. The loader thread itself is
        // not stopped.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;//防止Fragment已经unbind但没有释放掉的情况下对UI的调用
    }
}
