/*
 * Static helpers that show the login, registration, payment, alert and share dialogs from a
 * FragmentManager. Most of them first look up a fragment by the caller's tag and create one only
 * when none is found, so repeated taps do not stack copies. Step fragments are added into the
 * rl_login_dialog_root container with a back-stack entry, while dialog fragments are shown with
 * show. Listeners are attached right after construction, before the fragment is committed or
 * shown.
 */
package com.bravano.vvportal.async;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.text.TextUtils;

import com.bravano.vvportal.dialog.AlertDialogFragment;
import com.bravano.vvportal.dialog.AlertDialogListener;
import com.bravano.vvportal.dialog.LoginCallback2;
import com.bravano.vvportal.dialog.LoginDialog;
import com.bravano.vvportal.dialog.LoginFragment;
import com.bravano.vvportal.dialog.LoginListener;
import com.bravano.vvportal.dialog.PayDialogFragment;
import com.bravano.vvportal.dialog.PayDialogListener;
import com.bravano.vvportal.dialog.RegisterOneFragment;
import com.bravano.vvportal.dialog.RegisterOneListener;
import com.bravano.vvportal.dialog.RegisterResultFragment;
import com.bravano.vvportal.dialog.RegisterResultListener;
import com.bravano.vvportal.dialog.RegisterTwoFragment;
import com.bravano.vvportal.dialog.RegisterTwoListener;
import com.bravano.vvportal.dialog.ShareDialogFragment;
import com.zjupress.aHsBsV1.R;

public class DialogHelper {

    
    public static void showLoginDialog(FragmentManager manager, String from, int screenID, RegisterOneListener listener, boolean showLogin) {
        // The transaction is begun before the lookup but is committed only when no fragment has
        // this tag; otherwise it is left unused.
        FragmentTransaction ft = manager.beginTransaction();
        RegisterOneFragment frag = (RegisterOneFragment) manager.findFragmentByTag(from);
        if (frag == null) {
            frag = RegisterOneFragment.newInstance(screenID, showLogin);
            frag.setListener(listener);
            // The back-stack entry lets the back key pop this step and uncover the screen beneath
            // it.
            ft.addToBackStack(null);
            ft.add(R.id.rl_login_dialog_root, frag, from).commit();
        }
    }

    
    public static void showRegisterDialog(FragmentManager manager, String from, int screenID, RegisterResultListener listener, boolean showLogin) {
        FragmentTransaction ft = manager.beginTransaction();
        RegisterResultFragment frag = (RegisterResultFragment) manager.findFragmentByTag(from);
        if (frag == null) {
            frag = RegisterResultFragment.newInstance(screenID, showLogin);
            frag.setListener(listener);
            ft.addToBackStack(null);
            ft.add(R.id.rl_login_dialog_root, frag, from).commit();
        }
    }

    
    /**
     * Overload with no screen id that creates a LoginFragment instead of a RegisterOneFragment.
     */
    public static void showLoginDialog(FragmentManager manager, String from, LoginListener listener) {
        FragmentTransaction ft = manager.beginTransaction();
        LoginFragment frag = (LoginFragment) manager.findFragmentByTag(from);
        if (frag == null) {
            frag = LoginFragment.newInstance();
            frag.setListener(listener);
            ft.addToBackStack(null);
            ft.add(R.id.rl_login_dialog_root, frag, from).commit();
        }
    }

    
    public static void showConfirmDialog(FragmentManager manager, String from, boolean loginFlag, boolean encrypt, LoginCallback2 callback) {
        FragmentTransaction ft2 = manager.beginTransaction();
        // Shown as a dialog fragment under the caller's tag. dismissLoginDialog can find it only
        // when that tag is "frag_tag_login_dialog".
        LoginDialog frag2 = (LoginDialog) manager.findFragmentByTag(from);
        if (frag2 == null) {
            frag2 = LoginDialog.newInstance(loginFlag, encrypt);
            frag2.setCallback(callback);
            frag2.show(ft2, from);
        }
    }

    
    /**
     * All item and payment fields go straight to PayDialogFragment.newInstance, in that method's
     * own argument order rather than this one's.
     */
    public static void showPaymentDialog(FragmentManager manager, 
                                         String phone, String itemName, String from, int id, int siteId, int type, String wechatPlace, int payMode, String ak, String img, String price, 
                                         PayDialogListener listener, boolean offline) {
        FragmentTransaction ft3 = manager.beginTransaction();
        PayDialogFragment payDialogFrag = (PayDialogFragment) manager.findFragmentByTag(from);
        if (payDialogFrag == null) {
            payDialogFrag = PayDialogFragment.newInstance(id, siteId, type, payMode, ak, img, wechatPlace, phone, itemName, price, offline);
            payDialogFrag.setListener(listener);
            payDialogFrag.show(ft3, from);
        }
    }


    
    public static void showAlertDialog(Resources r, FragmentManager manager, String from) {
        // The check is by tag only, so a fragment of any type under the same tag blocks the alert.
        if (manager.findFragmentByTag(from) == null) {

            // Single-button alert: it has a title and positive text, but no message and no
            // negative text.
            AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(
                    from, r.getString(R.string.sts_14028), null,
                    r.getString(R.string.sts_12019),
                    null, true, true);
            dialogFragment.show(manager, from);
        }
    }

    
    public static void showAlertWithCallback(Resources r, FragmentManager manager, String from, AlertDialogListener listener) {
        if (manager.findFragmentByTag(from) == null) {
            AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(
                    from,
                    r.getString(R.string.sts_14009), r.getString(R.string.sts_14027),
                    r.getString(R.string.sts_14016), r.getString(R.string.sts_14014),
                    false, false
            );
            // The same listener object is registered for both buttons.
            dialogFragment.setNegativeListener(listener);
            dialogFragment.setListener(listener);
            dialogFragment.show(manager, from);
        }
    }

