/*
 * Runnable queued by RegisterWorker.uploadAvatar that parses a user login from the image bytes and
 * reports it through RegisterWorker's broadcasts under type; exceptions report code 0.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 上传头像，返回登录信息 */
final class UploadAvatarTask implements Runnable {
    final byte[] data;
    final int type;

    UploadAvatarTask(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            Object result = ApiResponseParser.parseUserLogin(data);
            RegisterWorker.broadcastRegisterSuccess(result, type);
        } catch (Exception e) {
            ErrorLogger.log(e);
            RegisterWorker.broadcastRegisterFail(0, type);
        }
    }
}
