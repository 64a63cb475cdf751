/*
 * Runs on the handler's thread and applies results that LinkItemView's worker threads leave in the
 * view's fields, chosen by message code. Code 0 flips the overlay alpha between 1 and 0, 1 hides
 * the overlay, 2 copies textContent into textView, 3 shows the decoded GIF or bitmap, and 4 opens
 * the video activity. All codes are ignored once the view is detached.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravano.vvportal.customview.GifMovieView;

class ViewMessageCallback implements Handler.Callback {
    final LinkItemView view;

    ViewMessageCallback(LinkItemView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!view.isDetached) {
            switch (msg.what) {
                case 0:
                    // Any alpha other than exactly 1.0 counts as hidden, so the next flash step
                    // shows the overlay.
                    if (view.overlayView.getAlpha() == 1.0f) {
                        view.hideOverlay();
                    }
                    else {
                        view.showOverlay();
                    }
                    break;

                case 1:
                    view.hideOverlay();
                    break;

                case 2:
                    if (view.textView != null) {
                        view.textView.setText(view.textContent);
                    }
                    break;

                // The GIF or image child is created only on first use, so a reload triggered by
                // updateSize replaces the content without adding another child. A null decode
                // result leaves whatever was shown before.
                case 3:
                    if (view.isGifImage) {
                        if (view.gifView == null) {
                            view.gifView = new GifMovieView(view.activity);
                            view.addView(view.gifView);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            view.gifView.setLayoutParams(params);
                        }
                        if (view.gifMovie != null)
                            view.gifView.setMovie(view.gifMovie);
                    }
                    else {
                        if (view.imageView == null) {
                            view.imageView = new ImageView(view.activity);
                            view.addView(view.imageView);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            view.imageView.setLayoutParams(params);
                            view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        if (view.bitmap != null)
                            view.imageView.setImageBitmap(view.bitmap);
                    }
                    break;

                case 4:
                    view.startVideoActivity();
                    break;
            }
        }
        // Returning false passes the message on to Handler.handleMessage, which does nothing for
        // this plain Handler.
        return false;
    }
}