    /**
     * Unlike the helpers above, this method makes no tag lookup, so each call shows a new dialog.
     * With force set, only a title is shown; otherwise a title and a message are shown.
     */
    public static void showOptionDialog(Resources r, FragmentManager manager, String from, boolean force, AlertDialogListener listener) {
        String content = null;
        final String neg_text = r.getString(R.string.sts_20004);
        final String pos_text = r.getString(R.string.sts_20005);
        String title;
        if (force) {
            title = r.getString(R.string.sts_14028);
        } else {
            title = r.getString(R.string.sts_20007);
            content = r.getString(R.string.sts_20006);
        }
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(
                from, title, content,
                pos_text, neg_text,
                false, false
        );

        // force also decides whether the dialog stays open on update.
        dialogFragment.setKeepOpenOnUpdate(force);
        dialogFragment.setListener(listener);
        dialogFragment.setNegativeListener(listener);
        dialogFragment.show(manager, from);
    }

    
    /**
     * Also shows a new dialog on each call, and stores the account values on the fragment before
     * show.
     */
    public static void showCustomAlert(Resources rs, FragmentManager fm, String from, AlertDialogListener al, String un, String pw, int pos, String token) {
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(
                from,
                rs.getString(R.string.sts_14008),
                rs.getString(R.string.sts_14027),
                rs.getString(R.string.sts_12018),
                null, true, true);
        dialogFragment.setAccountCredentials(un, pw, pos, token);
        dialogFragment.setListener(al);
        dialogFragment.show(fm, from);
    }

    
    /**
     * Same add-if-missing pattern as showLoginDialog, using a RegisterTwoFragment under tag pt.
     */
    public static void showPlayerDialog(String st, FragmentManager fm, String pt, int pp, RegisterTwoListener l, boolean showLogin) {
        FragmentTransaction ft = fm.beginTransaction();
        RegisterTwoFragment fragLogin = (RegisterTwoFragment) fm.findFragmentByTag(pt);
        if (fragLogin == null) {
            fragLogin = RegisterTwoFragment.newInstance(st, pp, showLogin);
            fragLogin.setListener(l);
            ft.addToBackStack(null);
            ft.add(R.id.rl_login_dialog_root, fragLogin, pt).commit();
        }
    }

    public static boolean showShareDialog(String touser, String openid, String ts, FragmentManager fm, int ft, int fm1, int tm, long tt) {
        // Returns false and shows nothing when any of the three strings is empty. The fixed tag
        // matches the one dismissShareDialog looks up.
        if (!TextUtils.isEmpty(touser) && !TextUtils.isEmpty(openid) && !TextUtils.isEmpty(ts)) {
            
            ShareDialogFragment shareFrag = ShareDialogFragment.newInstance(touser, openid, ts, ft, fm1, tm, tt);
            shareFrag.show(fm, "frag_vvp_share");
            return true;
        }
        return false;
    }
    
    public static void dismissLoginDialog(FragmentManager fm) {
        // dismissAllowingStateLoss avoids the IllegalStateException that dismiss can throw after
        // the activity state is saved. A missing fragment is ignored.
        LoginDialog frag = (LoginDialog) fm.findFragmentByTag("frag_tag_login_dialog");
        if (frag != null) frag.dismissAllowingStateLoss();
    }
    
    public static void dismissShareDialog(FragmentManager fm) {
        // Same lookup-and-dismiss as dismissLoginDialog, for the share dialog's fixed tag.
        ShareDialogFragment frag = (ShareDialogFragment) fm.findFragmentByTag("frag_vvp_share");
        if (frag != null) {
            frag.dismissAllowingStateLoss();
        }
    }
}
