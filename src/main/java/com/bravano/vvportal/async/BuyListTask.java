/*
 * Runnable queued by ContentLoader.loadBuyList that parses the bought-item list for the key and
 * type and announces the outcome by broadcast.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 加载购买列表 */
final class BuyListTask implements Runnable {
    final String key;
    final int type;

    BuyListTask(String key, int type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            int result = ApiResponseParser.parseBoughtItemList(key, type);
            // Only a parser result of exactly 1 counts as success; any other value, or an
            // exception, sends get_buy_list_fail.
            if (result == 1) {
                ContentLoader.broadcastSuccess("get_buy_list_success");
            } else {
                ContentLoader.broadcastFail("get_buy_list_fail");
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ContentLoader.broadcastFail("get_buy_list_fail");
        }
    }
}
