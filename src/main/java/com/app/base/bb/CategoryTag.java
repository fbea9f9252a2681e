/*
 * Serializable tag whose identity rests on its name alone; the constructor also seeds the tag list
 * with that same name.
 */
package com.app.base.bb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类标签
 */
public class CategoryTag implements Serializable {
    public String name;
    public List<String> tagList = new ArrayList<>();

    public CategoryTag(String name) {
        this.name = name;
        tagList.add(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryTag)) return false;

        CategoryTag that = (CategoryTag) o;

        // Only name is compared, so two tags with the same name but different tag lists count as
        // equal.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes name only, matching equals; a null name gives 0, and the multiply by 31 keeps it
        // 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result;
        return result;
    }
}
