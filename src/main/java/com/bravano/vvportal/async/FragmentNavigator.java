/*
 * Builds and commits fragment transactions for the app's screens and dialogs, and identifies each
 * fragment by a tag that callers keep so they can find it again. Content screens (detail,
 * category, more, series, series channel, search) get a tag made of a prefix plus the current time
 * in milliseconds, so repeated opens stack new instances. Single-instance screens use a fixed or
 * caller-given tag and are added only when findFragmentByTag returns null. Personal-area screens
 * go through addPersonalFragment or addPersonalDialogFragment, which behave differently on phones
 * and tablets according to DisplayUtil.isPad. Listeners are attached with setters rather than
 * arguments, and refreshFragments reattaches them to fragments found again by their saved tags.
 */
package com.bravano.vvportal.async;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.viewholder.NewsActionListener;
import com.bravano.vvportal.callback.DataLoadListener;
import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.callback.ItemInfoListener;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.callback.MessageListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.fragment.AboutUsFragment;
import com.bravano.vvportal.fragment.ActivateFragment;
import com.bravano.vvportal.fragment.AgreementFragment;
import com.bravano.vvportal.fragment.BookDetailFragment;
import com.bravano.vvportal.fragment.CategoryFragment;
import com.bravano.vvportal.fragment.ChannelReloadListener;
import com.bravano.vvportal.fragment.EditInfoCallback;
import com.bravano.vvportal.fragment.EditInfoFragment;
import com.bravano.vvportal.fragment.MessageFragment;
import com.bravano.vvportal.fragment.MoreFragment;
import com.bravano.vvportal.fragment.PersonalPurchaseFragment;
import com.bravano.vvportal.fragment.SearchFragment;
import com.bravano.vvportal.fragment.SeriesChannelFragment;
import com.bravano.vvportal.fragment.SeriesDetailFragment;
import com.bravano.vvportal.fragment.ServiceFragment;
import com.bravano.vvportal.fragment.SettingActionListener;
import com.bravano.vvportal.fragment.SettingFragment;
import com.bravano.vvportal.fragment.WebUrlFragment;
import com.bravano.vvportal.dialog.DialogHost;
import com.bravano.vvportal.dialog.DialogOwner;
import com.bravano.vvportal.dialog.ModifyNickNameDialog;
import com.bravano.vvportal.dialog.ModifyPasswordDialog;
import com.bravano.vvportal.model.CategoryInfo;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.statistic.StatisticHelper;
import com.zjupress.aHsBsV1.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Fragment栈管理工具类
 */
public class FragmentNavigator {

    public static String showDetailFragment(FragmentManager fm, int bid, int detailType, String wmUrl, String tag,
                                            int containerId, MessageListener messageListener,
                                            DocListener docListener, ItemInfoListener itemInfoListener,
                                            LoadListener loadListener) {
        // The same timestamp goes into the tag and into newInstance, so the fragment and its tag
        // share one identifier. Two calls in the same millisecond would produce equal tags.
        long time = System.currentTimeMillis();
        String fragTag = "frag_detail" + time;

        FragmentTransaction transaction = fm.beginTransaction();

        BookDetailFragment detailFragment = BookDetailFragment.newInstance(bid, detailType, wmUrl, tag, time);
        // Listeners are set before commit, so they are in place before the fragment's lifecycle
        // starts.
        detailFragment.setListeners(messageListener, docListener, itemInfoListener, loadListener);

        // A null back-stack name records this add as an unnamed entry that the back button pops.
        // popAllBackStack counts these entries.
        transaction.addToBackStack(null);

        transaction.add(containerId, detailFragment, fragTag);

        transaction.commit();

        // Records the access with code 1 here; showSeriesFragment uses code 2. This reads
        // MyApplication.instance.user.id, so a logged-in user is required, or a
        // NullPointerException is thrown after the commit has already been issued.
        StatisticHelper.recordAccess(bid, MyApplication.instance.user.id, 1);

        return fragTag;
    }

    public static String showCategoryFragment(FragmentManager fm, int containerId,
                                              CategoryInfo categoryInfo, LoadListener loadListener, ViewerListener viewerListener) {

        // Uses the same prefix-plus-timestamp tag scheme as the detail screen, but records no
        // access statistic.
        long time = System.currentTimeMillis();
        String fragTag = "frag_category" + time;

        CategoryFragment categoryFragment = CategoryFragment.newInstance(categoryInfo, time);

        FragmentTransaction transaction = fm.beginTransaction();

        categoryFragment.setCallbacks(viewerListener, loadListener);

        transaction.addToBackStack(null);

        transaction.add(containerId, categoryFragment, fragTag);

        transaction.commit();

        return fragTag;

    }

