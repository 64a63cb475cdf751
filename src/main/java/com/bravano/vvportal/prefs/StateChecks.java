/*
 * Holds small integer tests over item and state codes; each method only compares its arguments
 * with fixed values and changes no state.
 */
package com.bravano.vvportal.prefs;

import com.bravano.vvportal.model.Accessory;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;

public class StateChecks {

    public static boolean isTerminalState(int curType) {
        return curType == 13 || curType == 7;
    }

    public static boolean isSubscriptionState(int type, int state) {
        return type == 1 && (state == 2 || state == 3 || state == 4);
    }

    public static boolean isPaidItem(Accessory curItem) {
        // Only BookItem instances with type 2, 3 or 4 give true; any other Accessory, including
        // null, gives false.
        boolean result = false;
        if (curItem instanceof BookItem) {
            int contentType = ((BookItem) curItem).type;
            if(contentType == 2 || contentType == 3 || contentType == 4){
                result = true;
            }
        }
        return result;
    }

    public static boolean hasCodes(Series series) {
        // True when extraBooks is non-null and non-empty; a null series throws.
        return series.extraBooks != null && !series.extraBooks.isEmpty();
    }

    public static boolean isType11(int type) {
        return type == 11;
    }

    public static boolean isType14(int type) {
        return type == 14;
    }

    public static boolean isType2(int type) {
        return type == 2;
    }

    public static boolean isType2To4(int type) {
        return type == 2 || type == 3 || type == 4;
    }
}
