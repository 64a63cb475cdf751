package com.bravano.vvportal.async;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;

/**
 * 记录数据管理器
 * <p>
 * 负责异步处理记录提交操作，包括：
 * <ul>
 *   <li>记录提交</li>
 *   <li>记录成功/失败广播</li>
 * </ul>
 * <p>
 * 采用单例模式确保全局唯一实例。
 * </p>
 *
 */
public class RecordWorker {

    /**
     * volatile makes sure other threads see a fully constructed instance, which the double-checked
     * lock in getInstance relies on.
     */
    private static volatile RecordWorker instance;

    private RecordWorker() {

    }

    /**
     * 获取单例实例（双重检查锁定）
     *
     * @return RecordWorker 实例
     */
    public static RecordWorker getInstance() {
        // The first check skips locking once the instance exists. The second, under the class
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (RecordWorker.class) {
                if (instance == null) {
                    instance = new RecordWorker();
                }
            }
        }
        return instance;
    }

    /**
     * 发送记录提交失败广播
     *
     * @param errorCode 错误码
     * @param tError    广播后缀，为空则发送基础广播
     */
    final void broadcastRecFail(int errorCode, String tError) {
        Intent intent;
        // A null or empty suffix sends the bare rec_fail action. Otherwise the suffix is appended:
        // "_a" gives rec_fail_a.
        if (!TextUtils.isEmpty(tError)) {
            intent = new Intent("rec_fail" + tError);
        } else {
            intent = new Intent("rec_fail");
        }
        intent.putExtra("key_worker_error_code", errorCode);

        BroadcastHelper.sendBroadcast(intent);
    }


    /**
     * 发送记录提交成功广播
     *
     * @param tError 广播后缀，为空则发送基础广播
     */
    final void broadcastRecSuccess(String tError) {
        Intent intent;
        if (!TextUtils.isEmpty(tError)) {
            intent = new Intent("rec_success" + tError);
        } else {
            intent = new Intent("rec_success");
        }
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * 异步提交记录
     *
     * @param url    请求数据
     * @param index  项目索引
     * @param flag   记录标识
     * @param suffix 广播后缀
     */
    public void submitRecord(String url, int index, int flag, String suffix) {
        // The suffix reaches the task as its name field and picks the result action.
        MyApplication.instance.executor.execute(new RecordSubmitTask(this, url, index, flag, suffix));
    }
}
