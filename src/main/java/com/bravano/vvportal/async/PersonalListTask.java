/*
 * Runnable queued by UserWorker.loadPersonalList that loads messages in one of two forms chosen by
 * type, then reports through UserWorker's personal broadcasts using type as the flag.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

import java.util.ArrayList;

/** 加载个人列表数据（消息） */
final class PersonalListTask implements Runnable {
    final int type;
    final String key;
    final boolean isOnline;
    final int offset;
    final int limit;

    PersonalListTask(int type, String key, boolean isOnline, int offset, int limit) {
        this.type = type;
        this.key = key;
        this.isOnline = isOnline;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public void run() {
        try {
            // Type 83 loads messages without books and reports null data, and type 81 reports the
            // loaded list. Any other type does nothing and sends no broadcast, so a waiting
            // receiver gets no answer.
            if (type == 83) {
                ApiResponseParser.loadMessagesWithoutBooks(key, isOnline, offset, limit);
                UserWorker.broadcastPersonalSuccess(type, null);
            } else if (type == 81) {
                ArrayList list = ApiResponseParser.loadMessages(key, isOnline, offset, limit);
                UserWorker.broadcastPersonalSuccess(type, list);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            UserWorker.broadcastPersonalFail(0, type);
        }
    }
}
