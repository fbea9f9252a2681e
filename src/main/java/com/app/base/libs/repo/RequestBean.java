/*
 * Serializable request envelope that pairs a typed payload with a request id and a millisecond
 * timestamp; RequestBeanMaker fills the id and timestamp, and callers set param.
 */
package com.app.base.libs.repo;

import java.io.Serializable;

/**
 * 请求基础bean
 */
public class RequestBean<T> implements Serializable {

    public String reqId;
    public Long timestamp;
    public T param;

    public RequestBean(String reqId, Long timestamp, T param) {
        this.reqId = reqId;
        this.timestamp = timestamp;
        this.param = param;
    }

    /**
     * The no-arg constructor leaves all three fields null until the setters run.
     */
    public RequestBean() {
    }

    public T getParam() {
        return param;
    }

    public String getReqId() {
        return reqId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setParam(T param) {
        this.param = param;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Concatenation uses param's own toString and prints "null" for any unset field.
     */
    @Override
    public String toString() {
        return "RequestBean{" +
                "reqId='" + reqId + '\'' +
                ", timestamp=" + timestamp +
                ", param=" + param +
                '}';
    }
}
