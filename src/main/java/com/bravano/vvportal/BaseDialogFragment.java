package com.bravano.vvportal;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;

/**
 * Base of the app's dialog fragments. A subclass takes its host in onAttachContext, which runs once
 * each time the fragment is attached: from onAttach(Context) on API 23 and later, from the
 * old onAttach(Activity) before that.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 on, onAttach(Context) calls this method and has already run the hook.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachContext(activity);
        }
    }

    protected abstract void onAttachContext(Context context);
}
