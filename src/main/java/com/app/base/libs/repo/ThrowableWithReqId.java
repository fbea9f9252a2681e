/*
 * Wraps a cause with the API name and an optional request id, so a failure can be matched to its
 * request; reqId defaults to an empty string.
 */
package com.app.base.libs.repo;

/**
 * 携带reqId的自定义异常（用于接口日志解析）
 */
public class ThrowableWithReqId extends Throwable {

    String reqId = "";
    String apiName;

    public ThrowableWithReqId(Throwable throwable, String apiName) {
        super(throwable);
        this.apiName = apiName;
    }

    public ThrowableWithReqId(Throwable e, String reqId, String apiName) {
        super(e);
        this.reqId = reqId;
        this.apiName = apiName;
    }
}