    public static String showIndependentMessageFragment(FragmentManager fm, int containerId, LoadListener loadListener) {
        final String TAG = "INDEPENDENT_MESSAGE_FRAG";

        // If a fragment already exists under the fixed tag, nothing is added, but the tag is
        // returned either way. This keeps at most one independent message screen alive at a time.
        MessageFragment frag = (MessageFragment) fm.findFragmentByTag(TAG);

        if (frag == null) {
            // Passing true for both flags marks this as the standalone variant;
            // showMessageFragment creates the in-panel one with false as the second flag.
            MessageFragment messageFragment = MessageFragment.newInstance(true, true);

            messageFragment.setListener(loadListener);

            FragmentTransaction transaction = fm.beginTransaction();

            transaction.addToBackStack(null);

            transaction.add(containerId, messageFragment, TAG);

            transaction.commit();
        }

        return TAG;
    }

    public static String showWebUrlFragment(FragmentManager fm, int containerId, LoadListener loadListener,
                                            NewsActionListener newsActionListener, OrderInfo orderInfo, Series series) {
        final String TAG = "FRAG_WEB_URL";

        // Same single-instance rule under "FRAG_WEB_URL". When one already exists, the orderInfo
        // and series from this call are not applied to it.
        WebUrlFragment frag = (WebUrlFragment) fm.findFragmentByTag(TAG);

        if (frag == null) {
            WebUrlFragment webUrlFragment = WebUrlFragment.newInstance(orderInfo, series);

            webUrlFragment.setCallbacks(loadListener, newsActionListener);

            FragmentTransaction transaction = fm.beginTransaction();

            transaction.addToBackStack(null);

            transaction.add(containerId, webUrlFragment, TAG);
            transaction.commit();
        }

        return TAG;
    }

    public static String showMoreFragment(FragmentManager fm, int cid, String color, int type, String titleName,
                                          int containerId, DocListener docListener, MessageListener messageListener,
                                          LoadListener loadListener) {

        long time = System.currentTimeMillis();
        String fragTag = "frag_more" + time;

        FragmentTransaction transaction = fm.beginTransaction();

        // Listeners are attached right after creation and before the add is committed, as on the
        // other timestamped screens.
        MoreFragment moreFragment = MoreFragment.newInstance(cid, color, type, titleName, time);
        moreFragment.setSources(messageListener, docListener, loadListener);
        transaction.addToBackStack(null);

        transaction.add(containerId, moreFragment, fragTag);

        transaction.commit();

        return fragTag;

    }

    public static String showSeriesFragment(FragmentManager fm, int sid, String tag, String wmUrl,
                                            int containerId, DocListener docListener,
                                            MessageListener messageListener, LoadListener loadListener) {

        long time = System.currentTimeMillis();
        String fragTag = "frag_series" + time;

        FragmentTransaction transaction = fm.beginTransaction();

        SeriesDetailFragment seriesFrag = SeriesDetailFragment.newInstance(sid, tag, wmUrl, time);
        seriesFrag.setListeners(docListener, messageListener, loadListener);
        transaction.addToBackStack(null);

        transaction.add(containerId, seriesFrag, fragTag);

        transaction.commit();


        // Records the access with code 2 for the series id and needs a logged-in user, like
        // showDetailFragment.
        StatisticHelper.recordAccess(sid, MyApplication.instance.user.id, 2);

        return fragTag;

    }

    public static String showSeriesChannelFragment(FragmentManager fm, Series series, OrderInfo orderInfo,
                                                   int containerId, LoadListener loadListener, ViewerListener viewerListener,
                                                   ItemInfoListener itemInfoListener, DataLoadListener dataLoadListener,
                                                   NewsActionListener newsActionListener, ChannelReloadListener channelReloadListener) {

        long time = System.currentTimeMillis();
        String fragTag = "frag_series_channel" + time;

        FragmentTransaction transaction = fm.beginTransaction();

        SeriesChannelFragment seriesFrag = SeriesChannelFragment.newInstance(orderInfo, series, time);

        // This screen takes the largest listener set. refreshFragments passes the same six
        // listeners in the same order when it rebinds one.
        seriesFrag.setListeners(loadListener, viewerListener, itemInfoListener, dataLoadListener, channelReloadListener, newsActionListener);

        transaction.addToBackStack(null);

        transaction.add(containerId, seriesFrag, fragTag);

        transaction.commit();

        return fragTag;

    }

