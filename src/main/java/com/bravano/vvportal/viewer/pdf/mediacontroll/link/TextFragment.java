/*
 * Full-screen text viewer. Creating its view pauses other media and hands a TextLoadRunnable to
 * the application executor. That runnable fills the text field from the decrypted file and
 * messages the handler, and handleMessage puts the text into the TextView while the fragment is
 * still attached. The close button removes the fragment, and taps on the background are swallowed.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.LinkController;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.MediaControllerFactory;
import com.zjupress.aHsBsV1.R;

public class TextFragment extends BaseFragment implements Handler.Callback {

    /**
     * The worker reads this flag between lines and abandons a read once the fragment detaches.
     */
    boolean detached;

    private ImageView closeButton;
    private RelativeLayout container;
    private TextView textView;

    private LinkController controller;

    Handler handler;
    BookActivity activity;

    String textPath;

    /**
     * Built on the worker thread. After a failed read it holds an error string.
     */
    String text;

    /**
     * Sets the text to black at size 12, which setTextSize treats as sp.
     */
    private View bindViews(View view) {
        container = (RelativeLayout) view.findViewById(R.id.rl_fullscreen_text_view);
        closeButton = (ImageView) view.findViewById(R.id.aa_lcy_fullscreen_text_close);
        textView = (TextView) view.findViewById(R.id.aa_lcy_fullscreen_text_textview);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(12);
        return view;
    }

    /**
     * Stores the path under "textPath", which onCreate reads back.
     */
    public static TextFragment newInstance(String textPath) {
        TextFragment fragment = new TextFragment();
        Bundle args = new Bundle();
        args.putString("textPath", textPath);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupListeners() {
        container.setOnClickListener(new TextEmptyClickListener(this));
        closeButton.setOnClickListener(new TextCloseClickListener(this));
    }

    private void loadText() {
        controller.pauseAllMedia();
        TextLoadRunnable runnable = new TextLoadRunnable(this);
        // Runs on the shared application executor instead of a dedicated thread.
        MyApplication.instance.executor.execute(runnable);
    }

    @Override
    protected void onAttachContext(Context context) {
        // The loader needs activity.bookState, so the host must be a BookActivity.
        activity = (BookActivity) getActivity();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After detach the loaded text is discarded instead of being set on a view that may be
        // gone.
        if (!detached) {
            textView.setText(text);
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // Falls back to an empty path when the key is missing.
            textPath = args.getString("textPath", "");
        }

        // Created on the main thread, so handleMessage runs where the TextView may be updated.
        handler = new Handler(this);
        controller = MediaControllerFactory.getLinkController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { View view = inflater.inflate(R.layout.viewer_layout_fullscreen_text, container, false);
        // Resets the flag for this view so that a reattached fragment accepts new results.
        detached = false;
        bindViews(view);
        setupListeners();
        loadText();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
    }
}
