/*
 * Runnable queued by UserWorker.queryPersonal that parses a bought-item list and reports through
 * UserWorker's personal broadcasts, keyed by flag.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 查询个人信息数据 */
final class PersonalInfoTask implements Runnable {
    final String key;
    final int type;
    final int flag;

    PersonalInfoTask(String key, int type, int flag) {
        this.key = key;
        this.type = type;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            int result = ApiResponseParser.parseBoughtItemList(key, type);
            // Success requires a result of 1 and sends null data; any other result or an exception
            // sends the fail broadcast with code 0.
            if (result == 1) {
                UserWorker.broadcastPersonalSuccess(flag, null);
            } else {
                UserWorker.broadcastPersonalFail(0, flag);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            UserWorker.broadcastPersonalFail(0, flag);
        }
    }
}
