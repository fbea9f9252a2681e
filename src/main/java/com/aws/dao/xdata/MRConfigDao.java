/*
 * Holds the app's ad and prompt settings as one DynamoDB item in the shared xdata table. The
 * DynamoDB mapper maps it through the public getters and setters. Every instance starts keyed by
 * XDataIDHelper.ADConfigId(), so all copies read and write the same row. Booleans switch
 * placements on or off. The int fields carry chances, counts, intervals and skip times exactly as
 * stored, with no range checks here. The two reward sections are null after plain construction,
 * and newDefault() is the path that also fills them from app string resources.
 */
package com.aws.dao.xdata;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.dao.doc.RewardConfigDoc;
import com.aws.ddb.DDBObj;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

import java.io.Serializable;

/**
 * 说明：广告配置
 */

@DynamoDBTable(tableName = "xdata")

public class MRConfigDao implements Serializable, DDBObj {

    /**
     * Defaults to the ad config id, so saving a freshly built instance replaces the one shared ad
     * config item unless xid is changed first.
     */
    @DynamoDBAttribute
    @DynamoDBHashKey
    public String xid = XDataIDHelper.ADConfigId();


    @DynamoDBAttribute
    public boolean readBanner = false;//阅读banner广告

    @DynamoDBAttribute
    public boolean readInter = false;

    /**
     * Plain ints with no checks, so a setter or the mapper may store any value, including zero or
     * negatives.
     */
    @DynamoDBAttribute
    public int interReadMinChapters = 3;

    @DynamoDBAttribute
    public int interReadMinIntervalTime = 300;

    @DynamoDBAttribute
    public int readInMidAdRate = -1;//阅读进行中广告..为 -1关闭
    @DynamoDBAttribute
    public int readInMidAdSkipTime=5;

    @DynamoDBAttribute
    public boolean readInMidAd = false;//是否打开插屏模式

    @DynamoDBAttribute
    public boolean readEndMidAd = false;

    @DynamoDBAttribute
    public int readEndMidAdSkipTime = 10;

    @DynamoDBAttribute
    public boolean showVIP = false;//打开VIP入口

    @DynamoDBAttribute
    public int mainInterMaxCount = 3;//主插屏每次打开最大数量

    @DynamoDBAttribute
    public boolean mainInter = false;//主插屏开关

    /**
     * Like rateUsRate, readEndRate and readRewardDlgRate, this chance is only stored here; callers
     * decide how the number becomes a yes or no.
     */
    @DynamoDBAttribute
    public int mainInterRate = 10;//主插屏打开概率


    @DynamoDBAttribute
    public boolean detailBanner = false;//详情banner


    @DynamoDBAttribute
    public boolean searchBanner = false;//搜索banner

    @DynamoDBAttribute
    public boolean commonListBanner = false;//细目banner


    @DynamoDBAttribute
    public int rateUsRate = 50;//几率出现窗口


    @DynamoDBAttribute
    public boolean downloadRateFlag = false;//下载时打开

    // 激励广告配置
    @DynamoDBAttribute
    public RewardConfigDoc mainReward;

    /**
     * Left null by the constructor, as mainReward is; only loadDefaults(), a setter or the mapper
     * gives them a value, so code reading a plain instance must handle null.
     */
    @DynamoDBAttribute
    public RewardConfigDoc readReward;

    @DynamoDBAttribute
    public int readEndRate = 80;//阅读结束窗口的概率


    @DynamoDBAttribute
    public int readRewardDlgRate = 50;//指示阅读激励广告窗口的展示概率



    /**
     * Builds both reward sections with the same settings: an ad unit read from an Android string
     * resource through the application instance, amount 15, type noad and showFlag off. It is
     * marked ignored so the mapper does not treat it as an attribute.
     */
    @DynamoDBIgnore
    private void loadDefaults(){

        this.readReward = new RewardConfigDoc();
        this.readReward.adUnit = XApp.getInstance().getResources().getString(R.string.reward_read_v2);
        this.readReward.amount = 15;
        this.readReward.rewardType = "noad";
        this.readReward.showFlag = false;

        // Same steps as readReward, but with the main reward ad unit resource.
        this.mainReward = new RewardConfigDoc();
        this.mainReward.adUnit = XApp.getInstance().getResources().getString(R.string.reward_main_v2);
        this.mainReward.amount = 15;
        this.mainReward.rewardType = "noad";
        this.mainReward.showFlag = false;

    }

    @DynamoDBIgnore
    public static MRConfigDao newDefault(){
        // The constructor first sets the scalar defaults and xid, then loadDefaults() adds the
        // reward sections. Because that step reads resources, the application instance has to
        // exist when this runs.
        MRConfigDao dao = new MRConfigDao();
        dao.loadDefaults();
        return dao;
    }

