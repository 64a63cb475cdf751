/*
 * Static login helpers. loginAsync queues a LoginTask on the shared executor, and the task calls
 * back into broadcastLoginSuccess or broadcastLoginFail. The state checks all read
 * appInfo.loginPageState, testing 2, 3 and 1 as normal, third-party and visitor login, and return
 * false while MyApplication.instance is null. logout releases the BookTaskManager cache before it
 * broadcasts logout_success.
 */
package com.bravano.vvportal.async;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;

/**
 * 登录工作线程管理器
 * <p>
 * 负责异步处理用户登录相关操作，包括：
 * <ul>
 *   <li>普通登录与第三方登录</li>
 *   <li>登录状态查询</li>
 *   <li>登出清理</li>
 * </ul>
 *
 */
public class LoginWorker {

    /**
     * 发送登录失败广播
     *
     * @param code 错误码
     */
    public static void broadcastLoginFail(int code) {
        Intent intent = new Intent();
        intent.setAction("login_worker_fail");
        intent.putExtra("key_worker_error_code", code);

        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * 异步执行登录
     *
     * @param regToken      登录请求数据
     * @param account       登录账号
     * @param ymlPassaword  登录密码
     */
    public static void loginAsync(String regToken, String account, String ymlPassaword) {
        MyApplication.instance.executor.execute(new LoginTask(regToken, account, ymlPassaword));
    }

    /**
     * 是否为普通登录状态
     *
     * @return 登录类型为 2 时返回 true，未初始化时返回 false
     */
    public static boolean isLoggedIn() {
        return MyApplication.instance != null
                && MyApplication.instance.appInfo.loginPageState == 2;
    }

    /**
     * 发送登录成功广播
     *
     * @param userId   用户ID
     * @param account  登录账号
     * @param password 登录密码（第三方登录时为空）
     */
    static void broadcastLoginSuccess(int userId, String account, String password) {
        Intent intent = new Intent();
        intent.putExtra("key_worker_data", userId);
        intent.putExtra("key_login_account", account);
        intent.putExtra("key_login_pwd", password);

        // An empty or null password picks the third-party action and adds
        // key_is_third_kick_member; a non-empty one picks login_worker_success. The account and
        // password extras are set either way.
        if (!TextUtils.isEmpty(password)) {
            intent.setAction("login_worker_success");
        } else {
            intent.setAction("third_login_success");
            intent.putExtra("key_is_third_kick_member", true);
        }

        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * 执行登出清理
     * <p>
     * 清理任务管理器并发送登出成功广播。
     */
    public static void logout() {
        BookTaskManager.getInstance().releaseCache();
        BroadcastHelper.sendBroadcast(new Intent("logout_success"));
    }

    /**
     * 是否为第三方登录
     *
     * @return 登录类型为 3 时返回 true，未初始化时返回 false
     */
    public static boolean isThirdPartyLogin() {
        return MyApplication.instance != null
                && MyApplication.instance.appInfo.loginPageState == 3;
    }

    /**
     * True only for loginPageState 1; false before the application instance exists.
     */
    public static boolean isVisitorLogin() {
        return MyApplication.instance != null
                && MyApplication.instance.appInfo.loginPageState == 1;
    }

    /**
     * True for any state other than 1, 2 or 3, for example 0. It is still false when
     * MyApplication.instance is null, so it is not simply the negation of the other three checks.
     */
    public static boolean isLoggedOut() {
        return MyApplication.instance != null
                && MyApplication.instance.appInfo.loginPageState != 2
                && MyApplication.instance.appInfo.loginPageState != 3
                && MyApplication.instance.appInfo.loginPageState != 1;
    }
}
