/*
 * Holds one reward setting as a nested DynamoDB document: whether it is shown, the ad unit, the
 * reward kind and the amount.
 */
package com.aws.dao.doc;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;

import java.io.Serializable;

@DynamoDBDocument
public class RewardConfigDoc implements Serializable {
    /**
     * DynamoDBIgnore keeps these constants out of the mapped attributes; they are the two expected
     * rewardType strings to compare against, though the field itself accepts any string.
     */
    @DynamoDBIgnore
    public static final String rewardTypeDiamonds = "diamonds";

    @DynamoDBIgnore
    public static final String rewardTypeNoAd = "noad";

    /**
     * Starts false, so a newly constructed config reads as not shown until setShowFlag(true) is
     * called.
     */
    @DynamoDBAttribute
    public boolean showFlag = false;

    //广告ID
    @DynamoDBAttribute
    public String adUnit;

    //奖励类型
    @DynamoDBAttribute
    public String rewardType;

    //奖励数量
    @DynamoDBAttribute
    public int amount;

    public String getAdUnit() {
        return adUnit;
    }

    public int getAmount() {
        return amount;
    }

    public String getRewardType() {
        return rewardType;
    }

    public boolean isShowFlag() {
        return showFlag;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }
}
