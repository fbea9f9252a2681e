/*
 * Integer codes for the orientation setting held by SettingInfoV1, which defaults to portrait.
 */
package com.milevia.reader.core.model.setting;

public class ScreentOrientation {
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int SCREEN_ORIENTATION_SENSOR = 0;

    public ScreentOrientation() {
        super();
    }
}
