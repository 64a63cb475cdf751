package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.prefs.AppInitFlow;
import com.bravano.vvportal.prefs.AppPrefs;
import com.zjupress.aHsBsV1.R;

import java.io.IOException;

/**
 * The launcher. It runs the start-up of AppInitFlow one step at a time, each step started by the
 * local broadcast that ends the one before: the device and app tokens (read from the database, or
 * made and registered with setToken), then the member (stored, or a new guest), then the app's
 * settings (getAppInfo). It then opens the store (app types 3 and 5) or the book set (1 and 4).
 * A step that fails shows its message and a button that starts over.
 */
public class LaunchActivity extends BaseActivity implements View.OnClickListener {
    static final int STEP_TOKEN = 0;
    static final int STEP_DEVICE_TOKEN = 1;
    static final int STEP_MEMBER = 2;
    static final int STEP_APP_INFO = 3;

    /** Suffix of this launch's broadcasts and tag of its requests. */
    final String tag = "launch" + System.currentTimeMillis();

    private TextView messageView;
    private View retryButton;
    private LaunchReceiver receiver;
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        messageView = (TextView) findViewById(R.id.tv_launch_message);
        retryButton = findViewById(R.id.btn_launch_retry);
        retryButton.setOnClickListener(this);
        // The settings of the last start stand until getAppInfo brings new ones.
        AppPrefs.reapplyConfig();
        registerReceiver();
        start();
    }

    private void registerReceiver() {
        receiver = new LaunchReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("app_init_token_check_permission" + tag);
        filter.addAction("app_init_token_success" + tag);
        filter.addAction("app_init_member_success" + tag);
        filter.addAction("app_get_app_info_success" + tag);
        filter.addAction("app_get_app_info_fail" + tag);
        filter.addAction("app_init_server_fail" + tag);
        filter.addAction("app_init_net_fail" + tag);
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    private void start() {
        messageView.setText(R.string.start_loading);
        retryButton.setVisibility(View.GONE);
        runStep(STEP_TOKEN, MyApplication.instance.appInfo.appType);
    }

    /** The steps read the database and files, so they run on the app's executor. */
    void runStep(int step, int activityType) {
        MyApplication.instance.executor.execute(new StepTask(this, step, activityType));
    }

    void showFailure(int messageId) {
        messageView.setText(messageId);
        retryButton.setVisibility(View.VISIBLE);
    }

    /** Opens the screen of the app type that the settings now hold, once. */
    void openMain() {
        if (opened) return;
        opened = true;
        int appType = MyApplication.instance.appInfo.appType;
        Class<?> target = (appType == 1 || appType == 4) ? BookSetActivity.class : BookStoreActivity.class;
        startActivity(new Intent(this, target));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == retryButton) start();
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregisterReceiver(receiver);
        MyApplication.instance.requestQueue.cancelAll(tag);
        super.onDestroy();
    }

    /** One step of AppInitFlow; a step that throws shows the failure it stands for. */
    static final class StepTask implements Runnable {
        final LaunchActivity activity;
        final int step;
        final int activityType;

        StepTask(LaunchActivity activity, int step, int activityType) {
            this.activity = activity;
            this.step = step;
            this.activityType = activityType;
        }

        @Override
        public void run() {
            String tag = activity.tag;
            try {
                switch (step) {
                    case STEP_TOKEN:
                        AppInitFlow.initToken(tag, activityType, tag);
                        break;
                    case STEP_DEVICE_TOKEN:
                        AppInitFlow.fetchDeviceToken(tag, activityType, System.currentTimeMillis() / 1000L, tag);
                        break;
                    case STEP_MEMBER:
                        AppInitFlow.initMember(tag, activityType, tag);
                        break;
                    default:
                        AppInitFlow.checkAppInfo(tag, activityType, tag);
                        break;
                }
            } catch (IOException | AppException e) {
                // The token files could not be written, or there is no storage to write them to.
                ErrorLogger.log(e);
                activity.runOnUiThread(new FailureRunnable(activity, R.string.start_permission));
            } catch (Exception e) {
                ErrorLogger.log(e);
                activity.runOnUiThread(new FailureRunnable(activity, R.string.start_server_fail));
            }
        }
    }

    static final class FailureRunnable implements Runnable {
        final LaunchActivity activity;
        final int messageId;

        FailureRunnable(LaunchActivity activity, int messageId) {
            this.activity = activity;
            this.messageId = messageId;
        }

        @Override
        public void run() {
            if (!activity.isFinishing()) activity.showFailure(messageId);
        }
    }

    /** Moves the start-up on as AppInitFlow's broadcasts say. */
    static final class LaunchReceiver extends BroadcastReceiver {
        final LaunchActivity activity;

        LaunchReceiver(LaunchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String tag = activity.tag;
            int type = intent.getIntExtra("bundle_key_activity_type", MyApplication.instance.appInfo.appType);
            if (action.equals("app_init_token_check_permission" + tag)) {
                activity.runStep(STEP_DEVICE_TOKEN, type);
            } else if (action.equals("app_init_token_success" + tag)) {
                activity.runStep(STEP_MEMBER, type);
            } else if (action.equals("app_init_member_success" + tag)) {
                activity.runStep(STEP_APP_INFO, type);
            } else if (action.equals("app_get_app_info_success" + tag) || action.equals("app_get_app_info_fail" + tag)) {
                // A failed or skipped getAppInfo keeps the settings of the last start.
                activity.openMain();
            } else if (action.equals("app_init_server_fail" + tag)) {
                activity.showFailure(R.string.start_server_fail);
            } else if (action.equals("app_init_net_fail" + tag)) {
                activity.showFailure(R.string.start_net_fail);
            }
        }
    }
}
