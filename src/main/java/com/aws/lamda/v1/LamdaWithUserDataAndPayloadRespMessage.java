/*
 * Response carrying user core data plus a price. Every override only delegates to the parent, so
 * its behaviour matches LamdRespWithUserDataMessage.
 */
package com.aws.lamda.v1;

import com.aws.dao.UserCoreData;

import java.io.Serializable;

public class LamdaWithUserDataAndPayloadRespMessage extends LamdRespWithUserDataMessage implements Serializable {

    /**
     * Has no accessor, so it is read directly.
     */
    public int price;

    @Override
    public UserCoreData getUserdata() {
        return super.getUserdata();
    }

    @Override
    public boolean isBalanceNotEnough() {
        return super.isBalanceNotEnough();
    }

    @Override
    public boolean isDiamondNotEnough() {
        return super.isDiamondNotEnough();
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess();
    }

    /**
     * The declared return type is the parent class, so a chained call after this loses the
     * subtype.
     */
    @Override
    public LamdRespWithUserDataMessage setUserdata(UserCoreData userdata) {
        return super.setUserdata(userdata);
    }

    @Override
    public boolean skuNotExist() {
        return super.skuNotExist();
    }
}
