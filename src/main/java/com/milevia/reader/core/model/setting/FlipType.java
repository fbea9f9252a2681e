/*
 * Page-turn modes a reader can select; SettingInfoV1 defaults to none.
 */
package com.milevia.reader.core.model.setting;

public enum FlipType {
    none,
    slide,
    overLap,
    curl,
    vertical,
    auto_read
}
