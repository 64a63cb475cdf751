package com.bravano.vvportal.network;

import com.android.volley.Response;

final class ReadMessageSuccessListener implements Response.Listener<String> {

	// The server's answer to a read receipt is ignored.
	@Override
	public void onResponse(String text) {}
}
