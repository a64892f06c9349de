package com.synero.fjfxt_v2.common.fragment;

/**
 * Implemented by the base fragments; the activity calls changeData to make the shown fragment
 * reload with its current arguments.
 */
public interface FragmentListener {
    void changeData();
}
