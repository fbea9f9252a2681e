/*
 * Records one search key with the time it was made. The key is the row id, and equality and
 * hashing use only the key.
 */
package lib.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A search key the user ran (table t_searchrecord, keyed by the key itself) and when.
 */
@DatabaseTable(tableName = "t_searchrecord")
public class SearchRecord implements Serializable {
    @DatabaseField(id = true)
    public String val;
    @DatabaseField
    public long tick;

    public SearchRecord() {
    }

    public static SearchRecord create(String key) {
        SearchRecord record = new SearchRecord();
        record.val = key;
        // Milliseconds since the epoch at the moment of creation.
        record.tick = System.currentTimeMillis();
        return record;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchRecord)) return false;
        String other = ((SearchRecord) o).val;
        // tick is ignored, so two records for the same key made at different times are equal.
        return val == null ? other == null : val.equals(other);
    }

    @Override
    public int hashCode() {
        return val == null ? 0 : val.hashCode();
    }
}
