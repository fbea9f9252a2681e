/*
 * Room entity for table t_downloadbook, keyed by dbId and carrying a srcId alongside it. equals
 * and hashCode look only at dbId, so two instances with the same dbId but different srcId count as
 * the same entry in sets and maps.
 */
package com.milevia.db;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

@Entity(tableName = "t_downloadbook")
public class DownloadBook implements Serializable {
    @ColumnInfo
    @NonNull
    @PrimaryKey
    public String dbId;
    @NonNull
    public String srcId;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || DownloadBook.class != obj.getClass()) {
            return false;
        }
        DownloadBook other = (DownloadBook) obj;
        // dbId is declared non-null; if it is null here, this line throws NullPointerException.
        return this.dbId.equals(other.dbId);
    }

    @NonNull
    public String getDbId() {
        return dbId;
    }

    @NonNull
    public String getSrcId() {
        return srcId;
    }

    @Override
    public int hashCode() {
        int hash;
        // Objects.hash needs API 19. The older branch gives the identical value, since
        // Objects.hash hashes its arguments as an array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hash = Objects.hash(this.dbId);
        } else {
            hash = Arrays.hashCode(new Object[]{this.dbId});
        }
        return hash;
    }

    public void setDbId(@NonNull String dbId) {
        this.dbId = dbId;
    }

    public void setSrcId(@NonNull String srcId) {
        this.srcId = srcId;
    }
}
