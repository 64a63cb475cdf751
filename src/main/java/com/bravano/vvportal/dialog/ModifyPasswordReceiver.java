/*
 * Handles password-change result broadcasts for ModifyPasswordDialog, ignoring them once its
 * activity is destroyed and acting only on worker flag 44. A success broadcast with data 1 shows a
 * toast and closes the dialog. Data 1215 shows its message and closes too. Any other data shows a
 * message and re-enables the commit button. A fail broadcast only re-enables the button.
 */
package com.bravano.vvportal.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.screen.DisplayUtil;
import com.zjupress.aHsBsV1.R;

class ModifyPasswordReceiver extends BroadcastReceiver {

    final ModifyPasswordDialog dialog;

    ModifyPasswordReceiver(ModifyPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BroadcastHelper.isActivityDestroyed(dialog.activity)) {
            String action = intent.getAction();
            int key = intent.getIntExtra("key_worker_flag", -1);

            if (action.equals("register_modify_pass_success")) {

                // 44: worker flag of the modify-password request
                if (key == 44) {
                    int data = intent.getIntExtra("key_worker_data", -1);

                    // A missing data extra reads as -1 and takes the last branch.
                    if (data == 1) {
                        dialog.activity.showToast(R.string.sts_12052);
                        if (DisplayUtil.isPad()) {
                            dialog.dismissAllowingStateLoss();
                        } else {
                            dialog.callback.goBack();
                        }
                    } else if (data == 1215) {
                        dialog.showErrorMessage(data);
                        if (DisplayUtil.isPad()) {
                            dialog.dismissAllowingStateLoss();
                        } else {
                            dialog.callback.goBack();
                        }
                    } else {
                        dialog.showErrorMessage(data);
                        dialog.enableCommitButton();
                    }
                }
            } else if (action.equals("register_modify_pass_fail")) {
                // A failure just lets the user try again.
                if (key == 44) {
                    dialog.enableCommitButton();
                }
            }
        }
    }

}
