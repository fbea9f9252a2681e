package lib.common.widget;

/**
 * 列表下拉刷新/加载更多枚举值
 */
public enum RefreshType {
    /**
     * There are only these two values, so a switch covering both is complete.
     */
    REFRESH,// 下拉刷新
    LOAD_MORE,// 加载更多
}
