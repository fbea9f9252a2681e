/*
 * Integer codes for four load states: loading, completed, failed and normal.
 */
package com.fenrivex.ui.store;

public class LoadState {

    public static final int LOADING = 1;

    public static final int LOADING_COMPLETED = 2;

    public static final int LOADING_FAILED = 3;

    public static final int NORMAL = 4;
}
