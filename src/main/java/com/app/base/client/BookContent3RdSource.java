/*
 * Serializable parsing rule pairing a site name and URL with a regular expression and replacement
 * values.
 */
package com.app.base.client;

import java.io.Serializable;

/**
 * 3-方解析规则
 */

public class BookContent3RdSource implements Serializable {
    public String WebName;
    public String Url;
    /**正则**/
    public String RegRule;
    public String ReplaceValue;
    /**正则替换**/
    public String Replacement;
}
