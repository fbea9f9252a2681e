package com.ss.base.mvp;

/**
 * MVP的view基类
 */

public interface BaseView {

}
