package com.bravano.vvportal.async;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.BookListener;
import com.bravano.vvportal.network.ApiClient;

import java.io.Serializable;

/**
 * 用户数据处理管理器
 *
 */
public class UserWorker {

    /**
     * 刷新书籍详情
     *
     * @param bookId     书籍ID
     * @param resourceId 资源ID
     */
    public static void refreshDetails(int bookId, int resourceId) {
        // Does nothing without a current user. The service request starts only when one exists.
        if (MyApplication.instance.user != null) {
            int userId = MyApplication.instance.user.id;
            // The callback receives book ID, user ID and resource ID in that order. On success it
            // hands the reply to updateRecord.
            ApiClient.getServiceInfo(null, userId, bookId, resourceId,
                    new ReloadCallback(bookId, userId, resourceId));
        }
    }

    /**
     * 查询用户个人信息
     *
     * @param type 请求类型（个人信息/消息/购买/系统消息）
     * @param flag 请求标识
     * @param data 请求数据
     */
    public static void queryPersonal(int type, int flag, String data) {
        MyApplication.instance.executor.execute(new PersonalInfoTask(data, flag, type));
    }

    /**
     * 发送个人信息查询成功广播
     *
     * @param flag 请求标识
     * @param data 返回数据
     */
    public static void broadcastPersonalSuccess(int flag, Object data) {
        Intent intent = new Intent();

        // Flags 80 to 83 select the action. Any other flag leaves the intent without an action,
        // yet it is still sent with its extras.
        if (flag == 80) {
            intent.setAction("personal_user_info_success");
        } else if (flag == 81) {
            intent.setAction("personal_message_message_success");
        } else if (flag == 83) {
            intent.setAction("personal_message_personal_success");
        } else if (flag == 82) {
            intent.setAction("personal_buy_list_success");
        }
        intent.putExtra("key_worker_flag", flag);
        // data must be Serializable or null. Any other object fails this cast.
        intent.putExtra("key_worker_data", (Serializable) data);

        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * 更新个人信息
     *
     * @param flag 请求标识
     * @param data 请求数据
     */
    public static void updatePersonal(int flag, String data) {
        MyApplication.instance.executor.execute(new PersonalUpdateTask(data, flag));
    }

    /**
     * 获取服务信息
     *
     * @param data   请求数据
     * @param zipSrc 类型
     */
    public static void checkService(String data, int zipSrc) {
        MyApplication.instance.executor.execute(new ServiceCheckTask(data, zipSrc));
    }

    /**
     * 发送个人信息查询失败广播
     *
     * @param errorCode 错误码
     * @param flag      请求标识
     */
    public static void broadcastPersonalFail(int errorCode, int flag) {
        Intent intent = new Intent();

        // Same flag-to-action mapping as the success broadcast, using the _fail actions.
        if (flag == 80) {
            intent.setAction("personal_user_info_fail");
        } else if (flag == 81) {
            intent.setAction("personal_message_message_fail");
        } else if (flag == 83) {
            intent.setAction("personal_message_personal_fail");
        } else if (flag == 82) {
            intent.setAction("personal_buy_list_fail");
        }
        intent.putExtra("key_worker_error_code", errorCode);
        intent.putExtra("key_worker_flag", flag);

        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * 更新记录
     *
     * @param flag       请求数据
     * @param categoryId 分类ID
     * @param bookId     书籍ID
     * @param pageId     页ID
     */
    public static void updateRecord(String flag, int categoryId, int bookId, int pageId) {
        MyApplication.instance.executor.execute(new RecordUpdateTask(flag, categoryId, bookId, pageId));
    }

    /**
     * 在线激活操作
     *
     * @param data       激活码数据
     * @param userId     用户ID
     * @param categoryId 分类ID
     * @param bookId     书籍ID
     * @param pageId     页ID
     * @param name       书籍名称
     * @param remark     备注
     * @param callback   激活回调
     */
    public static void activateOnline(String data, int userId, int categoryId, int bookId,
                                      int pageId, String name, String remark, BookListener callback) {
        // On success, ActivateCallback queues the activation through activateInternal. On failure
        // it broadcasts code 0.
        ApiClient.activate(null, data,
                new ActivateCallback(userId, categoryId, bookId, pageId, name, remark, callback));
    }

    /**
     * 获取签到列表，结果通过回调返回
     * <p>
     * 仅在网络可用时执行。
     * </p>
     *
     * @param online 是否在线模式
     * @param userId 用户ID
     * @param data   数据
     * @param task   回调任务
     */
    public static void fetchChecked(boolean online, int userId, String data, TaskCallback task) {
        // With no network the task is never queued, and the callback gets neither success nor
        // failure.
        if (ApiClient.isNetworkConnected()) {
            MyApplication.instance.executor.execute(new CheckedFetchTask(online, data, userId, task));
        }
    }

    /**
     * 加载个人列表数据
     *
     * @param data   数据
     * @param flag   请求标识
     * @param online 是否在线模式
     * @param userId 用户ID
     * @param page   页码
     */
    public static void loadPersonalList(String data, int flag, boolean online, int userId, int page) {
        // Only flags 81 and 83 lead to work and a broadcast in PersonalListTask. Other flags
        // finish silently.
        MyApplication.instance.executor.execute(new PersonalListTask(flag, data, online, userId, page));
    }

    /**
     * 获取指定时间之后的记录
     *
     * @param online 是否在线模式
     * @param userId 用户ID
     * @param data   数据
     * @param task   回调任务
     */
    public static void fetchRecordSince(boolean online, int userId, String data, TaskCallback task) {
        // As in fetchChecked, the callback is never invoked when offline.
        if (ApiClient.isNetworkConnected()) {
            MyApplication.instance.executor.execute(new RecordFetchTask(online, userId, data, task));
        }
    }

    /**
     * 发送激活失败广播
     *
     * @param code 错误码
     */
    static void broadcastActivateFail(int code) {
        // The code travels under bundle_key_api_result, not the key_worker_error_code used by the
        // other failure broadcasts.
        Intent intent = new Intent("activate_fail");
        intent.putExtra("bundle_key_api_result", code);

        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * 发送激活成功广播
     */
    static void broadcastActivateSuccess() {
        BroadcastHelper.sendBroadcast(new Intent("activate_success"));
    }

    /**
     * 实际激活处理
     *
     * @param data       激活码数据
     * @param userId     用户ID
     * @param categoryId 分类ID
     * @param bookId     书籍ID
     * @param pageId     页ID
     * @param name       书籍名称
     * @param remark     备注
     * @param callback   激活回调
     */
    static void activateInternal(String data, int userId, int categoryId, int bookId,
                                 int pageId, String name, String remark, BookListener callback) {
        // Called by ActivateCallback on success, with the server reply as data.
        MyApplication.instance.executor.execute(new ActivateTask(data, userId, categoryId, bookId, pageId, name, remark, callback));
    }

    /**
     * 发送获取服务成功广播
     */
    static void broadcastServiceSuccess() {
        BroadcastHelper.sendBroadcast(new Intent("get_service_success"));
    }

    /**
     * 发送获取服务失败广播
     */
    static void broadcastServiceFail() {
        BroadcastHelper.sendBroadcast(new Intent("get_service_fail"));
    }
}
