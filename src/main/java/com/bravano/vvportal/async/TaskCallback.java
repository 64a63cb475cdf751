package com.bravano.vvportal.async;

/**
 * 通用任务回调接口
 * <p>
 * 用于定义任务执行结果的回调方法。
 * </p>
 *
 */
public interface TaskCallback {

    /** 任务失败回调 */
    void onFailure();

    /** 任务成功回调 */
    void onSuccess(String ticket);
}
