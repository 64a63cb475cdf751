/*
 * Formats prices and text for TextViews and validates login input. Prices are formatted through
 * string resource sts_13006, and zero prices show a four-space placeholder instead. The text
 * setters turn null, empty and the literal "null" into an empty string.
 */
package com.bravano.vvportal.helper;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.model.BookItem;
import com.zjupress.aHsBsV1.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewHelper {
    public static double getPriceByTime(BookItem bookItem) {
        // Uses discountPrice only when start, end and discount price are all nonzero and server
        // time lies strictly between start and end. For example, start 100 and end 200 give the
        // discount at time 150 and the full price at time 200.
        if (bookItem.discountStart == 0 || bookItem.discountEnd == 0 || bookItem.discountPrice == 0) {
            return bookItem.price;
        }

        if (MyApplication.instance.serverTime > bookItem.discountStart && MyApplication.instance.serverTime < bookItem.discountEnd) {
            return bookItem.discountPrice;
        } else {
            return bookItem.price;
        }
    }

    public static void setFreeBackground(Resources resources, TextView textView) {
        textView.setBackground(resources.getDrawable(R.drawable.bg_corner_free_pay));
    }

    public static void setPriceText(Resources resources, TextView textView, double price) {
        if (price == 0) {
            textView.setText("    ");
        } else {
            textView.setText(resources.getString(R.string.sts_13006, price));
        }
    }

    /**
     * 设置原价文本：原价为0或不高于优惠价时显示空白，否则显示原价
     */
    public static void setDiscountPriceText(Resources resources, TextView textView, double price, double discountPrice, boolean isLongFirst) {
        if (price == 0 || price <= discountPrice)
            textView.setText("    ");
        else
            TextViewHelper.setTextOrEmpty(textView, resources.getString(R.string.sts_13006, price));
    }

    public static void setPriceTextWithFlag(Resources resources, TextView textView, double price, boolean flagFloatPrice) {
        if (price == 0) {
            textView.setText("    ");
        } else {
            TextViewHelper.setTextOrEmpty(textView, resources.getString(R.string.sts_13006, price));
        }
    }

    public static void setTextOrEmpty(TextView textView, String newText) {
        if (TextUtils.isEmpty(newText) || newText.equals("null")) {
            newText = "";
        }
        textView.setText(newText);
    }

    /**
     * Phone numbers must be 11 digits starting with 1 followed by a digit from 2 to 9, for example
     * 12000000000. Emails need a local part, @, a domain and a 2 to 4 letter final part. Both
     * patterns are compiled on every call.
     */
    public static boolean isValidPhoneOrEmail(String input) {
        Pattern phoneP = Pattern.compile("^[1][2-9][0-9]{9}$");
        Pattern emailP = Pattern.compile("^[A-Z0-9a-z\\._%+-]+@[A-Za-z0-9\\.\\-]+\\.[A-Za-z]{2,4}$");
        Matcher matcher = phoneP.matcher(input);
        boolean isValid = matcher.matches();
        if (isValid) {
            return true;
        }
        matcher = emailP.matcher(input);
        isValid = matcher.matches();
        if (isValid) {
            return true;
        }
        return false;
    }

    public static String nullToEmpty(String s) {
        if (TextUtils.isEmpty(s) || s.equals("null")) {
            s = "";
        }
        return s;
    }

    public static void setPriceBackground(Resources resources, TextView textView) {
        textView.setBackground(resources.getDrawable(R.drawable.bg_corner_price));
    }

    /**
     * Accepts any 6 to 16 characters except line terminators.
     */
    public static boolean isValidPassword(String input) {
        String expression = "^.{6,16}$";
        Pattern p = Pattern.compile(expression);
        Matcher matcher = p.matcher(input);
        return matcher.matches();
    }
}
