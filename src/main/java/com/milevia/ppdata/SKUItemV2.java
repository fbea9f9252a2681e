/*
 * Serializable definition of one purchasable SKU, holding its action code, id, numeric arguments,
 * display order and an HTML-tagged description, with two preset factories.
 */
package com.milevia.ppdata;

import java.io.Serializable;

public class SKUItemV2 implements Serializable {
    public String action;
    public String id;
    public final String type = "inapp";
    public int arg1;
    public int arg2;
    public int arg3;
    public int arg4;
    public int arg5;
    public int arg6;
    public int order;

    public String desc;

    /**
     * Defaults to the VIP action and an empty id, so an item built without setId matches only
     * other items whose id is empty.
     */
    public SKUItemV2() {
        action = SKUConfigV2.action_code_vip;
        id = "";
    }

    /**
     * Preset whose arg1 of 31 matches the number highlighted in red inside desc; arg2 is 0.
     */
    public static SKUItemV2 newOneMonthVIP() {
        SKUItemV2 skuItem = new SKUItemV2();
        skuItem.action = SKUConfigV2.action_code_vip;
        skuItem.id = "item_vip_month_1";
        skuItem.arg1 = 31;
        skuItem.arg2 = 0;
        skuItem.desc = "开通黄金会员专享权利<font color=\"#ff0000\">31</font>天";
        return skuItem;
    }

    public static SKUItemV2 newRemoveAD() {
        SKUItemV2 skuItem = new SKUItemV2();
        skuItem.action = SKUConfigV2.action_code_remove_ad;
        skuItem.id = "item_vip_month_1";
        skuItem.arg1 = 31;
        skuItem.arg2 = 0;
        skuItem.desc = "开通黄金会员专享权利<font color=\"#ff0000\">31</font>天";
        return skuItem;
    }

    /**
     * Two items are equal when their ids match, whatever their action or arguments differ in; the
     * list lookup in SKUConfigV2 depends on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof SKUItemV2) {
            SKUItemV2 skuItem = (SKUItemV2) obj;
            return skuItem.getSKU().equals(id);
        }
        return super.equals(obj);
    }

    public String getSKU() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
