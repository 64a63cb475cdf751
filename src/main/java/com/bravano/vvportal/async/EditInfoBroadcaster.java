/*
 * Reports edit-info results as broadcasts and queues parse work on the application's shared
 * executor. Worker runnables call the two broadcast methods from a background thread, and
 * receivers tell results apart by the action string and the key_worker_flag extra.
 */
package com.bravano.vvportal.async;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.network.ApiClient;

import java.io.Serializable;

public class EditInfoBroadcaster {
  public static void broadcastEditInfoSuccess(Object data, int flag, int dataType2) {
    Intent intent = new Intent();
    intent.setAction("edit_info_success");
    // The cast throws ClassCastException when data is not Serializable, so nothing is sent in that
    // case.
    intent.putExtra("key_worker_data", (Serializable) data);
    intent.putExtra("key_worker_flag", flag);
    // Only flag 50 carries the second value; callers such as ParseRunnable pass -1, which is then
    // dropped.
    if (flag == 50) intent.putExtra("key_worker_data_2", dataType2);

    BroadcastHelper.sendBroadcast(intent);
  }

  public static void broadcastEditInfoFail(int errorCode, int flag, int dataType2) {
    Intent intent = new Intent();
    intent.setAction("edit_info_fail");
    intent.putExtra("key_worker_error_code", errorCode);
    intent.putExtra("key_worker_flag", flag);
    if (flag == 50) intent.putExtra("key_worker_data_2", dataType2);

    BroadcastHelper.sendBroadcast(intent);
  }

  public static void dispatchResult(int flag, Object responseWrapper) {
    ApiClient.saveUserInfo(flag, responseWrapper, new SyncResponseHandler(flag, responseWrapper));
  }

  public static void parseAsync(int flag, String payload) {
    MyApplication.instance.executor.execute(new ParseRunnable(payload, flag));
  }

  static void writeBytesAsync(int flag, byte[] boxBinary, int dataType2) {
    MyApplication.instance.executor
      .execute(new JsonParseRunnable(boxBinary, flag, dataType2));
  }
}
