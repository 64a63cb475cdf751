/*
 * Executor task that parses a payload with ApiResponseParser.handleStatus and broadcasts the
 * result as edit-info success. Only JSON and SQL exceptions are logged and turned into a failure
 * broadcast with code 0.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

import java.sql.SQLException;

import org.json.JSONException;

final class ParseRunnable implements Runnable {
  final String payload;
  final int flag;

  ParseRunnable(String payload, int flag) {
    this.payload = payload;
    this.flag = flag;
  }

  public void run() {
    try {
      Object obj = ApiResponseParser.handleStatus(payload);
      EditInfoBroadcaster.broadcastEditInfoSuccess(obj, flag, -1);
    } catch (JSONException | SQLException e) {
      ErrorLogger.log(e);
      EditInfoBroadcaster.broadcastEditInfoFail(0, flag, -1);
    }
  }
}
