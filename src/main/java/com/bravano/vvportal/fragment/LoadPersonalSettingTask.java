/*
 * Measures the book directory size off the UI thread and, once done, passes it to
 * FragmentNavigator for the "frag_personal_setting" fragment.
 */
package com.bravano.vvportal.fragment;

import android.os.AsyncTask;

import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.prefs.FileCopier;
import com.bravano.vvportal.async.FragmentNavigator;

class LoadPersonalSettingTask extends AsyncTask<Void, Void, Long> {
    final PersonalFragment fragment;

    LoadPersonalSettingTask(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        long size = 0;
        // When SD card storage is not mounted, or getDirSize throws an AppException, the reported
        // size is 0. That is the same value ButtonClickListener shows right after a clear.
        if (FileCacheHelper.isSdCardMounted()) {
            try {
                size = FileCopier.getDirSize(FileCacheHelper.getBookDir());
            } catch (AppException e) {
                ErrorLogger.log(e);
            }
            return Long.valueOf(size);
        }
        return Long.valueOf(0);
    }

    @Override
    protected void onPostExecute(Long size) {
        super.onPostExecute(size);
        FragmentNavigator.showFragmentCacheSize(size, this.fragment.fragmentManager, "frag_personal_setting");
    }
}
