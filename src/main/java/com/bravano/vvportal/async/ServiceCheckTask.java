/*
 * Runnable queued by UserWorker.checkService that saves the service list for key and type. It
 * sends get_service_success only if the parser returned 1, and get_service_fail for any other
 * value or an exception.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 获取服务信息 */
final class ServiceCheckTask implements Runnable {
    final String key;
    final int type;

    ServiceCheckTask(String key, int type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            int result = ApiResponseParser.saveServiceList(key, type);
            if (result == 1) {
                UserWorker.broadcastServiceSuccess();
            } else {
                UserWorker.broadcastServiceFail();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            UserWorker.broadcastServiceFail();
        }
    }
}
