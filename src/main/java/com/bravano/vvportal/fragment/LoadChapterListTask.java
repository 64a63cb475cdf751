/*
 * Loads the channels of one page id off the main thread, caches them in the data fragment's
 * pageData under that id, and broadcasts. The flags and the tag pass through unchanged. If loading
 * fails, the cache is left unchanged.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;

class LoadChapterListTask implements Runnable {

    final int id;
    final boolean getDbData;
    final boolean scrollList;
    final String tag;
    final BookStoreDataFragment fragment;

    LoadChapterListTask(BookStoreDataFragment fragment, int id, boolean getDbData, boolean scrollList, String tag) {
        this.fragment = fragment;
        this.id = id;
        this.getDbData = getDbData;
        this.scrollList = scrollList;
        this.tag = tag;
    }

    public void run()
    {
        try
        {
            ArrayList localArrayList = BookDao.getInstance().loadChannelsWithDetail(id);
            // A later load of the same id replaces the cached list. The put comes before the
            // broadcast so receivers find the data.
            fragment.pageData.put(id, localArrayList);
            fragment.broadcastRecommend(getDbData, scrollList, tag);

        }catch (Exception ex){
            ErrorLogger.log(ex);
        }
    }
}
