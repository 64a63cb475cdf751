package com.bravano.vvportal.customview.pullrefreshlayout;

/**
 * The header view of PullRefreshLayout: one call for each of the four refresh states.
 */
public interface RefreshHeader {
    /** State 0: pulled, not far enough to refresh. */
    void showPullHint();

    /** State 1: far enough; releasing starts a refresh. */
    void showReleaseHint();

    /** State 2: refreshing. */
    void showRefreshing();

    /** State 3: done, or at rest. */
    void showRefreshDone();
}
