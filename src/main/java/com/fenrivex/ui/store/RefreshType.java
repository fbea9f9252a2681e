/*
 * Distinguishes a refresh load from a load-more request.
 */
package com.fenrivex.ui.store;

public enum RefreshType {
    REFRESH,
    LOAD_MORE
}
