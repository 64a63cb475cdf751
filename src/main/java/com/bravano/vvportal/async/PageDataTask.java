/*
 * Runnable queued by ContentLoader.loadPageData that updates channels for the page key and sends
 * get_page_data_success only when the parser returns 1.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 加载页面数据 */
final class PageDataTask implements Runnable {
    final String pageKey;

    PageDataTask(String pageKey) {
        this.pageKey = pageKey;
    }

    @Override
    public void run() {
        try {
            // The arguments 8 and 5 are passed as they stand; any other result, or an exception,
            // gives get_page_data_fail.
            int result = ApiResponseParser.updateChannels(pageKey, 8, 5);

            if (result == 1) {
                ContentLoader.broadcastSuccess("get_page_data_success");
            } else {
                ContentLoader.broadcastFail("get_page_data_fail");
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ContentLoader.broadcastFail("get_page_data_fail");
        }
    }
}
