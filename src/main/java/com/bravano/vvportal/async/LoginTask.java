/*
 * Runnable queued by LoginWorker.loginAsync that updates the user from the token and broadcasts
 * the resulting user id with the account and password.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 执行用户登录 */
final class LoginTask implements Runnable {
    final String token;
    final String account;
    final String password;

    LoginTask(String token, String account, String password) {
        this.token = token;
        this.account = account;
        this.password = password;
    }

    @Override
    public void run() {
        try {
            int userId = ApiResponseParser.updateUser(token);
            // Any exception, including one from the parser, sends the login-fail broadcast with
            // code 0 instead.
            LoginWorker.broadcastLoginSuccess(userId, account, password);
        } catch (Exception e) {
            ErrorLogger.log(e);
            LoginWorker.broadcastLoginFail(0);
        }
    }
}
