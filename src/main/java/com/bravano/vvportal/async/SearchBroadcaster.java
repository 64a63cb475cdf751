/*
 * Runs searches on the application executor and reports their results as broadcasts.
 * fetchKeywordResults and fetchSearchResults queue a KeywordSearchTask or a SearchTask, and those
 * tasks call back sendSearchSuccess or sendSearchFailure. The action name combines keyword or
 * search, success or fail, and the caller's signature suffix. A receiver must register for the
 * exact action with its own signature, and then it gets only its own results.
 */
package com.bravano.vvportal.async;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;

import java.io.Serializable;

public class SearchBroadcaster {

    static void sendSearchFailure(int errorCode, int flag, String signature) {
        Intent intent = new Intent();
        // flag 90 marks a keyword query, anything else a full search
        if (flag == 90) {
            intent.setAction("search_keyword_fail" + signature);
        } else {
            intent.setAction("search_search_fail" + signature);
        }
        intent.putExtra("key_worker_error_code", errorCode);
        intent.putExtra("key_worker_flag", flag);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * The result must be Serializable or the cast throws. That exception is raised inside the
     * calling task's try block, so it ends up as a failure broadcast.
     */
    static void sendSearchSuccess(int flag, Object result, String signature) {
        Intent intent = new Intent();
        if (flag == 90) {
            intent.setAction("search_keyword_success" + signature);
        } else {
            intent.setAction("search_search_success" + signature);
        }
        intent.putExtra("key_worker_flag", flag);
        intent.putExtra("key_worker_data", (Serializable) result);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Only flag 90 produces keyword actions. Any other flag passed here produces search_search
     * actions even though a keyword task runs.
     */
    public static void fetchKeywordResults(int flag, String inputUrl, String signature) {
        MyApplication.instance.executor.execute(new KeywordSearchTask(inputUrl, flag, signature));
    }

    public static void fetchSearchResults(int flag, String requestUrl, String signature) {
        MyApplication.instance.executor.execute(new SearchTask(requestUrl, flag, signature));
    }
}