    /**
     * The getter and setter pairs below mirror the public fields one to one with no checks, and
     * the mapper reads and writes attributes through them.
     */
    public int getInterReadMinChapters() {
        return interReadMinChapters;
    }

    public int getInterReadMinIntervalTime() {
        return interReadMinIntervalTime;
    }

    public int getMainInterMaxCount() {
        return mainInterMaxCount;
    }

    public int getMainInterRate() {
        return mainInterRate;
    }

    public RewardConfigDoc getMainReward() {
        return mainReward;
    }

    public int getRateUsRate() {
        return rateUsRate;
    }


    public int getReadEndMidAdSkipTime() {
        return readEndMidAdSkipTime;
    }

    public int getReadEndRate() {
        return readEndRate;
    }

    public int getReadInMidAdRate() {
        return readInMidAdRate;
    }

    public int getReadInMidAdSkipTime() {
        return readInMidAdSkipTime;
    }

    public RewardConfigDoc getReadReward() {
        return readReward;
    }


    public int getReadRewardDlgRate() {
        return readRewardDlgRate;
    }

    public String getXid() {
        return xid;
    }

    /**
     * Part of DDBObj; it exposes xid as the generic hash key.
     */
    @Override
    public Object hashKey() {
        return xid;
    }

    public boolean isCommonListBanner() {
        return commonListBanner;
    }

    public boolean isDetailBanner() {
        return detailBanner;
    }

    public boolean isDownloadRateFlag() {
        return downloadRateFlag;
    }

    public boolean isMainInter() {
        return mainInter;
    }

    public boolean isReadBanner() {
        return readBanner;
    }

    public boolean isReadEndMidAd() {
        return readEndMidAd;
    }

    public boolean isReadInMidAd() {
        return readInMidAd;
    }

    public boolean isReadInter() {
        return readInter;
    }

    public boolean isSearchBanner() {
        return searchBanner;
    }

    public boolean isShowVIP() {
        return showVIP;
    }

    public void setCommonListBanner(boolean commonListBanner) {
        this.commonListBanner = commonListBanner;
    }

    public void setDetailBanner(boolean detailBanner) {
        this.detailBanner = detailBanner;
    }

    public void setDownloadRateFlag(boolean downloadRateFlag) {
        this.downloadRateFlag = downloadRateFlag;
    }

    /**
     * Stores the key's string form, and a null key throws NullPointerException from toString().
     */
    @Override
    public void setHashKey(Object hashKey) {
        this.xid = hashKey.toString();

    }

    public void setInterReadMinChapters(int interReadMinChapters) {
        this.interReadMinChapters = interReadMinChapters;
    }

    public void setInterReadMinIntervalTime(int interReadMinIntervalTime) {
        this.interReadMinIntervalTime = interReadMinIntervalTime;
    }

    public void setMainInter(boolean mainInter) {
        this.mainInter = mainInter;
    }

    public void setMainInterMaxCount(int mainInterMaxCount) {
        this.mainInterMaxCount = mainInterMaxCount;
    }

    public void setMainInterRate(int mainInterRate) {
        this.mainInterRate = mainInterRate;
    }

    public void setMainReward(RewardConfigDoc mainReward) {
        this.mainReward = mainReward;
    }

    public void setRateUsRate(int rateUsRate) {
        this.rateUsRate = rateUsRate;
    }

    public void setReadBanner(boolean readBanner) {
        this.readBanner = readBanner;
    }

    public void setReadEndMidAd(boolean readEndMidAd) {
        this.readEndMidAd = readEndMidAd;
    }

    public void setReadEndMidAdSkipTime(int readEndMidAdSkipTime) {
        this.readEndMidAdSkipTime = readEndMidAdSkipTime;
    }

    public void setReadEndRate(int readEndRate) {
        this.readEndRate = readEndRate;
    }

    public void setReadInMidAd(boolean readInMidAd) {
        this.readInMidAd = readInMidAd;
    }

    public void setReadInMidAdRate(int readInMidAdRate) {
        this.readInMidAdRate = readInMidAdRate;
    }

    public void setReadInMidAdSkipTime(int readInMidAdSkipTime) {
        this.readInMidAdSkipTime = readInMidAdSkipTime;
    }

    public void setReadInter(boolean readInter) {
        this.readInter = readInter;
    }

    public void setReadReward(RewardConfigDoc readReward) {
        this.readReward = readReward;
    }

    public void setReadRewardDlgRate(int readRewardDlgRate) {
        this.readRewardDlgRate = readRewardDlgRate;
    }

    public void setSearchBanner(boolean searchBanner) {
        this.searchBanner = searchBanner;
    }

    public void setShowVIP(boolean showVIP) {
        this.showVIP = showVIP;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
