/*
 * Static helpers for the book-set screens: they pick the buy, login or read action for a book,
 * bind book detail fields into text views, size banners and grid cells, and open links. Many
 * results depend on DisplayUtil's pad/phone and landscape checks and on app-wide state in
 * MyApplication.instance (current user, appInfo modes, theme), so the same call can give different
 * answers after rotation or login. getBookActionType produces an action code (2 buy, 1 login, 0
 * read) that getBookActionState, setActionButton and the three button setters reuse. Each detail
 * binder shows or hides one TextView and reports whether it shows text, and bindAllDetailTexts
 * combines all six. The helpers change views, which Android allows only on the main thread.
 */
package com.bravano.vvportal.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.pager2.BannerScrollAnimation;
import com.bravano.vvportal.pager2.PageScroller;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.dao.ShelfDao;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStatusInfo;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.async.ThumbnailUtil;
import com.bravano.vvportal.screen.DisplayUtil;
import com.zjupress.aHsBsV1.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds no fields; every member is static, so calls share no state apart from the app-wide
 * singletons they read.
 */
public class BookSetViews {

    /**
     * Reads detail.cover as a byte count and converts it to megabytes, e.g. "3145728" / 1024 /
     * 1024 = 3.0. Non-numeric text falls back to 0.0. The only caller, bindScoreText, checks first
     * that the string is non-empty.
     */
    private static double parseSizeMb(BookDetail detail) {
        double var2 = 0.0D;

        try {
            var2 = Double.parseDouble(detail.cover) / 1024.0D / 1024.0D;
        } catch (NumberFormatException ignored) {

        }

        return var2;
    }

    /**
     * Height is a ratio of the usable width: var0 picks the ratio pair and DisplayUtil.isPad picks
     * within it. var1 is subtracted from the screen width first, e.g. phone, var0 false, width
     * 1080, var1 40 gives 0.375 × 1040 = 390.
     */
    public static float getBannerHeight(boolean var0, int var1) {
        float var4;
        if(!var0) {
            if(DisplayUtil.isPad()) {
                var4 = 0.358F;
            } else {
                var4 = 0.375F;
            }
        } else if(DisplayUtil.isPad()) {
            var4 = 0.208F;
        } else {
            var4 = 0.31F;
        }

        float var5;
        // Only a landscape pad with var0 false also loses the big-banner margin on both sides
        // before the ratio is applied.
        if(DisplayUtil.isPad() && DisplayUtil.isLandscape() && !var0) {
            var5 = var4 * (DisplayUtil.getScreenWidth() * 1.0F - MyApplication.instance.getResources().getDimension(R.dimen.iv_big_banner_margin_pad_land) * 2.0F - (float)var1);
        } else {
            var5 = var4 * (DisplayUtil.getScreenWidth() * 1.0F - (float)var1);
        }

        return var5;
    }

    /**
     * Maps a charge type (var0) and flag (var1) to an action code: 2 buy, 1 login, 0 read. Type 3
     * gives 2 unless the flag is 2. Type 2 gives 1 only for a logged-in user of type 2 with flag
     * 1. Types 1 and 4 give 0. Any other type gives 2, e.g. (3,1) is 2, (3,2) is 0, (7,0) is 2.
     */
    public static int getBookActionType(int var0, int var1) {
        int var2 = 0;
        if(var0 == 3) {
            if(var1 != 2) {
                var2 = 2;
            }
        } else if(var0 == 2) {
            // With no logged-in user, type 2 always falls back to read (0).
            if(MyApplication.instance.user != null && MyApplication.instance.user.type == 2 && var1 == 1) {
                var2 = 1;
            }
        } else if(var0 != 1 && var0 != 4) {
            var2 = 2;
        }

        return var2;
    }

    /**
     * Computes the action code, then maps it only when var2 is 0: buy gives 0, login gives 1, read
     * gives 2. Any non-zero var2 gives 2. For example (3,1,0) has code 2 and returns 0. This is
     * the same mapping as getReadButtonType.
     */
    public static int getBookActionState(int var0, int var1, int var2) {
        int var3 = getBookActionType(var0, var1);
        if(var2 == 0) {
            if(var3 == 2) {
                var2 = 0;
            } else if(var3 == 1) {
                var2 = 1;
            } else {
                var2 = 2;
            }
        } else {
            var2 = 2;
        }

        return var2;
    }

    /**
     * Column count is 1 on a phone, 2 on a pad in portrait and 3 on a pad in landscape.
     */
    public static GridLayoutManager createGridLayoutManager(Context var0) {
        int var1 = 1;
        if(DisplayUtil.isPad()) {
            var1 = 2;
            if(DisplayUtil.isLandscape()) {
                var1 = 3;
            }
        }

        return new GridLayoutManager(var0, var1);
    }