    public static String showSearchFragment(FragmentManager fm, String txt, int containerId, DocListener docListener) {

        long time = System.currentTimeMillis();
        String fragTag = "frag_search" + time;

        // The search text is passed through newInstance, so it is fixed for this instance. A new
        // search opens another timestamped fragment rather than updating an existing one.
        SearchFragment searchFrag = SearchFragment.newInstance(txt, time);

        FragmentTransaction transaction = fm.beginTransaction();

        searchFrag.setResultCallback(docListener);

        transaction.addToBackStack(null);

        transaction.add(containerId, searchFrag, fragTag);

        transaction.commit();

        return fragTag;
    }

    public static void popAllBackStack(FragmentManager fm) {
        // The count is read once before popping. Each popBackStackImmediate runs synchronously, so
        // with 3 entries the loop pops exactly 3 and the stack is empty when it returns.
        int backStackCount = fm.getBackStackEntryCount();

        if (backStackCount != 0) {

            for (int i = 0; i < backStackCount; i++) {
                fm.popBackStackImmediate();
            }
        }
    }

    public static void showModifyNickNameDialog(FragmentManager fm, String tag, DialogHost dialogHost) {
        // The tag is supplied by the caller. Any fragment already present under it blocks a second
        // dialog, whatever that fragment's type.
        Fragment frag = fm.findFragmentByTag(tag);

        if (frag == null) {

            ModifyNickNameDialog modifyNickNameDialog = ModifyNickNameDialog.newInstance();

            modifyNickNameDialog.setCallback(dialogHost);

            addPersonalDialogFragment(fm, modifyNickNameDialog, tag);

        }
    }

    public static void showModifyPasswordDialog(FragmentManager fm, String tag, DialogOwner dialogOwner) {
        Fragment frag = fm.findFragmentByTag(tag);

        if (frag == null) {

            ModifyPasswordDialog modifyPassDialog = ModifyPasswordDialog.newInstance();

            modifyPassDialog.setCallback(dialogOwner);

            addPersonalDialogFragment(fm, modifyPassDialog, tag);

        }
    }

    public static void showEditInfoFragment(FragmentManager fm, String tag, EditInfoCallback editInfoCallback, LoadListener listener) {
        EditInfoFragment frag = (EditInfoFragment) fm.findFragmentByTag(tag);

        if (frag == null) {
            // The flag is true on phones and false on tablets. Every personal screen created here
            // receives the same !isPad() value.
            frag = EditInfoFragment.newInstance(!DisplayUtil.isPad());
            frag.setEditListener(editInfoCallback);
            frag.setCallback(listener);

            addPersonalFragment(fm, frag, tag);

        }
    }

    /**
     * On phones, the dialog fragment is added into R.id.personal_frag_container like an ordinary
     * screen and placed on the back stack. On tablets, the open transaction is passed to its show
     * method instead. The cast means frag must be a BaseDialogFragment whenever isPad is true.
     */
    private static void addPersonalDialogFragment(FragmentManager fm, Fragment frag, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        if(!DisplayUtil.isPad()) {
            ft.addToBackStack(null);
            ft.add(R.id.personal_frag_container, frag, tag).commit();
        } else {
            ((BaseDialogFragment)frag).show(ft, tag);
        }
    }

    /**
     * On phones, each personal screen is added on top and stacked, so back returns to the previous
     * one. On tablets, replace swaps out whatever is in the container without a back-stack entry,
     * so only one personal screen is visible there. Both paths commit at the end.
     */
    private static void addPersonalFragment(FragmentManager fm, Fragment frag, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        if(!DisplayUtil.isPad()) {
            ft.addToBackStack(null);
            ft.add(R.id.personal_frag_container, frag, tag);
        } else {
            ft.replace(R.id.personal_frag_container, frag, tag);
        }
        ft.commit();
    }

    public static void showSettingFragment(FragmentManager fm, String tag, SettingActionListener listener, LoadListener loadListener) {
        SettingFragment frag = (SettingFragment) fm.findFragmentByTag(tag);

        if (frag == null) {
            frag = SettingFragment.newInstance(!DisplayUtil.isPad());
            frag.setActionListener(listener);
            frag.setCallback(loadListener);

            addPersonalFragment(fm, frag, tag);

        }
    }

