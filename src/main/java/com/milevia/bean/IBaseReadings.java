/*
 * Serializable read-only view of an item's name, cover, brief and date.
 */
package com.milevia.bean;

import java.io.Serializable;

public interface IBaseReadings extends Serializable {


    public String getName();

    public String getCover();

    public String getBrief();

    public long getDate();
}
