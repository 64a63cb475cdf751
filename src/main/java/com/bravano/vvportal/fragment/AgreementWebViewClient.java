/*
 * After each page load, calls the page's changeName function with the fragment's company name and
 * the app name, passed as JavaScript string literals.
 */
package com.bravano.vvportal.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zjupress.aHsBsV1.R;

class AgreementWebViewClient extends WebViewClient {
    final AgreementFragment fragment;

    AgreementWebViewClient(AgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The fragment's current companyName is read on every load, so a reload after a refresh
        // picks up the parsed value.
        fragment.webView.loadUrl("javascript:changeName('" + escapeJs(fragment. companyName) + "','" + escapeJs(fragment.getString(R.string.app_name)) + "')");
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // A null value then concatenates as the text null inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the escapes added afterwards are not doubled again. For
        // example, O'Brien becomes O\'Brien.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