    /**
     * Worked example: a size of 5,242,880 bytes divided by 1024 twice gives 5.0, shown as "5.00M".
     * Nothing happens if no setting screen exists under the tag. The Long is unboxed, so size must
     * not be null.
     */
    public static void showFragmentCacheSize(Long size, FragmentManager fm, String tag) {
        SettingFragment frag = (SettingFragment) fm.findFragmentByTag(tag);

        if (frag != null) {
            DecimalFormat df = new DecimalFormat("0.00");
            String sizeStr = df.format((double) size / 1024 / 1024) + "M";
            frag.showCacheSize(sizeStr);
        }
    }

    public static void showMessageFragment(FragmentManager fm, String tag, LoadListener loadListener) {
        MessageFragment frag = (MessageFragment) fm.findFragmentByTag(tag);

        if (frag == null) {
            // A false second flag gives the in-panel message screen, as opposed to the standalone
            // one opened by showIndependentMessageFragment.
            frag = MessageFragment.newInstance(!DisplayUtil.isPad(), false);
            frag.setListener(loadListener);
            addPersonalFragment(fm, frag, tag);

        }
    }

    public static void showServiceFragment(FragmentManager fm, String tag, LoadListener loadListener) {
        ServiceFragment frag = (ServiceFragment) fm.findFragmentByTag(tag);

        if (frag == null) {
            frag = ServiceFragment.newInstance(!DisplayUtil.isPad());
            frag.setCallback(loadListener);
            addPersonalFragment(fm, frag, tag);

        }
    }

    public static void showPurchaseFragment(FragmentManager fm, String tag, boolean isExpire, LoadListener loadListener) {
        PersonalPurchaseFragment frag = (PersonalPurchaseFragment) fm.findFragmentByTag(tag);

        if (frag == null) {
            // isExpire is passed through unchanged; only the second flag depends on the device
            // type.
            frag = PersonalPurchaseFragment.newInstance(isExpire, !DisplayUtil.isPad());
            frag.setLoadListener(loadListener);
            addPersonalFragment(fm, frag, tag);

        }
    }

    public static void showAgreementFragment(FragmentManager fm, String tag, LoadListener loadListener) {
        AgreementFragment frag = (AgreementFragment) fm.findFragmentByTag(tag);

        if (frag == null) {
            frag = AgreementFragment.newInstance(!DisplayUtil.isPad());
            frag.setCallback(loadListener);
            addPersonalFragment(fm, frag, tag);

        }
    }

    public static void showAboutUsFragment(FragmentManager fm, String tag, LoadListener loadListener) {
        AboutUsFragment frag = (AboutUsFragment) fm.findFragmentByTag(tag);

        if (frag == null) {
            frag = AboutUsFragment.newInstance(!DisplayUtil.isPad());
            frag.setCallback(loadListener);
            addPersonalFragment(fm, frag, tag);

        }
    }

    public static void showActivateFragment(FragmentManager fm, String tag, LoadListener loadListener) {
        ActivateFragment frag = (ActivateFragment) fm.findFragmentByTag(tag);

        if (frag == null) {
            // As with the message screen, false as the second flag selects the in-panel variant.
            // showIndependentActivateFragment passes true for both flags.
            frag = ActivateFragment.newInstance(!DisplayUtil.isPad(), false);
            frag.setCallback(loadListener);
            addPersonalFragment(fm, frag, tag);

        }
    }

    public static String showIndependentActivateFragment(FragmentManager fm, int containerId, LoadListener loadListener) {
        final String TAG = "INDEPENDENT_ACTIVATE_FRAG";

        // Single-instance under "INDEPENDENT_ACTIVATE_FRAG". The tag is returned whether or not a
        // new fragment was added.
        ActivateFragment frag = (ActivateFragment) fm.findFragmentByTag(TAG);

        if (frag == null) {
            ActivateFragment activateFragment = ActivateFragment.newInstance(true, true);

            activateFragment.setCallback(loadListener);

            FragmentTransaction transaction = fm.beginTransaction();

            transaction.addToBackStack(null);

            transaction.add(containerId, activateFragment, TAG);

            transaction.commit();
        }

        return TAG;
    }

