/*
 * Handles the positive and negative buttons of the personal page's alert dialogs. Only a positive
 * click on the dialog named "frag_personal_clear_cache" does anything, and negative clicks are
 * ignored for every dialog.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dialog.AlertDialogListener;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.async.FragmentNavigator;

class ButtonClickListener implements AlertDialogListener {
    final PersonalFragment fragment;

    ButtonClickListener(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    @Override
    public void onPositiveClick(String dialogName, View v) {
        if (dialogName.equals("frag_personal_clear_cache")) {
            // The settings fragment shows a size of 0 at once, before releaseCache runs and before
            // ClearCacheTask starts on the application's shared executor, so the displayed size
            // drops before any files are deleted.
            FragmentNavigator.showFragmentCacheSize(Long.valueOf(0L), this.fragment.fragmentManager, "frag_personal_setting");
            BookTaskManager.getInstance().releaseCache();
            new ClearCacheTask(this.fragment).executeOnExecutor(MyApplication.instance.executor, new Void[0]);
        }
    }

    @Override
    public void onNegativeClick(String dialogName, View v) {
    }
}
