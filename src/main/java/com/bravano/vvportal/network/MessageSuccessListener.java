/*
 * Volley success callback for ApiClient.getMessage: it passes the reply text and the stored
 * ResultListener to ApiClient.deliverResponse.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.bravano.vvportal.callback.ResultListener;

final class MessageSuccessListener implements Response.Listener<String> {

	final ResultListener listener;

	MessageSuccessListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResponse(String text) {
		ApiClient.deliverResponse(listener, text);
	}
}
