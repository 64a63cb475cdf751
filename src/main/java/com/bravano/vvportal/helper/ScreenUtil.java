/*
 * Static helpers for the app's activities and dialogs: hiding the soft keyboard, switching the
 * decor view to immersive full screen, and setting the requested orientation. applyOrientation and
 * releaseOrientation work as a pair. They pick a lock and its release from the host activity's
 * type, from the book state for books, and from the pad flag in DisplayUtil. isFrequentCall is a
 * click throttle whose last accepted time lives both in a static field and in AppPrefs, so every
 * caller shares it.
 */
package com.bravano.vvportal.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.activity.ContentAudioActivity;
import com.bravano.vvportal.viewer.activity.ContentVideoActivity;
import com.bravano.vvportal.viewer.activity.MultimediaActivity;

public class ScreenUtil {

    /**
     * Time in milliseconds of the last accepted call. A value of 0 means it has not been loaded
     * yet, which makes isFrequentCall read the saved value from preferences first.
     */
    public static long lastCallTime = 0;

    public static void hideActivityKeyboard(Activity activity){
        if (activity != null)
            hideSoftKeyboard(activity.getCurrentFocus());
    }

    public static void hideDialogKeyboard(Dialog dialog){
        if (dialog != null)
            hideSoftKeyboard(dialog.getCurrentFocus());
    }

    /**
     * Nothing happens when no view has focus or the view has no window token. The input method
     * manager comes from the application instance, not from the view's context.
     */
    private static void hideSoftKeyboard(View view){
        if (view != null ){
            IBinder iBinder = view.getWindowToken();
            if (iBinder != null){
                InputMethodManager im = (InputMethodManager)MyApplication.instance.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    /**
     * Replaces the whole system UI visibility value. From API 19 the sticky immersive flag is
     * added, so the bars hide again after the user swipes them in. Older versions get the same
     * layout and hide flags without it.
     */
    public static void setImmersive(View decorView){
        if (Build.VERSION.SDK_INT >= 19){
            int uiOption = 0;
            uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOption);
        }else{
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void setAutoOrientation(Activity activity){
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void setSensorLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static void setPortrait(Activity activity){
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setPortraitIfNotPad(Activity activity) {
        if (!DisplayUtil.isPad()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The instanceof tests run in order and the first match wins. Audio viewers are left
     * unchanged, video viewers and video lessons are forced to portrait, and books follow their
     * own rules. Any other activity is locked to portrait only on a pad.
     */
    public static void applyOrientation(HostActivity hostActivity) {
        if (hostActivity.isViewerActivity()) {
            if (hostActivity instanceof ContentAudioActivity) {
                // audio content keeps its current orientation
            } else if (hostActivity instanceof ContentVideoActivity) {
                setPortrait(hostActivity);
            } else if (hostActivity instanceof MultimediaActivity) {

                if (((MultimediaActivity) hostActivity).isVideoLesson()) {
                    setPortrait(hostActivity);
                }

            } else if (hostActivity instanceof BookActivity) {

                applyBookOrientation((BookActivity) hostActivity);

            } else {

                if (DisplayUtil.isPad()) {
                    setPortrait(hostActivity);
                }

            }
        } else {

            if (DisplayUtil.isPad()) {
                setPortrait(hostActivity);
            }

        }
    }

    /**
     * orientationType 3 always locks portrait, 1 locks only on a pad, 2 leaves orientation alone,
     * and 4 locks only when landscapeEnabled is set. Any other value locks portrait.
     * releaseBookOrientation mirrors each case.
     */
    private static void applyBookOrientation(BookActivity bookActivity) {
        switch (bookActivity.bookState.orientationType) {
            case 3:
                setPortrait(bookActivity);
                break;
            case 1:
                if (DisplayUtil.isPad()) {
                    setPortrait(bookActivity);
                }
                break;
            case 2:
                break;
            case 4:
                if (bookActivity.bookState.landscapeEnabled) {
                    setPortrait(bookActivity);
                }
                break;
            default:
                setPortrait(bookActivity);
                break;
        }
    }

    /**
     * Undoes applyOrientation for the same activity type. Video viewers move to sensor landscape,
     * and video lessons hand over to the activity's own applyOrientationLock. Elsewhere, pads
     * return to unspecified orientation so the system decides.
     */
    public static void releaseOrientation(HostActivity hostActivity) {
        if (hostActivity.isViewerActivity()) {
            if (hostActivity instanceof ContentAudioActivity) {
                // audio content keeps its current orientation
            } else if (hostActivity instanceof ContentVideoActivity) {
                setSensorLandscape(hostActivity);
            } else if (hostActivity instanceof MultimediaActivity) {
                if (((MultimediaActivity) hostActivity).isVideoLesson()) {
                    ((MultimediaActivity) hostActivity).applyOrientationLock();
                }
            } else if (hostActivity instanceof BookActivity) {

                releaseBookOrientation((BookActivity) hostActivity);

            } else {

                if (DisplayUtil.isPad()) {
                    setAutoOrientation(hostActivity);
                }

            }
        } else {

            if (DisplayUtil.isPad()) {
                setAutoOrientation(hostActivity);
            }

        }
    }

    /**
     * For types 3 and 4 the release goes to sensor landscape rather than free rotation. Type 1 on
     * a pad and unknown types go back to unspecified.
     */
    private static void releaseBookOrientation(BookActivity bookActivity) {
        switch (bookActivity.bookState.orientationType) {
            case 3:
                setSensorLandscape(bookActivity);
                break;
            case 1:
                if (DisplayUtil.isPad()) {
                    setAutoOrientation(bookActivity);
                }
                break;
            case 2:
                break;
            case 4:
                if (bookActivity.bookState.landscapeEnabled) {
                    setSensorLandscape(bookActivity);
                }
                break;
            default:
                setAutoOrientation(bookActivity);
                break;
        }
    }

    /**
     * Returns true when called again within clickInterval milliseconds of the last accepted call.
     * Otherwise it records the current time in memory and in preferences and returns false. With
     * an interval of 500, an accepted call at 1000 makes a call at 1300 frequent (300 < 500). A
     * call at 1600 is accepted and becomes the new reference. Rejected calls never move the
     * reference time.
     */
    public static boolean isFrequentCall() {
        //读取已保存的最后调用时间
        if (lastCallTime == 0) {
            lastCallTime = AppPrefs.getLastClickTime();
        }

        long now = System.currentTimeMillis();
        //因设备时间重新置后的最后调用时间矫正
        if (now < lastCallTime) {
            lastCallTime = now;
        }

        if (now - lastCallTime >= MyApplication.instance.clickInterval) {
            lastCallTime = now;

            AppPrefs.setLastClickTime(now);
            return false;
        }

        return true;
    }
}
