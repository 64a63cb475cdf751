package com.bravano.vvportal.async;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;

import java.io.Serializable;

/**
 * 用户注册与登录数据管理器
 * <p>
 * 负责异步处理用户注册和登录相关操作，包括：
 * <ul>
 *   <li>第一步注册</li>
 *   <li>第二步注册</li>
 *   <li>上传头像</li>
 *   <li>修改密码</li>
 * </ul>
 *
 */
public class RegisterWorker {

    /**
     * 发送注册/登录失败广播
     *
     * @param errorCode 错误码
     * @param flag      操作标识
     */
    static void broadcastRegisterFail(int errorCode, int flag) {
        Intent intent = new Intent();

        // Flags 40, 41 and 45 share the step-one action, 43 is step two and 44 is the password
        // change. Any other flag leaves the action unset, but the intent is still sent.
        if (flag == 40 || flag == 41
                || flag == 45) {
            intent.setAction("register_one_fail");
        } else if (flag == 43) {
            intent.setAction("register_two_fail");
        } else if (flag == 44) {
            intent.setAction("register_modify_pass_fail");
        }
        intent.putExtra("key_worker_error_code", errorCode);
        intent.putExtra("key_worker_flag", flag);

        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * 异步执行第一步注册
     *
     * @param url  请求数据
     * @param flag 操作标识
     */
    public static void registerOne(int flag, String url) {
        // All four operations report through the same two broadcasts. The flag picks the action
        // and is also sent as key_worker_flag.
        MyApplication.instance.executor.execute(new RegisterOneTask(url, flag));
    }

    /**
     * 异步上传用户头像
     *
     * @param flag     操作标识
     * @param imgBytes 图片字节数组
     */
    public static void uploadAvatar(int flag, byte[] imgBytes) {
        MyApplication.instance.executor.execute(new UploadAvatarTask(imgBytes, flag));
    }

    /**
     * 发送注册/登录成功广播
     *
     * @param data 返回数据
     * @param flag 操作标识
     */
    static void broadcastRegisterSuccess(Object data, int flag) {
        Intent intent = new Intent();

        if (flag == 40
                || flag == 41
                || flag == 45) {
            intent.setAction("register_one_success");
        } else if (flag == 43) {
            intent.setAction("register_two_success");
        } else if (flag == 44) {
            intent.setAction("register_modify_pass_success");
        }
        // data must be Serializable or null. The register tasks pass on whatever the parser
        // returned.
        intent.putExtra("key_worker_data", (Serializable) data);
        intent.putExtra("key_worker_flag", flag);

        BroadcastHelper.sendBroadcast(intent);
    }


    /**
     * 异步执行第二步注册
     *
     * @param url  请求数据
     * @param flag 操作标识
     */
    public static void registerTwo(int flag, String url) {
        MyApplication.instance.executor.execute(new RegisterTwoTask(url, flag));
    }

    /**
     * 异步修改密码
     *
     * @param flag 请求标识
     * @param data 请求数据
     */
    public static void modifyPassword(int flag, String data) {
        MyApplication.instance.executor.execute(new ModifyPasswordTask(data, flag));
    }
}
