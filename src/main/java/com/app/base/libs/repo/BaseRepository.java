/*
 * Base for repositories: subclasses put their RxJava subscriptions in one shared pool and return
 * results through CommonCallback.
 */
package com.app.base.libs.repo;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 封装Repository数据管理层
 */
public class BaseRepository {

    /**
     * Call的管理池，方便及时清理
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 通用回调，供Repository返回结果
     */
    public interface CommonCallback<T> {
        void onLoaded(T data);

        void onError(ThrowableWithReqId t);
    }

    /**
     * clear, unlike dispose, disposes the current subscriptions but leaves the pool usable for
     * later ones.
     */
    public void clean() {
        disposables.clear();
    }

}
