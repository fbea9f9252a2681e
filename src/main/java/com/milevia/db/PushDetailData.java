/*
 * Room entity for table t_pushdata keyed by pushid. It holds one push item's texts, cover, target
 * data URI, date window, slot id, and show and click counters with their limits. isAvaliable
 * compares the counters with the limits, while onExposed and onClicked raise them on this object
 * only, so new counts persist only if the object is written back. equals and hashCode use pushid
 * alone.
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

@Entity(tableName = "t_pushdata")
public class PushDetailData implements Serializable {

    @ColumnInfo
    public String adCover;
    @ColumnInfo
    public String adOkText;
    @ColumnInfo
    public String adText;
    /**
     * A limit of 0, the int default, makes isAvaliable false from the start.
     */
    @ColumnInfo
    public int clickLimit;
    @ColumnInfo
    public int clickedCnt = 0;
    @ColumnInfo
    public String dataUri;
    @ColumnInfo
    public long endDate;
    @ColumnInfo
    public int posId;

    @NonNull
    @PrimaryKey
    public String pushid;

    @ColumnInfo
    public int showLimit;

    @ColumnInfo
    public int showedCnt = 0;

    @ColumnInfo
    public long startDate;

    public String getAdCover() {
        return this.adCover;
    }

    public String getAdOkText() {
        return this.adOkText;
    }

    public String getAdText() {
        return this.adText;
    }

    public int getClickLimit() {
        return this.clickLimit;
    }

    public int getClickedCnt() {
        return this.clickedCnt;
    }

    public String getDataUri() {
        return this.dataUri;
    }

    public long getEndDate() {
        return this.endDate;
    }

    public int getPosId() {
        return this.posId;
    }

    @NonNull
    public String getPushid() {
        return this.pushid;
    }

    public int getShowLimit() {
        return this.showLimit;
    }

    public int getShowedCnt() {
        return this.showedCnt;
    }

    public long getStartDate() {
        return this.startDate;
    }

    @Override
    public int hashCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Gives the same value as the older branch, as Objects.hash hashes its arguments as an
            // array.
            return Objects.hash(this.pushid);
        } else {
            return Arrays.hashCode(new Object[]{this.pushid});
        }
    }

    /**
     * Both counters must be below their limits; startDate and endDate are not checked here.
     * Example: showLimit 3, showedCnt 2, clickLimit 1 and clickedCnt 0 give true; one more
     * onExposed makes showedCnt 3 and the result false.
     */
    public boolean isAvaliable() {
        return showedCnt < showLimit && clickedCnt < clickLimit;
    }

    /**
     * Increments in memory without checking clickLimit; callers decide whether to test isAvaliable
     * first.
     */
    public void onClicked() {
        this.clickedCnt++;
    }

    public void onExposed() {
        this.showedCnt++;
    }

    public void setAdCover(String adCover) {
        this.adCover = adCover;
    }

    public void setAdOkText(String adOkText) {
        this.adOkText = adOkText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public void setClickLimit(int clickLimit) {
        this.clickLimit = clickLimit;
    }

    public void setClickedCnt(int clickedCnt) {
        this.clickedCnt = clickedCnt;
    }

    public void setDataUri(String dataUri) {
        this.dataUri = dataUri;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setPosId(int posId) {
        this.posId = posId;
    }

    public void setPushid(@NonNull String pushid) {
        this.pushid = pushid;
    }

    public void setShowLimit(int showLimit) {
        this.showLimit = showLimit;
    }

    public void setShowedCnt(int showedCnt) {
        this.showedCnt = showedCnt;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || PushDetailData.class != obj.getClass()) {
            return false;
        }
        PushDetailData pushDetailData = (PushDetailData) obj;
        // Throws NullPointerException if this object's pushid is null despite the annotation.
        return this.pushid.equals(pushDetailData.pushid);
    }
}
