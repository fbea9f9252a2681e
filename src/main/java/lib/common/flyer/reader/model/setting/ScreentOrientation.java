/*
 * Integer codes for the reader's screen orientation; SettingInfoV1 defaults its orientation field
 * to portrait.
 */
package lib.common.flyer.reader.model.setting;

public class ScreentOrientation {
	public static final int SCREEN_ORIENTATION_SENSOR = 0;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;
}
