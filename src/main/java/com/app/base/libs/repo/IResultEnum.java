/*
 * Contract for serializable error-code enums that expose a numeric code and a message.
 */
package com.app.base.libs.repo;

import java.io.Serializable;

/**
 * @Desc 错误码enum接口
 */
public interface IResultEnum extends Serializable {
    int getCode();

    String getMessage();
}
