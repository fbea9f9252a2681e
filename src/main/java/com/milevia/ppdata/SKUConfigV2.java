/*
 * Serializable holder for a SKU configuration: a list of SKU ids to display, the full list of item
 * definitions, and a lookup that finds an item by its id.
 */
package com.milevia.ppdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SKUConfigV2 implements Serializable {
    public static String action_code_charge = "action_code_charge";
    public static String action_code_vip = "action_code_vip";
    public static String action_code_remove_ad = "action_code_remove_ad";
    public static String action_code_vip_super = "action_code_vip_super";
    public final int version = 1;
    private final List<String> mDisPlaySkuList = new ArrayList<>();
    private final List<SKUItemV2> mAllSKUItemList = new ArrayList<>();

    public List<SKUItemV2> getAllSKUList() {
        return mAllSKUItemList;
    }

    public List<String> getDisplaySKUList() {
        return mDisPlaySkuList;
    }

    /**
     * Builds a probe item with only the id set and relies on SKUItemV2.equals comparing ids, so
     * the first item with that id is returned, or null when none matches.
     */
    public SKUItemV2 getSKUItemBySKU(String sku) {
        SKUItemV2 item = new SKUItemV2();
        item.setId(sku);
        if (mAllSKUItemList.contains(item)) {
            return mAllSKUItemList.get(mAllSKUItemList.indexOf(item));
        } else {
            return null;
        }
    }
}
