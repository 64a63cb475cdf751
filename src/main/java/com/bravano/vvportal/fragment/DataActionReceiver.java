/*
 * Routes local broadcasts to the matching loader method of a BookStoreDataFragment, with one case
 * for each action string. For example, the get_category_data broadcast sent by
 * DiscoverFragment.requestCategoryData ends in loadCategoryPage. Most handlers receive the intent
 * so they can read its extras. The two search actions instead trigger reloadServices and reloadAll
 * without it.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DataActionReceiver extends BroadcastReceiver {

    final BookStoreDataFragment fragment;

    DataActionReceiver(BookStoreDataFragment fragment) {
        this.fragment = fragment;
    }

    public void onReceive(Context paramContext, Intent paramIntent) {
        // Actions that are not listed fall to the default branch and are ignored. A new action
        // needs both a case here and an entry in the IntentFilter it is registered with.
        switch(paramIntent.getAction()){
            case "get_service_data" :
                this.fragment.loadRecords(paramIntent);
                break;
            case "get_book_set_data" :
                this.fragment.loadBookSetsFromIntent(paramIntent);
                break;
            case "get_rec_data":
                this.fragment.loadRecommendFromIntent(paramIntent);
                break;
            case "get_category_data":
                this.fragment.loadCategoryPage(paramIntent);
                break;
            case "bs_get_data":
                this.fragment.reloadBookSetsFromIntent(paramIntent);
                break;
            case "bs_series_get_data":
                this.fragment.updateSeriesPayStatus(paramIntent);
                break;
            case "per_get_purchase":
                this.fragment.loadRecordsFromIntent(paramIntent);
                break;
            case "per_get_msg":
                this.fragment.loadSeriesFromIntent(paramIntent);
                break;
            case "search_get_keyword":
                this.fragment.reloadServices();
                break;
            case "search_get_record":
                this.fragment.reloadAll();
                break;
            default:
                break;
        }
    }
}
