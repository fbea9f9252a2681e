/*
 * Builds a RequestBean stamped with the current epoch milliseconds and a random UUID string as
 * reqId, leaving param null for the caller to set.
 */
package com.app.base.libs.repo;

import java.util.UUID;

public class RequestBeanMaker {
    public static <T> RequestBean<T> getRequestBean() {
        RequestBean<T> requestBean = new RequestBean<>();
        requestBean.setTimestamp(System.currentTimeMillis());
        //生成请求id
        requestBean.setReqId(UUID.randomUUID().toString());
        return requestBean;
    }
}