    /**
     * Splits the screen width evenly into var3 columns with integer division, then removes the
     * margin and shadow on both sides, e.g. 1080 / 3 − 2·16 − 2·4 = 320.
     */
    private static int calcItemWidth(int var0, int var1, int var2, int var3) {
        return (var0 / var3 - var1 * 2 - var2 * 2);
    }

    /**
     * The flag icon shows only when both StateChecks pass and var0.flag is not 2. The return value
     * is 0 only in the hidden case where both checks pass and the flag is 2. Every other path
     * returns 2.
     */
    public static int updateFreeFlag(Series var0, ImageView var1) {
        byte var2;
        if(StateChecks.isTerminalState(var0.type) && StateChecks.isType2(var0.sellStatus)) {
            if(var0.flag == 2) {
                var1.setVisibility(View.INVISIBLE);
                var2 = 0;
            } else {
                var1.setVisibility(View.VISIBLE);
                var2 = 2;
            }
        } else {
            var1.setVisibility(View.INVISIBLE);
            var2 = 2;
        }

        return var2;
    }

    /**
     * Chooses the button from the action code and returns that code. var0 chooses between the two
     * image sets, and var3 true removes the button with GONE.
     */
    public static int setActionButton(boolean var0, BookItem var1, ImageView var2, boolean var3) {
        int var4 = getBookActionType(var1.chargeType, var1.flag);
        if(var4 == 2) {
            setBuyButton(var0, var2, var3);
        } else if(var4 == 1) {
            setLoginButton(var0, var2, var3);
        } else {
            setReadButton(var0, var2, var3);
        }

        return var4;
    }

    /**
     * Each of the three setters stores its action code in the R.id.book_set_action_free_type tag
     * even when the button is GONE. Code that reads the tag therefore sees the current action. The
     * stored value matches the code returned by getBookActionType.
     */
    private static void setBuyButton(boolean var0, ImageView var1, boolean var2) {
        if(!var2) {
            var1.setVisibility(View.VISIBLE);
            if(var0) {
                var1.setImageResource(R.mipmap.btn_book_set_buy);
            } else {
                var1.setImageResource(R.mipmap.btn_book_set_buy_2);
            }
        } else {
            var1.setVisibility(View.GONE);
        }

        var1.setTag(R.id.book_set_action_free_type, Integer.valueOf(2));
    }

    private static void setLoginButton(boolean var0, ImageView var1, boolean var2) {
        if(!var2) {
            var1.setVisibility(View.VISIBLE);
            if(var0) {
                var1.setImageResource(R.mipmap.btn_book_set_login);
            } else {
                var1.setImageResource(R.mipmap.btn_book_set_login_2);
            }
        } else {
            var1.setVisibility(View.GONE);
        }

        var1.setTag(R.id.book_set_action_free_type, Integer.valueOf(1));
    }

    private static void setReadButton(boolean var0, ImageView var1, boolean var2) {
        if(!var2) {
            var1.setVisibility(View.VISIBLE);
            if(var0) {
                var1.setImageResource(R.mipmap.btn_book_set_read);
            } else {
                var1.setImageResource(R.mipmap.btn_book_set_read_2);
            }
        } else {
            var1.setVisibility(View.GONE);
        }

        var1.setTag(R.id.book_set_action_free_type, Integer.valueOf(0));
    }

    /**
     * Builds the cover URL from the category fields, starts loading it into the view and returns
     * the URL to the caller. The view's parent must be a RelativeLayout, because its layout params
     * are cast to that type.
     */
    public static String loadCover(BookDetail var0, NetworkImageView var1, Resources var2) {
        String var3 = ImageLoader.getCoverUrl(var0.category.type, var0.category.companyIdentifier, var0.category.identifier, var0.category.cover, false);
        var1.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(var1, var3, true, var0.category.type);
        RelativeLayout.LayoutParams var5 = (RelativeLayout.LayoutParams)var1.getLayoutParams();
        int var4;
        int var6;
        // Categories that pass isType2To4 get a square cover of the media width plus a bottom
        // margin. Other categories get the book height and width, and their existing margins are
        // left untouched.
        if(StateChecks.isType2To4(var0.category.type)) {
            var4 = var2.getDimensionPixelSize(R.dimen.book_detail_book_width_media);
            var5.setMargins(0, 0, 0, var2.getDimensionPixelSize(R.dimen.m_layout_margin));
            var6 = var4;
        } else {
            var4 = var2.getDimensionPixelSize(R.dimen.book_detail_book_height);
            var6 = var2.getDimensionPixelSize(R.dimen.book_detail_book_width);
        }

        var5.height = var4;
        var5.width = var6;
        var1.setLayoutParams(var5);
        return var3;
    }

