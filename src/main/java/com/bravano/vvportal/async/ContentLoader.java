/*
 * Static entry points that queue page-data and buy-list tasks on the application's shared
 * executor, plus the broadcast helpers those tasks call when they finish. The broadcasts carry no
 * extras, only the action string passed in.
 */
package com.bravano.vvportal.async;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;

/**
 * 数据加载器，负责异步加载页面数据和购买列表
 *
 */
public class ContentLoader {

    /**
     * 加载页面数据
     *
     * @param url 请求数据
     */
    public static void loadPageData(String url) {
        // MyApplication.instance must already be set, because the executor is read from it at call
        // time.
        MyApplication.instance.executor.execute(new PageDataTask(url));
    }

    /**
     * 加载购买列表
     *
     * @param url  请求数据
     * @param flag 记录标识
     */
    public static void loadBuyList(String url, int flag) {
        MyApplication.instance.executor.execute(new BuyListTask(url, flag));
    }

    /** 发送加载失败广播 */
    static void broadcastFail(String action) {
        Intent intent = new Intent(action);
        BroadcastHelper.sendBroadcast(intent);
    }

    /** 发送加载成功广播 */
    static void broadcastSuccess(String action) {
        Intent intent = new Intent(action);
        BroadcastHelper.sendBroadcast(intent);
    }
}
