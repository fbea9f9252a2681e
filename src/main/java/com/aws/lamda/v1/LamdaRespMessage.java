/*
 * Base response from the Lambda calls: a numeric status code and a message. Its predicates compare
 * the code against fixed constants, and only four of the constants have a predicate. The setters
 * return this for chaining.
 */
package com.aws.lamda.v1;

import java.io.Serializable;

public class LamdaRespMessage implements Serializable {

    /**
     * The default 0 equals error_code_ok, so a response whose code was never set reads as success.
     */
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LamdaRespMessage setCode(int code) {
        this.code = code;
        return this;
    }

    public LamdaRespMessage setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * Each predicate is an exact match, so an unlisted code such as 1003 makes all four return
     * false.
     */
    public boolean isBalanceNotEnough(){
        return code == error_code_param_balance_not_enough;
    }

    public boolean isDiamondNotEnough(){
        return code == error_code_param_diamonds_not_enough;
    }

    public boolean skuNotExist(){
        return code == error_code_param_sku_not_exist;
    }

    public boolean isSuccess(){
        return code == error_code_ok;
    }

    /**
     * The constants are package-private, so code outside this package can test codes only through
     * the predicates.
     */
    static final int error_code_ok                          = 	0;
    static final int error_code_param_invalid               = 	1000;
    static final int error_code_signature_error             = 	1001;
    static final int error_code_repeat_order                = 	1002;
    static final int error_code_sys_internal_error          =	1003;
    static final int error_code_sys_internal_db_error       =	1004;

    static final int error_code_param_balance_not_enough    =	2000; //余额不足
    static final int error_code_param_diamonds_not_enough   =	2001; //钻石数不足，充值
    static final int error_code_param_sku_not_exist         =	3000; //购买的虚拟商品不存在
}