    /**
     * With var3 true only userId is appended. Otherwise serviceId comes first, then userId. "&" is
     * used if the URL already contains "?", and "?" if it does not, e.g. ("page", 7, 42, false)
     * gives "page?serviceId=7&userId=42". Values are appended as plain integers.
     */
    public static String appendUserParams(String var0, int var1, int var2, boolean var3) {
        if(var3) {
            if(var0.contains("?")) {
                var0 = var0 + "&userId=" + var2;
            } else {
                var0 = var0 + "?userId=" + var2;
            }
        } else if(var0.contains("?")) {
            var0 = var0 + "&serviceId=" + var1 + "&userId=" + var2;
        } else {
            var0 = var0 + "?serviceId=" + var1 + "&userId=" + var2;
        }

        return var0;
    }

    /**
     * Returns page var0 (zero-based) of size var1 as a new list and leaves the source unchanged.
     * With 10 items and a page size of 4, page 0 is items 0–3, page 2 is items 8–9 (the partial
     * tail), and page 3 starts at index 12 and comes back empty.
     */
    public static ArrayList getPageItems(int var0, int var1, ArrayList var2) {
        int var3 = var2.size();
        ArrayList var5 = new ArrayList();
        if((var0 + 1) * var1 <= var3) {
            for(int var4 = 0; var4 < var1; ++var4) {
                var5.add(var2.get(var0 * var1 + var4));
            }
        } else {
            for(var0 *= var1; var0 < var3; ++var0) {
                var5.add(var2.get(var0));
            }
        }

        return var5;
    }

    /**
     * Acts only on phones, and only when the activity is a BookSetActivity. Everywhere else the
     * call does nothing.
     */
    public static void refreshBookSetPage(Activity var0) {
        if(!DisplayUtil.isPad()) {
            if(var0 instanceof BookSetActivity) {
                ((BookSetActivity)var0).refreshPage();
            }
        }
    }

    /**
     * Passes false, so a view that does get hidden stays INVISIBLE and keeps its layout space.
     */
    public static void hideView(View var0) {
        setViewHidden(var0, false);
    }

    /**
     * Chooses the OrderInfo value by device: depth on a landscape pad, height on a portrait pad,
     * width on a phone. The view must be a RecyclerView child, because of the cast to
     * RecyclerView.LayoutParams.
     */
    public static void setTopMargin(View var0, OrderInfo var1) {
        float var2;
        if(DisplayUtil.isPad()) {
            if(DisplayUtil.isLandscape()) {
                var2 = var1.depth;
            } else {
                var2 = var1.height;
            }
        } else {
            var2 = var1.width;
        }

        // the margin is given in dp
        var2 *= DisplayUtil.getDisplayMetrics().density;
        RecyclerView.LayoutParams var4 = (RecyclerView.LayoutParams)var0.getLayoutParams();
        // Truncates toward zero after the density scaling, e.g. 5 × 1.5 = 7.5 becomes a 7 px top
        // margin.
        int var5 = (int)var2;
        var4.setMargins(0, var5, 0, 0);
        var0.setLayoutParams(var4);
    }

