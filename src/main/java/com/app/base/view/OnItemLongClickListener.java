/*
 * Callback receiving the long-pressed item as an untyped Object, which the listener must cast.
 */
package com.app.base.view;

/**
 * item长按回调
 */
public interface OnItemLongClickListener {
    void onItemLongClick(Object obj);
}
