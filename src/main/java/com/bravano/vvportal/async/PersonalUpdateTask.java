/*
 * Runnable queued by UserWorker.updatePersonal that refreshes the user from the key and sends the
 * personal success broadcast for flag, or the fail broadcast with code 0 on an exception.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 更新个人信息 */
final class PersonalUpdateTask implements Runnable {
    final String key;
    final int flag;

    PersonalUpdateTask(String key, int flag) {
        this.key = key;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            ApiResponseParser.parseUserRefresh(key);
            // The data extra is the boxed Integer 0.
            UserWorker.broadcastPersonalSuccess(flag, 0);
        } catch (Exception e) {
            ErrorLogger.log(e);
            UserWorker.broadcastPersonalFail(0, flag);
        }
    }
}
