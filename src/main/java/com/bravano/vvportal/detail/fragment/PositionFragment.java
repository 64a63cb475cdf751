/*
 * Keeps a RecyclerView position and a reset flag across fragment recreation by writing both to the
 * instance-state bundle and reading them back in onCreate.
 */
package com.bravano.vvportal.detail.fragment;

import android.os.Bundle;

import com.bravano.vvportal.BaseFragment;

public abstract class PositionFragment extends BaseFragment {

    // recycler view 的位置
    public int rvPosition;

    // 子 fragment 重置后, recycler view 的位置是否也要被重置
    protected boolean resetRvPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            rvPosition = savedInstanceState.getInt(
                    "bundle_key_rv_position", 0);
            resetRvPosition = savedInstanceState.getBoolean(
                    "bundle_key_reset_rv_position", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("bundle_key_rv_position", rvPosition);
        // Stores true instead of the current flag, so any fragment restored from a bundle starts
        // with resetRvPosition set.
        outState.putBoolean("bundle_key_reset_rv_position", true);
    }
}
