/*
 * Runnable queued by RegisterWorker.registerTwo that checks the channel for key and reports
 * through RegisterWorker, where type 43 maps to the register_two actions; exceptions report code
 * 0.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 注册第二步 */
final class RegisterTwoTask implements Runnable {
    final String key;
    final int type;

    RegisterTwoTask(String key, int type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            Object result = ApiResponseParser.checkChannel(key);
            RegisterWorker.broadcastRegisterSuccess(result, type);
        } catch (Exception e) {
            ErrorLogger.log(e);
            RegisterWorker.broadcastRegisterFail(0, type);
        }
    }
}
