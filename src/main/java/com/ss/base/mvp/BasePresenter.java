/*
 * Presenter contract: BaseActivity calls subscribe during onCreate and unSubscribe during
 * onDestroy.
 */
package com.ss.base.mvp;

/**
 * MVP的presenter基类
 */

public interface BasePresenter {
    void subscribe();
    void unSubscribe();
}