    public static void refreshFragments(FragmentManager fm, ArrayList<String> fragTags, MessageListener messageListener,
                                        ItemInfoListener itemInfoListener, DocListener docListener, LoadListener loadListener,
                                        ViewerListener viewerListener, DataLoadListener dataLoadListener,
                                        NewsActionListener newsActionListener, ChannelReloadListener channelReloadListener) {

        // Goes through each saved tag and skips null or empty ones. For each fragment still found
        // under a tag, it calls the setter that matches the fragment's type. Tags with no
        // fragment, and fragment types not checked below, are ignored.
        for (int i = 0, count = fragTags.size(); i < count; i++) {

            String fragTag = fragTags.get(i);

            if (!TextUtils.isEmpty(fragTag)) {

                Fragment frag = fm.findFragmentByTag(fragTags.get(i));

                if (frag != null) {

                    if (frag instanceof MoreFragment) {

                        ((MoreFragment) frag).setSources(messageListener, docListener, loadListener);

                    } else if (frag instanceof SeriesDetailFragment) {

                        ((SeriesDetailFragment) frag).setListeners(docListener, messageListener, loadListener);

                    } else if (frag instanceof BookDetailFragment) {

                        ((BookDetailFragment) frag).setListeners(messageListener, docListener, itemInfoListener, loadListener);

                    } else if (frag instanceof SearchFragment) {
                        ((SearchFragment) frag).setResultCallback(docListener);

                    } else if (frag instanceof MessageFragment) {
                        ((MessageFragment) frag).setListener(loadListener);

                    } else if (frag instanceof CategoryFragment) {
                        ((CategoryFragment) frag).setCallbacks(viewerListener, loadListener);

                    } else if (frag instanceof SeriesChannelFragment) {
                        ((SeriesChannelFragment) frag).setListeners(loadListener, viewerListener, itemInfoListener,
                                dataLoadListener, channelReloadListener, newsActionListener);
                    }

                }
            }
        }

    }

    /**
     * Sets fade animations and returns the transaction uncommitted, so the caller chooses the
     * operation and how to commit it.
     */
    public static FragmentTransaction beginAnimatedTransaction(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.alpha_in, R.animator.alpha_out);
        return ft;
    }

    public static void removeFragment(FragmentManager fm, Fragment frag) {
        // commitAllowingStateLoss lets the removal run even after the activity has saved its
        // state. The removal is lost if that saved state is later restored.
        beginAnimatedTransaction(fm).remove(frag).commitAllowingStateLoss();
    }

    /**
     * Looks up the eight personal-area tags and removes whichever fragments are present, all in
     * one transaction. The tags passed to the personal show* methods must be these strings for
     * their fragments to be cleared here. When none are present, an empty transaction is
     * committed.
     */
    public static void removePersonalFragments(FragmentManager fm) {
        Fragment settingFrag = fm.findFragmentByTag("frag_personal_setting");
        Fragment agreementFrag = fm.findFragmentByTag("frag_personal_agreement");
        Fragment aboutUsFrag = fm.findFragmentByTag("frag_personal_about_us");
        Fragment editInfoFrag = fm.findFragmentByTag("frag_personal_edit_info");
        Fragment messageFrag = fm.findFragmentByTag("frag_personal_message");
        Fragment purchaseFrag = fm.findFragmentByTag("frag_personal_purchase");
        Fragment serviceFrag = fm.findFragmentByTag("frag_personal_service");
        Fragment activateFrag = fm.findFragmentByTag("frag_personal_activate");

        FragmentTransaction ft = fm.beginTransaction();
        if (settingFrag != null) ft.remove(settingFrag);
        if (aboutUsFrag != null) ft.remove(aboutUsFrag);
        if (agreementFrag != null) ft.remove(agreementFrag);
        if (editInfoFrag != null) ft.remove(editInfoFrag);
        if (messageFrag != null) ft.remove(messageFrag);
        if (purchaseFrag != null) ft.remove(purchaseFrag);
        if (serviceFrag != null) ft.remove(serviceFrag);
        if (activateFrag != null) ft.remove(activateFrag);
        ft.commitAllowingStateLoss();

    }

    /**
     * Returns true when the given fragment's own child FragmentManager has no back-stack entries.
     * This refers to the fragment's nested stack, not the stack of the manager that holds it.
     */
    public static boolean hasNoChildBackStack(Fragment brotherFrag) {
        return brotherFrag.getChildFragmentManager().getBackStackEntryCount() == 0;
    }

}
