/*
 * Shows one image from an EPUB page full screen and closes when tapped. newInstance packs the page
 * number, size and image index into the arguments, and onCreate reads them back and makes a
 * Handler on the calling thread. onCreateView either starts an ImageLoadThread or closes at once,
 * when the view is rebuilt from saved state while the tagged fragment is still present. The thread
 * renders into the shared bitmap field and posts a message, and handleMessage then shows that
 * bitmap. Tapping the root layout calls closeFragment through ImageLinkClickListener.
 */
package com.bravano.vvportal.viewer.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.viewer.activity.EpubActivity;
import com.zjupress.aHsBsV1.R;

public class EpubImageLinkFragment extends BaseFragment implements Handler.Callback {
    private EpubActivity activity;
    private RelativeLayout rootLayout;
    private ImageView imageView;

    /**
     * Written by ImageLoadThread on its own thread and read on the main thread in handleMessage
     * after the message arrives.
     */
    Bitmap bitmap;

    Handler handler;

    int pageNo;
    int imageWidth;
    int imageHeight;
    int imageIndex;

    public static EpubImageLinkFragment newInstance(int pageNo, int width, int height, int index) {
        EpubImageLinkFragment frag = new EpubImageLinkFragment();

        Bundle args = new Bundle();
        args.putInt("pageNo", pageNo);
        args.putInt("imageWidth", width);
        args.putInt("imageHeight", height);
        args.putInt("imageIndex", index);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (EpubActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            pageNo = args.getInt("pageNo");
            imageWidth = args.getInt("imageWidth");
            imageHeight = args.getInt("imageHeight");
            imageIndex = args.getInt("imageIndex");
        }

        // Created here so the handler exists before onCreateView starts the thread that posts to
        // it.
        handler = new Handler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_epub_image_link, container, false);

        bindViews(view);
        setupClickListener();

        EpubImageLinkFragment oldFrag = (EpubImageLinkFragment) activity.fragmentManager.findFragmentByTag("tag_frag_viewer_epub_image_link");
        // After recreation the image is not reloaded; the restored fragment removes itself
        // instead.
        if (savedInstanceState != null && oldFrag != null) {
            closeFragment();
        } else {
            startLoading();
        }

        return view;
    }

    private void bindViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_fullscreen_view);
        imageView = (ImageView) view.findViewById(R.id.iv_image);
    }

    private void setupClickListener() {
        rootLayout.setOnClickListener(new ImageLinkClickListener(this));
    }

    private void startLoading() {
        Thread thread = new ImageLoadThread(this);
        thread.start();
    }

    @Override
    public void onDestroy() {
        // Drops any load-complete message still queued, so none is handled once the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        return false;
    }

    /**
     * Removes whichever fragment is registered under the tag, not necessarily looked up as this
     * instance, then pops the back stack.
     */
    final void closeFragment() {
        activity.fragmentManager
                .beginTransaction()
                .remove(activity.fragmentManager.findFragmentByTag("tag_frag_viewer_epub_image_link"))
                .commit();
        activity.fragmentManager.popBackStack();
    }
}
