package com.bravano.vvportal.async;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;

import java.io.Serializable;

/**
 * 更多数据加载管理器
 * <p>
 * 负责异步加载更多图书列表数据。
 *
 */
public class MoreWorker {

    /**
     * 加载更多图书数据
     *
     * @param suffix 广播后缀（用于区分不同页面实例）
     * @param data   请求数据
     */
    public static void loadMore(String suffix, String data) {
        // The suffix is appended to both result actions, so several pages can listen without
        // receiving each other's results.
        MyApplication.instance.executor.execute(new MoreTask(suffix, data));
    }

    /**
     * 发送加载失败广播
     *
     * @param code   错误码
     * @param suffix 广播后缀
     */
    static void broadcastMoreFail(int code, String suffix) {
        Intent intent = new Intent("more_fail" + suffix);
        intent.putExtra("key_worker_error_code", code);

        BroadcastHelper.sendBroadcast(intent);
    }


    /**
     * 发送加载成功广播
     *
     * @param data   图书列表数据
     * @param suffix 广播后缀
     */
    static void broadcastMoreSuccess(Object data, String suffix) {
        Intent intent = new Intent("more_success" + suffix);
        // The cast throws ClassCastException if the parsed data is not Serializable. Inside
        // MoreTask that turns into a more_fail broadcast.
        intent.putExtra("key_worker_data", (Serializable) data);

        BroadcastHelper.sendBroadcast(intent);
    }

}
