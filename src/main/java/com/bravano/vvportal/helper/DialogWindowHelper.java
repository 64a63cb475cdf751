/*
 * Sizes and positions dialog windows from DisplayUtil screen metrics and dimension resources. Each
 * method takes the dialog's Window and sets its gravity and layout, choosing fixed resource sizes
 * on tablets and full-screen sizes on phones. setupDialog prepares a dialog for these calls by
 * removing the title and giving it a transparent background.
 */
package com.bravano.vvportal.helper;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bravano.vvportal.screen.DisplayUtil;
import com.zjupress.aHsBsV1.R;

public class DialogWindowHelper {
    /**
     * Uses the full screen width and 70% of the screen height, anchored at the bottom. For
     * example, a screen height of 1920 gives a dialog height of 1344.
     */
    public static void applyBottomSheetLayout(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(DisplayUtil.getScreenWidth(), (int) (DisplayUtil.getScreenHeight() * 0.7f));
    }

    public static void setWindowAnimations(Dialog dialog, int styleRes) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = styleRes;
    }

    public static void applyMenuDialogLayout(Dialog dialog, Resources resources) {
        // Tablets and landscape screens use the fixed menu width, and portrait phones use the full
        // width. Height is always the full screen height, with the dialog anchored on the left.
        float width = DisplayUtil.isPad() || DisplayUtil.isLandscape() ? resources.getDimension(R.dimen.viewer_menu_dialog_width) : DisplayUtil.getScreenWidth();
        float height = DisplayUtil.getScreenHeight();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.LEFT);
        window.setLayout((int) width, (int) height);
    }

    public static void applyDialogLayout(Dialog dialog, Resources resources, int type) {
        // Default sizing keeps tablet detection on, so the keyboard flag has no effect here.
        applyDialogSize(dialog, resources, type, false, false);
    }

    public static void applyDialogSize(Dialog dialog, Resources resources, int type, boolean ignorePad, boolean ignoreShowKeyboard) {
        Window window = dialog.getWindow();
        float width;
        float height;
        // ignorePad takes priority over device type: width is full screen, and height is the full
        // screen when ignoreShowKeyboard is true or DisplayUtil's content height otherwise.
        if (ignorePad) {
            width = DisplayUtil.getScreenWidth();
            height = ignoreShowKeyboard ? (float) DisplayUtil.getScreenHeight() : DisplayUtil.getContentHeight();
        } else if (DisplayUtil.isPad()) {
            // On tablets, type 1 uses the password-dialog size and any other type uses the
            // login-dialog size. Phones go full screen.
            switch (type) {
                case 1:
                    height = resources.getDimension(R.dimen.mod_password_dialog_height);
                    width = resources.getDimension(R.dimen.mod_password_dialog_width);
                    break;
                default:
                    height = resources.getDimension(R.dimen.login_dialog_height);
                    width = resources.getDimension(R.dimen.login_dialog_width);
                    break;
            }
        } else {
            width = DisplayUtil.getScreenWidth();
            height = DisplayUtil.getScreenHeight();
        }
        window.setLayout((int) width, (int) height);
    }

    public static void setupDialog(Dialog dialog, boolean isCancel) {
        // requestWindowFeature must run before the dialog's content is set, so call this method
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(isCancel);
        Window window = dialog.getWindow();
        // The value 0x000000 has zero alpha, so the window background is fully transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
    }

    public static void applyPayDialogLayout(Dialog dialog, Resources resources) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout((int) resources.getDimension(R.dimen.pay_dialog_width), (int) resources.getDimension(R.dimen.pay_dialog_height));
    }

    public static void applyShareDialogLayout(Dialog dialog, Resources resources) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The width comes from a resource and the height wraps the content.
        window.setLayout((int) resources.getDimension(R.dimen.share_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static void applyAlertDialogLayout(Dialog dialog, Resources resources) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout((int) resources.getDimension(R.dimen.alert_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static void applyBottomDialogLayout(Dialog dialog, Resources resources) {
        Window window = dialog.getWindow();
        // Tablets use a fixed resource width and phones span the screen width.
        int width = DisplayUtil.isPad() ? (int) resources.getDimension(R.dimen.bottom_dialog_width) : DisplayUtil.getScreenWidth();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static void applyAudioProgressLayout(Dialog dialog, Resources resources) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout((int) resources.getDimension(R.dimen.viewer_audio_progress_view_width), (int) resources.getDimension(R.dimen.viewer_audio_progress_view_height));
    }
}
