/*
 * Extends the base response with the user's core data. The setter returns this so calls can be
 * chained.
 */
package com.aws.lamda.v1;

import com.aws.dao.UserCoreData;

import java.io.Serializable;

public class LamdRespWithUserDataMessage extends LamdaRespMessage implements Serializable {

    public UserCoreData userdata;

    public UserCoreData getUserdata() {
        return userdata;
    }

    public LamdRespWithUserDataMessage setUserdata(UserCoreData userdata) {
        this.userdata = userdata;
        return this;
    }
}
