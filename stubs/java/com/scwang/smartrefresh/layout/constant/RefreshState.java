// Stand-in for SmartRefreshLayout 1.x (not served): the 1.x state enum. Its constants carry the
// same names as the served 2.x kernel's states, so SmartRefreshLayout maps one to the other by name.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    PullDownCanceled,
    PullUpCanceled,
    ReleaseToRefresh,
    ReleaseToLoad,
    ReleaseToTwoLevel,
    TwoLevelReleased,
    RefreshReleased,
    LoadReleased,
    Refreshing,
    Loading,
    TwoLevel,
    RefreshFinish,
    LoadFinish,
    TwoLevelFinish;

    /** The 1.x state with the same name as the given 2.x kernel state; None when there is none. */
    public static RefreshState from(Enum<?> kernelState) {
        if (kernelState == null) {
            return None;
        }
        for (RefreshState s : values()) {
            if (s.name().equals(kernelState.name())) {
                return s;
            }
        }
        return None;
    }
}