    /**
     * A null view is ignored. Codes 1, 2 and 3 show the audio, video and multimedia icons. Any
     * other code makes the view INVISIBLE, so it keeps its space.
     */
    public static void setFlagIcon(ImageView var0, int var1) {
        if(var0 != null) {
            if(var1 == 1) {
                var0.setVisibility(View.VISIBLE);
                var0.setImageResource(R.mipmap.book_flag_audio);
            } else if(var1 == 3) {
                var0.setVisibility(View.VISIBLE);
                var0.setImageResource(R.mipmap.book_flag_multimedia);
            } else if(var1 == 2) {
                var0.setVisibility(View.VISIBLE);
                var0.setImageResource(R.mipmap.book_flag_video);
            } else {
                var0.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void setTitleText(TextView var0, int var1, Resources var2) {
        if(StateChecks.isType2To4(var1)) {
            TextViewHelper.setTextOrEmpty(var0, var2.getString(R.string.sts_17001));
        } else {
            TextViewHelper.setTextOrEmpty(var0, var2.getString(R.string.sts_11027));
        }
    }

    /**
     * The dot shows only when appInfo.redDotMode is 1 and var1 is non-zero. Any other mode hides
     * it whatever the count.
     */
    public static void setRedDot(SuperTitleBar var0, int var1) {
        if(var0 != null) {
            if(MyApplication.instance.appInfo.redDotMode == 1) {
                if(var1 == 0) {
                    var0.setRedDotVisible(View.GONE);
                } else {
                    var0.setRedDotVisible(View.VISIBLE);
                }
            } else {
                var0.setRedDotVisible(View.GONE);
            }
        }

    }

    /**
     * Both flags are false, so bindPriceTexts leaves the price view VISIBLE whenever the charge
     * type is not 4.
     */
    public static void bindPriceText(BookItem var0, Resources var1, TextView var2, TextView var3) {
        bindPriceTexts(var0, var1, var2, var3, false, false);
    }

    /**
     * Charge types 1, 2 and 4 show the read count. Type 3 shows the read count when var1 is 0, and
     * otherwise the status-based string. Any other charge type leaves the view's text as it was.
     */
    public static void bindStatusText(BookDetail var0, int var1, Resources var2, TextView var3) {
        if(var0.category.chargeType != 1 && var0.category.chargeType != 4) {
            if(var0.category.chargeType == 2) {
                bindReadCount(var0, var3, var2);
            } else if(var0.category.chargeType == 3) {
                if(var1 == 0) {
                    bindReadCount(var0, var3, var2);
                } else {
                    TextViewHelper.setTextOrEmpty(var3, var2.getString(R.string.sts_11001, new Object[]{Integer.valueOf(var0.status)}));
                }
            }
        } else {
            bindReadCount(var0, var3, var2);
        }

    }

    /**
     * The category's isType2To4 check picks which of two format strings receives the count.
     */
    public static void bindReadCount(BookDetail var0, TextView var1, Resources var2) {
        TextViewHelper.setTextOrEmpty(var1, var2.getString(StateChecks.isType2To4(var0.category.type)?R.string.sts_11003:R.string.sts_11002, new Object[]{Integer.valueOf(var0.count)}));
    }

    /**
     * While isUpped is set, the button is selected and the separate view stops taking clicks.
     * Otherwise both revert.
     */
    public static void updateButtonState(BookStatusInfo var0, ImageButton var1, View var2) {
        if(var0.isUpped) {
            var1.setSelected(true);
            var2.setClickable(false);
        } else {
            var1.setSelected(false);
            var2.setClickable(true);
        }

    }

    public static void setViewCount(BookStatusInfo var0, TextView var1) {
        TextViewHelper.setTextOrEmpty(var1, String.valueOf(var0.upCount));
    }

    /**
     * If the field lookup or the write fails, the stack trace is printed and the pager keeps its
     * default scroller, so paging still works at normal speed.
     */
    public static void setViewPagerScroller(BannerScrollAnimation var0, ViewPager var1, int var2) {
        try {
            // swaps the pager's internal scroller to control the paging duration
            Field var5 = ViewPager.class.getDeclaredField("mScroller");
            var5.setAccessible(true);
            PageScroller var4 = new PageScroller(var1.getContext(), var0);
            var5.set(var1, var4);
            // The duration is set after the scroller is installed. It still takes effect because
            // the pager holds this same object.
            var4.duration = var2;
        } catch (NoSuchFieldException var3) {
            var3.printStackTrace();
        } catch (IllegalAccessException var6) {
            var6.printStackTrace();
        }

    }

    /**
     * Charge type 4 hides both texts but keeps their space and returns true. bindPriceTexts uses
     * that result to skip all price binding.
     */
    public static boolean setTextsVisibility(int var0, TextView var1, TextView var2) {
        boolean var4;
        if(var0 == 4) {
            var1.setVisibility(View.INVISIBLE);
            var2.setVisibility(View.INVISIBLE);
            var4 = true;
        } else {
            var1.setVisibility(View.VISIBLE);
            var2.setVisibility(View.VISIBLE);
            var4 = false;
        }

        return var4;
    }

    /**
     * Titles are passed through only for type 2, and a literal "null" string is treated as absent.
     * Other types clear both titles. The return value says whether titles were applied.
     */
    public static boolean setChannelTitle(int var0, String var1, String var2, ChannelTitleBar var3, boolean var4) {
        boolean var6;
        if(var0 == 2) {
            if(var1 != null && var1.equals("null")) {
                var1 = null;
            }

            if(var2 != null && var2.equals("null")) {
                var2 = null;
            }

            var3.setTitles(var1, var2, var4);
            var6 = true;
        } else {
            var3.setTitles((String)null, (String)null, var4);
            var6 = false;
        }

        return var6;
    }

    /**
     * resolveActivity checks that some installed activity can handle the intent, so startActivity
     * is never called when it would throw ActivityNotFoundException. The method returns false
     * instead.
     */
    private static boolean startActivityIfPossible(Activity var0, Intent var1) {
        boolean var3;
        if(var1.resolveActivity(var0.getPackageManager()) != null) {
            var0.startActivity(var1);
            var3 = true;
        } else {
            var3 = false;
        }

        return var3;
    }

    /**
     * Hides the view only when it is non-null and both ThumbnailUtil checks report false. var1
     * chooses GONE over INVISIBLE. It returns true only when it hid the view. If either check is
     * true, the view is left as it was and is not made visible.
     */
    public static boolean setViewHidden(View var0, boolean var1) {
        if(var0 != null) {
            boolean var2 = ThumbnailUtil.isQqConfigured();
            if(!ThumbnailUtil.isWechatConfigured() && !var2) {
                if(var1) {
                    var0.setVisibility(View.GONE);
                } else {
                    var0.setVisibility(View.INVISIBLE);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Each binder runs into its own local before the result is combined, so all six views update
     * even though && short-circuits. The method returns true only when none of them shows text,
     * letting a caller hide the whole block.
     */
    public static boolean bindAllDetailTexts(TextView var0, TextView var1, TextView var2, TextView var3, TextView var4, TextView var5, BookDetail var6, Resources var7) {
        boolean var8 = bindSubjectText(var3, var6, var7);
        boolean var12 = bindHighlightedText(var4, var6, var7);
        boolean var11 = bindScoreText(var2, var6, var7);
        boolean var9 = bindTypeLabel(var0, var6, var7);
        boolean var10 = bindIsbnText(var1, var6, var7);
        boolean var13 = bindExpireText(var5, var6, var7);
        return !var8 && !var12 && !var11 && !var9 && !var10 && !var13;
    }

    /**
     * Category type 0 shows the page count only when it is non-zero. Type 1 shows var1.type / 1000
     * only from 1000 up, with integer division, e.g. 2500 gives 2. Types 2–4 always show the page
     * count, even 0. Any other type leaves the text empty, and the view becomes GONE.
     */
    public static boolean bindTypeLabel(TextView var0, BookDetail var1, Resources var2) {
        String var4 = "";
        if(var1.category.type == 0) {
            if(var1.category.pageCount != 0) {
                var4 = var2.getString(R.string.sts_11024, new Object[]{Integer.valueOf(var1.category.pageCount)});
            }
        } else if(var1.category.type == 1) {
            if(var1.type >= 1000) {
                var4 = var2.getString(R.string.sts_11028, new Object[]{Integer.valueOf(var1.type / 1000)});
            }
        } else if(var1.category.type == 2) {
            var4 = var2.getString(R.string.sts_11033, new Object[]{Integer.valueOf(var1.category.pageCount)});
        } else if(var1.category.type == 3) {
            var4 = var2.getString(R.string.sts_11033, new Object[]{Integer.valueOf(var1.category.pageCount)});
        } else if(var1.category.type == 4) {
            var4 = var2.getString(R.string.sts_11033, new Object[]{Integer.valueOf(var1.category.pageCount)});
        }

        boolean var3;
        if(!TextUtils.isEmpty(var4)) {
            TextViewHelper.setTextOrEmpty(var0, var4);
            var0.setVisibility(View.VISIBLE);
            var3 = true;
        } else {
            var0.setVisibility(View.GONE);
            var3 = false;
        }

        return var3;
    }

    /**
     * Web links open only when a user is logged in, with that user's id appended. tel: opens the
     * dialer without placing a call, and mailto: opens a compose screen. Any other scheme, or a
     * web link with no user, returns false without starting anything.
     */
    public static boolean openUri(String var0, Activity var1) {
        boolean var2 = false;
        Intent var3 = new Intent();
        if(!var0.startsWith("http://") && !var0.startsWith("https://")) {
            if(var0.startsWith("tel:")) {
                var3.setAction("android.intent.action.DIAL");
                var3.setData(Uri.parse(var0));
                var2 = startActivityIfPossible(var1, var3);
            } else if(var0.startsWith("mailto:")) {
                var3.setAction("android.intent.action.SENDTO");
                var3.setData(Uri.parse(var0));
                var2 = startActivityIfPossible(var1, var3);
            } else if(var0.startsWith("sms:")) {
                // Keeps the text after the first colon under the smsto: scheme, e.g. "sms:12345"
                // becomes "smsto:12345".
                var0 = "smsto:" + var0.substring(var0.indexOf(":") + 1);
                if(var0.startsWith("smsto:")) {
                    var3.setAction("android.intent.action.SENDTO");
                    var3.setData(Uri.parse(var0));
                    var2 = startActivityIfPossible(var1, var3);
                }
            }
        } else if(MyApplication.instance.user != null) {
            // serviceId -1 never reaches the URL, because var3 true makes appendUserParams add
            // userId only.
            var0 = appendUserParams(var0, -1, MyApplication.instance.user.id, true);
            Uri var4 = Uri.parse(var0);
            var3.setAction("android.intent.action.VIEW");
            var3.setData(var4);
            var2 = startActivityIfPossible(var1, var3);
        }

        return var2;
    }

    /**
     * The view is visible only when the list has an element at index var2, e.g. size 3 with var2 2
     * shows it and var2 3 hides it. A null or empty list always hides it. var3 chooses GONE over
     * INVISIBLE.
     */
    public static boolean setItemVisibility(ArrayList var0, View var1, int var2, boolean var3) {
        boolean var4;
        if(var0 != null && !var0.isEmpty() && var0.size() > var2) {
            var1.setVisibility(View.VISIBLE);
            var4 = true;
        } else {
            if(var3) {
                var1.setVisibility(View.GONE);
            } else {
                var1.setVisibility(View.INVISIBLE);
            }

            var4 = false;
        }

        return var4;
    }

    // returns true only for state 0, which is stored as free type 1
    private static boolean setFreeType(BookItem var0, int var1) {
        // States 4, 1, 3 and 2 are stored unchanged as the level. Any other value apart from 0
        // leaves the level as it was and returns false.
        if(var1 == 4) {
            var0.level = 4;
        } else if(var1 == 1) {
            var0.level = 1;
        } else if(var1 == 3) {
            var0.level = 3;
        } else {
            if(var1 == 0) {
                var0.level = 1;
                return true;
            }

            if(var1 == 2) {
                var0.level = 2;
            }
        }

        return false;
    }

    /**
     * Starts from the natural book width and shrinks it only when the screen cannot fit 6, 4 or 3
     * full slots (landscape pad, portrait pad, phone). Height is always 1.3 × width, truncated.
     * The array holds width, height, vertical shadow, horizontal shadow, width plus the delete
     * button and two horizontal shadows, and height plus the top margin and two vertical shadows.
     */
    public static int[] getBookCellSizes() {
        int var0 = MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.card_shadow_vertical);
        int var1 = MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.card_shadow_horizontal);
        int var2 = MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.bs_book_btn_delete_size);
        int var3 = MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.bs_item_layout_margin_t);
        int var4 = (int)MyApplication.instance.getResources().getDimension(R.dimen.bs_book_bg_width);
        int var5 = (int)MyApplication.instance.getResources().getDimension(R.dimen.bs_item_layout_margin_h);
        // A slot is the book width plus margin and shadow on each side. With book 300, margin 16
        // and shadow 4 a slot is 340. A 1080 px phone exceeds 3 × 340 = 1020 and keeps 300. A 960
        // px phone gets 960 / 3 − 32 − 8 = 280, giving height 364.
        int var6 = var5 * 2 + var4 + var1 * 2;
        int var7 = DisplayUtil.getScreenWidth();
        if(DisplayUtil.isPad()) {
            if(DisplayUtil.isLandscape()) {
                if(var7 <= var6 * 6) {
                    var4 = calcItemWidth(var7, var5, var1, 6);
                }
            } else if(var7 <= var6 * 4) {
                var4 = calcItemWidth(var7, var5, var1, 4);
            }
        } else if(var7 <= var6 * 3) {
            var4 = calcItemWidth(var7, var5, var1, 3);
        }

        int var8 = (int)((double)var4 * 1.3D);
        return new int[]{var4, var8, var0, var1, var2 + var1 * 2 + var4, var3 + var0 * 2 + var8};
    }

    /**
     * var8 is the available width and var9 the height-to-width ratio. When var8 exceeds var0 times
     * the column count (6 landscape pad, 5 portrait pad, 4 phone), the inputs come back unchanged.
     * Otherwise the width is recomputed after a 40 px (pad) or 20 px (phone) allowance.
     */
    public static int[] calcBookCellSizes(int var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8, double var9) {
        int var11 = var0;
        int var12 = var1;
        int var13 = var2;
        if(DisplayUtil.isPad()) {
            if(DisplayUtil.isLandscape()) {
                if(var8 > var0 * 6) {
                    return new int[]{var0, var1, var2, var3, var4, var5};
                }

                var11 = (var8 - 40) / 6;
                var12 = (int)((double)var11 * var9);
                var3 = var12 - var6;
                var13 = (int)((double)var3 / var9);
                var4 = var12 - var7;
                var5 = (int)((double)var4 / var9);
            } else {
                if(var8 > var0 * 5) {
                    return new int[]{var0, var1, var2, var3, var4, var5};
                }

                var11 = (var8 - 40) / 5;
                var12 = (int)((double)var11 * var9);
                var3 = var12 - var6;
                var13 = (int)((double)var3 / var9);
                var4 = var12 - var7;
                var5 = (int)((double)var4 / var9);
            }
        } else {
            if(var8 > var0 * 4) {
                return new int[]{var0, var1, var2, var3, var4, var5};
            }

            var11 = (var8 - 20) / 4;
            // Phone example: var8 1000, var0 300, ratio 1.5, var6 47, var7 27. Since 1000 ≤ 1200:
            // width 980 / 4 = 245, height 367, var3 320, var13 213, var4 340, var5 226. The
            // recalculated array puts var5 before var4.
            var12 = (int)((double)var11 * var9);
            var3 = var12 - var6;
            var13 = (int)((double)var3 / var9);
            var4 = var12 - var7;
            var5 = (int)((double)var4 / var9);
        }

        return new int[]{var11, var12, var13, var3, var5, var4};
    }

    /**
     * Looks up the book's list position from mBooksIndex. It returns null when there is no entry,
     * the book list is empty or setFreeType reports state 0. setFreeType still writes the book's
     * level before null is returned. Otherwise the result comes from ShelfDao.computeProgress.
     */
    public static int[] getDisplaySizes(Series var0, int var1, int var2, int var3) {
        Integer var4 = (Integer)var0.mBooksIndex.get(var1);
        int[] var5;
        if(var4 != null) {
            var1 = var4.intValue();
            if(!var0.mBooks.isEmpty()) {
                if(!setFreeType((BookItem)var0.mBooks.get(var1), var2)) {
                    var5 = ShelfDao.getInstance().computeProgress(var0, var3);
                } else {
                    var5 = null;
                }
            } else {
                var5 = null;
            }
        } else {
            var5 = null;
        }

        return var5;
    }

    /**
     * Any non-zero var1 gives 2. With var1 0, code 2 gives 0, code 1 gives 1 and anything else
     * gives 2.
     */
    public static int getReadButtonType(int var0, int var1) {
        if(var1 == 0) {
            if(var0 == 2) {
                var1 = 0;
            } else if(var0 == 1) {
                var1 = 1;
            } else {
                var1 = 2;
            }
        } else {
            var1 = 2;
        }

        return var1;
    }

    /**
     * Like refreshBookSetPage, runs only on phones with a BookSetActivity, but calls updatePage.
     */
    public static void onBookSetUpdate(Activity var0) {
        if(!DisplayUtil.isPad()) {
            if(var0 instanceof BookSetActivity) {
                ((BookSetActivity)var0).updatePage();
            }
        }
    }

    public static void setDefaultBackground(View var0) {
        var0.setBackgroundColor(MyApplication.instance.theme.backgroundColor);
    }

    /**
     * Each branch removes the rule the other adds, so switching alignment never leaves both rules
     * set. Rule 16 is anchored to R.id.ib_news_share. The parent must be a RelativeLayout.
     */
    public static void setShareAlignment(View var0, boolean var1) {
        RelativeLayout.LayoutParams var2 = (RelativeLayout.LayoutParams)var0.getLayoutParams();
        if(var1) {
            var2.removeRule(16);
            var2.addRule(21);
        } else {
            var2.removeRule(21);
            var2.addRule(16, R.id.ib_news_share);
        }

        var0.setLayoutParams(var2);
    }

    /**
     * The detail and resources are not read; the text is always set to null through
     * TextViewHelper.
     */
    public static void clearText(TextView var0, BookDetail var1, Resources var2) {
        TextViewHelper.setTextOrEmpty(var0, (String)null);
    }

    /**
     * Same rule as setChannelTitle, but also hides the bar when both titles end up null. Empty
     * strings still count as present, so the bar then shows with empty titles. Types other than 2
     * clear the titles and hide the bar.
     */
    public static boolean setChannelTitleVisible(int var0, String var1, String var2, ChannelTitleBar var3, boolean var4) {
        boolean var6;
        if(var0 == 2) {
            if(!TextUtils.isEmpty(var1) && var1.equals("null")) {
                var1 = null;
            }

            if(!TextUtils.isEmpty(var2) && var2.equals("null")) {
                var2 = null;
            }

            if(var1 == null && var2 == null) {
                var3.setVisibility(View.GONE);
            } else {
                var3.setVisibility(View.VISIBLE);
                var3.setTitles(var1, var2, var4);
            }

            var6 = true;
        } else {
            var3.setTitles((String)null, (String)null, var4);
            var3.setVisibility(View.GONE);
            var6 = false;
        }

        return var6;
    }

    /**
     * Charge type 4 hides both views and binds nothing. Types 1 and 2 put a fixed label in var3
     * and the price in var2. Other types put the price in var3 and the discount price in var2. The
     * price comes from TextViewHelper.getPriceByTime.
     */
    public static void bindPriceTexts(BookItem var0, Resources var1, TextView var2, TextView var3, boolean var4, boolean var5) {
        if(!setTextsVisibility(var0.chargeType, var2, var3)) {
            double var6 = TextViewHelper.getPriceByTime(var0);
            if(var0.chargeType == 1) {
                TextViewHelper.setTextOrEmpty(var3, var1.getString(R.string.sts_13022));
                TextViewHelper.setPriceTextWithFlag(var1, var2, var6, var4);
            } else if(var0.chargeType == 2) {
                TextViewHelper.setTextOrEmpty(var3, var1.getString(R.string.sts_13018));
                TextViewHelper.setPriceTextWithFlag(var1, var2, var6, var4);
            } else {
                TextViewHelper.setPriceText(var1, var3, var6);
                TextViewHelper.setDiscountPriceText(var1, var2, var0.discount, var6, var4);
            }

            var2.setVisibility(View.VISIBLE);
            // var2 is set VISIBLE first and then hidden only when var4 is true and var5 is false,
            // so a recycled view never keeps an earlier hidden state.
            if(var4 && !var5) {
                var2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Clears every margin, including a top margin set earlier by setTopMargin. The view must be a
     * RecyclerView child.
     */
    public static void resetMargin(View var0) {
        RecyclerView.LayoutParams var1 = (RecyclerView.LayoutParams)var0.getLayoutParams();
        var1.setMargins(0, 0, 0, 0);
        var0.setLayoutParams(var1);
    }

    public static void bindSubtitleText(TextView var0, BookDetail var1, Resources var2) {
        TextViewHelper.setTextOrEmpty(var0, var2.getString(StateChecks.isType2To4(var1.category.type)?R.string.sts_11015:R.string.sts_11016));
    }

    /**
     * A null view is ignored; the entry shows only when appInfo.redDotMode is 1.
     */
    public static void setRedDotEntryVisible(View var0) {
        if(var0 != null) {
            if(MyApplication.instance.appInfo.redDotMode == 1) {
                var0.setVisibility(View.VISIBLE);
            } else {
                var0.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null view is ignored; the entry shows only when appInfo.optionalEntryMode is 1.
     */
    public static void setOptionalEntryVisible(View var0) {
        if(var0 != null) {
            if(MyApplication.instance.appInfo.optionalEntryMode == 1) {
                var0.setVisibility(View.VISIBLE);
            } else {
                var0.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An updatedAt of 0 counts as absent and hides the view. Any other value is formatted as a
     * long, and the method returns true.
     */
    private static boolean bindExpireText(TextView var0, BookDetail var1, Resources var2) {
        boolean var3 = true;
        if(var1.category.updatedAt == 0L) {
            var0.setVisibility(View.GONE);
            var3 = false;
        } else {
            var0.setVisibility(View.VISIBLE);
            TextViewHelper.setTextOrEmpty(var0, var2.getString(R.string.sts_13041, new Object[]{Long.valueOf(var1.category.updatedAt)}));
        }

        return var3;
    }

    /**
     * Text is the resource prefix plus the description. The first three characters take the item
     * text colour and the rest take blue. The text is set directly, not through TextViewHelper,
     * because it carries spans.
     */
    private static boolean bindHighlightedText(TextView var0, BookDetail var1, Resources var2) {
        boolean var3 = false;
        if(!TextUtils.isEmpty(var1.description)) {
            var0.setVisibility(View.VISIBLE);
            String var4 = var2.getString(R.string.sts_11007) + var1.description;
            SpannableString var5 = new SpannableString(var4);
            var5.setSpan(new ForegroundColorSpan(var2.getColor(R.color.book_detail_book_item_text)), 0, 3, 0);
            var5.setSpan(new ForegroundColorSpan(var2.getColor(R.color.blue)), 3, var4.length(), 0);
            var0.setText(var5);
            var3 = true;
        } else {
            var0.setVisibility(View.GONE);
        }

        return var3;
    }

    /**
     * Shown only for a non-empty publisher. The return value says whether it is shown.
     */
    private static boolean bindSubjectText(TextView var0, BookDetail var1, Resources var2) {
        boolean var3 = true;
        if(!TextUtils.isEmpty(var1.category.publisher)) {
            var0.setVisibility(View.VISIBLE);
            TextViewHelper.setTextOrEmpty(var0, var2.getString(R.string.sts_11005, new Object[]{var1.category.publisher}));
        } else {
            var0.setVisibility(View.GONE);
            var3 = false;
        }

        return var3;
    }

    /**
     * Shown only for a non-empty title, formatted into its resource string.
     */
    private static boolean bindIsbnText(TextView var0, BookDetail var1, Resources var2) {
        boolean var3 = true;
        if(TextUtils.isEmpty(var1.title)) {
            var0.setVisibility(View.GONE);
            var3 = false;
        } else {
            var0.setVisibility(View.VISIBLE);
            TextViewHelper.setTextOrEmpty(var0, var2.getString(R.string.sts_11020, new Object[]{var1.title}));
        }

        return var3;
    }

    /**
     * Formats parseSizeMb's result to two decimals, e.g. "1572864" gives "1.50". Non-numeric text
     * gives "0.00". Category types 0 and 1 use one format string and all other types use the
     * other.
     */
    private static boolean bindScoreText(TextView var0, BookDetail var1, Resources var2) {
        boolean var3 = false;
        if(!TextUtils.isEmpty(var1.cover)) {
            var0.setVisibility(View.VISIBLE);
            String var7 = (new DecimalFormat("0.00")).format(parseSizeMb(var1));
            String var5;
            if(var1.category.type != 0 && var1.category.type != 1) {
                var5 = var2.getString(R.string.sts_11030, new Object[]{var7});
            } else {
                var5 = var2.getString(R.string.sts_11021, new Object[]{var7});
            }

            TextViewHelper.setTextOrEmpty(var0, var5);
            var3 = true;
        } else {
            var0.setVisibility(View.GONE);
        }

        return var3;
    }

    /**
     * Always shows the same resource string; the detail is not read.
     */
    public static void bindDateText(TextView var0, BookDetail var1, Resources var2) {
        StringBuilder var3 = new StringBuilder();
        var3.append(var2.getString(R.string.sts_11035));
        TextViewHelper.setTextOrEmpty(var0, var3.toString());
    }

}
