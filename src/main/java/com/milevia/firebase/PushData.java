/*
 * Serializable holder for a data-only push: a numeric type plus a raw payload string.
 */
package com.milevia.firebase;

import java.io.Serializable;

public class PushData implements Serializable {

    public int msg_type;
    public String data;

    public boolean isADType(){
        // Only type 1 counts as an ad.
        return msg_type == 1;
    }

}
