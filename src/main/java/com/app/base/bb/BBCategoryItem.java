/*
 * Serializable record of a name, an integer source type and a category string list that starts
 * empty.
 */
package com.app.base.bb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBCategoryItem implements Serializable {
    /**
     * 分类标识
     */
    public String name;
    /**
     * 资源类型
     */
    public int srcType;
    /**
     * 资源分类
     */
    public List<String> categoryList = new ArrayList<>();
}
