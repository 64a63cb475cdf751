/*
 * Callbacks the pull-to-refresh layout fires; onPull gets the finger's raw y on each dragged move.
 */
package com.bravano.vvportal.customview.pullrefreshlayout;

/**
 * 下列三个方法可以理解为onPull：拉动，onRefresh：刷新，onRefreshFinished：刷新结束
 */
public interface RefreshListener {
    void onPull(float y);

    void onRefresh();            //刷新回调

    void onRefreshFinished();        //刷新结束回调
}
