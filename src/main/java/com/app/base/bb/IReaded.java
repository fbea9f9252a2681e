/*
 * Contract for objects that report a reading time as a long.
 */
package com.app.base.bb;

/**
 * 阅读时间的抽象
 */

public interface IReaded {

    long getReadTime();

}
