/*
 * Serializable holder for a notification push's display fields and payload data.
 */
package com.milevia.firebase;

import java.io.Serializable;

public class PushNoti implements Serializable {

    public String title;
    public String body;
    public String cover;
    public String uriData;
    public String okTitle;
}
