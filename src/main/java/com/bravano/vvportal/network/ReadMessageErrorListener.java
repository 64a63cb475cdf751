/*
 * Volley error callback for ApiClient.readMessage and the only path by which that call reaches its
 * ResultListener; it forwards to ApiClient.handleVolleyError.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

final class ReadMessageErrorListener implements Response.ErrorListener {

	final ResultListener listener;

	ReadMessageErrorListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ApiClient.handleVolleyError(listener,error);
	}
}
