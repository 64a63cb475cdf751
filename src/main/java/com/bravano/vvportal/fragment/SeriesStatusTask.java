/*
 * Runs on the app executor: it collects each series (type 2) on the shelf into a JSON array of id
 * and identifier, and a map from series id to its book id string and identifier, then posts them
 * through BookshelfWorker under the fragment's requestTag. Each path leads to requestSync:
 * directly when offline or after a JSON error, or through SeriesStatusCallback when the request
 * finishes.
 */
package com.bravano.vvportal.fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.async.BookshelfWorker;

class SeriesStatusTask implements Runnable{
    final BookshelfFragment fragment;

    SeriesStatusTask(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ArrayList<ShelfItem> item = fragment.adapter.getBooks();

        HashMap<Integer, String[]> seriesMap = new HashMap<>();
        JSONArray sJO = new JSONArray();

        try {
            for (ShelfItem i : item) {
                if (i.type == 2) {
                    JSONObject j = new JSONObject();
                    // A series keeps its identifier in name (see Accessory).
                    j.put("seriesId", i.item.id);
                    j.put("seriesIdentifier", i.item.name);
                    sJO.put(j);
                    // Holds the series' book id string at index 0 and its identifier at index 1,
                    // keyed by series id.
                    String[] data = new String[2];
                    data[0] = ((Series) i.item).bookIdStr;
                    data[1] = i.item.name;
                    seriesMap.put(i.item.id, data);
                }
            }

            if (ApiClient.isNetworkConnected()) {
                // A shelf with no series still posts an empty array, "[]".
                BookshelfWorker.postShelfRequest(fragment.requestTag, new SeriesStatusCallback(this), sJO.toString(), seriesMap);
            } else {
                fragment.requestSync();
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
            fragment.requestSync();
        }
    }
}
