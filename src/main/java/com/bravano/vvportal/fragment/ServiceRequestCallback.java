/*
 * Completion handler for the fetch from ServiceFragment.loadServiceData. A failure ends loading,
 * showing the network error only if that load asked for it. A success hands the JSON and the user
 * id, stored here as pageId, to UserWorker.checkService.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.async.TaskCallback;
import com.bravano.vvportal.async.UserWorker;

class ServiceRequestCallback implements TaskCallback {

    private final ServiceFragment fragment;
    private final int pageId;
    private final boolean refreshOnFail;

    ServiceRequestCallback(ServiceFragment fragment, int pageId, boolean refreshOnFail) {
        this.fragment = fragment;
        this.pageId = pageId;
        this.refreshOnFail = refreshOnFail;
    }

    @Override
    public void onFailure() {
        fragment.finishLoading(refreshOnFail);
    }

    @Override
    public void onSuccess(String json) {
        UserWorker.checkService(json, pageId);
    }
}
