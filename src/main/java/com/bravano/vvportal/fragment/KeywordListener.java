/*
 * Callback through which a keyword picked in a list reaches its host.
 */
package com.bravano.vvportal.fragment;

public interface KeywordListener {
    void onKeywordSelected(String keyword);
}
