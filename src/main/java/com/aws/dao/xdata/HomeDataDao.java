/*
 * Maps the home-page item of the xdata DynamoDB table, keyed by an xid that XDataIDHelper computes
 * at construction. It holds a banner, a version number and six book sections. Each section is a
 * list paired with a default path string under /app1/v1/list/. Lists start empty, while the banner
 * starts null and ver starts at 0. Getters return the stored references, and setters store what
 * they are given, so the object is a plain container with no checks.
 */
package com.aws.dao.xdata;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.app.base.api.XRecData;
import com.app.base.vo.ListBook;
import com.aws.dao.doc.ListBookDoc;
import com.aws.ddb.DDBObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DynamoDBTable(tableName = "xdata")
public class HomeDataDao implements Serializable, DDBObj {
    /**
     * The default key comes from XDataIDHelper; setXid and setHashKey replace it.
     */
    @DynamoDBAttribute @DynamoDBHashKey
    public String xid= XDataIDHelper.homeDataId();

    /**
     * No initializer, so banner is null until setBanner is called.
     */
    @DynamoDBAttribute
    private XRecData banner;

    /**
     * Starts at 0 and changes only through setVer.
     */
    @DynamoDBAttribute
    private long ver;


    /**
     * Each section list starts empty, not null, so a fresh object can be iterated; the setters
     * still store null if given it.
     */
    @DynamoDBAttribute
    private List<ListBookDoc> boyRecommends = new ArrayList<>();
    /**
     * Each path field pairs with the list declared just above it and keeps its default until its
     * setter runs.
     */
    @DynamoDBAttribute
    private String boyRecommendsMore = "/app1/v1/list/brv2_l1";

    @DynamoDBAttribute
    private List<ListBookDoc> girlRecommends = new ArrayList<>();
    @DynamoDBAttribute
    private String girlRecommendsMore = "/app1/v1/list/grv2_l1";

    @DynamoDBAttribute
    private List<ListBookDoc> gameRecommends = new ArrayList<>();
    @DynamoDBAttribute
    private String gameRecommendsMore = "/app1/v1/list/gamev2_l1";

    @DynamoDBAttribute
    private List<ListBookDoc> bl = new ArrayList<>();
    @DynamoDBAttribute
    private String blsMore = "/app1/v1/list/blv2_l1";

    @DynamoDBAttribute
    private List<ListBookDoc> jingdian = new ArrayList<>();
    @DynamoDBAttribute
    private String jingdianMore = "/app1/v1/list/jdv2_l1";

    /**
     * Unlike the other five sections, this list holds ListBook rather than ListBookDoc, and its
     * getter and setter use that type too.
     */
    @DynamoDBAttribute
    private List<ListBook> dhdzkList = new ArrayList<>();
    @DynamoDBAttribute
    private String dhdzkListMore="/app1/v1/list/dhdzkv2_l1";


    /**
     * All defaults come from field initializers; the constructor adds nothing.
     */
    public HomeDataDao() {
    }

    public XRecData getBanner() {
        return banner;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<ListBookDoc> getBl() {
        return bl;
    }

    public String getBlsMore() {
        return blsMore;
    }

    public List<ListBookDoc> getBoyRecommends() {
        return boyRecommends;
    }

    public String getBoyRecommendsMore() {
        return boyRecommendsMore;
    }

    public List<ListBook> getDhdzkList() {
        return dhdzkList;
    }

    public String getDhdzkListMore() {
        return dhdzkListMore;
    }

    public List<ListBookDoc> getGameRecommends() {
        return gameRecommends;
    }

    public String getGameRecommendsMore() {
        return gameRecommendsMore;
    }

    public List<ListBookDoc> getGirlRecommends() {
        return girlRecommends;
    }

    public String getGirlRecommendsMore() {
        return girlRecommendsMore;
    }

    public List<ListBookDoc> getJingdian() {
        return jingdian;
    }

    public String getJingdianMore() {
        return jingdianMore;
    }

    public long getVer() {
        return ver;
    }

    public String getXid() {
        return xid;
    }

    @Override
    public Object hashKey() {
        return xid;
    }

    public void setBanner(XRecData banner) {
        this.banner = banner;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setBl(List<ListBookDoc> bl) {
        this.bl = bl;
    }

    public void setBlsMore(String blsMore) {
        this.blsMore = blsMore;
    }

    public void setBoyRecommends(List<ListBookDoc> boyRecommends) {
        this.boyRecommends = boyRecommends;
    }

    public void setBoyRecommendsMore(String boyRecommendsMore) {
        this.boyRecommendsMore = boyRecommendsMore;
    }

    public void setDhdzkList(List<ListBook> dhdzkList) {
        this.dhdzkList = dhdzkList;
    }

    public void setDhdzkListMore(String dhdzkListMore) {
        this.dhdzkListMore = dhdzkListMore;
    }

    public void setGameRecommends(List<ListBookDoc> gameRecommends) {
        this.gameRecommends = gameRecommends;
    }

    public void setGameRecommendsMore(String gameRecommendsMore) {
        this.gameRecommendsMore = gameRecommendsMore;
    }

    public void setGirlRecommends(List<ListBookDoc> girlRecommends) {
        this.girlRecommends = girlRecommends;
    }

    public void setGirlRecommendsMore(String girlRecommendsMore) {
        this.girlRecommendsMore = girlRecommendsMore;
    }

    @Override
    public void setHashKey(Object o) {
        // Stores the key's text form; null throws NullPointerException.
        xid = o.toString();
    }

    public void setJingdian(List<ListBookDoc> jingdian) {
        this.jingdian = jingdian;
    }

    public void setJingdianMore(String jingdianMore) {
        this.jingdianMore = jingdianMore;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
