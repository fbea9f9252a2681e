/*
 * Callback receiving the clicked item as an untyped Object, which the listener must cast.
 */
package com.app.base.view;

/**
 * item点击回调
 */
public interface OnItemClickListener {
    void onItemClick(Object obj);
}
