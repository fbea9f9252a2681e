/*
 * Holds the reader's settings as a Serializable, cloneable bean: font sizes and style, colors,
 * background, line spacing, margin, brightness, flip mode, theme, orientation, sleep time and
 * update bookkeeping. getDefault builds an instance and runs loadDefault. loadDefault sizes the
 * margin from the screen width, reads font-size bounds from dimension resources, derives line
 * spacing and step sizes, then applies the CLASSIC theme through setReadStyle. Each setReadStyle
 * call overwrites the current colors, picture and fill mode with the theme's values, so earlier
 * color edits are replaced. flush hands the object to AppSettings for saving.
 */
package lib.common.flyer.reader.model.setting;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

import java.io.Serializable;

import lib.common.flyer.reader.ReadThemeName;
import lib.common.utils.AppSettings;

public class SettingInfoV1 implements Serializable, Cloneable {
    /**
     * Both chapter-tip sizes are derived from fontSize, at 85% and 105%, and only by setFontSize
     * and loadDefault; with no setters of their own they stay 0 until one of those runs.
     */
    private int chapterTipBookNameFontSize;
    private int chapterTipChapternameFontSize;

    /**
     * 字体大小
     */
    private int fontSize = 30;
    private int fontStyle = 0;
    /**
     * maxFontSize, minFontSize and fontStep stay 0 until loadDefault fills them from dimension
     * resources.
     */
    private int maxFontSize = 0;
    private int minFontSize = 0;
    private int fontStep = 0;
    /**
     * 字体Style
     */
    private boolean fontBold = false;
    /**
     * 字体Style
     */
    private boolean fontUnderLine = false;
    /**
     * 字体Style
     */
    private String fontStylePath = "";
    /**
     * 字体颜色
     */
    private int fontColor = 0xFF444444;

    /**
     * 字体描边颜色
     */
    public int edgeFontColor = 0;

    /**
     * 背景色
     */
    private int bgColor = 0xFFFFFFFF;
    /**
     * 选择的字体颜色
     */
    private int selectFontColor = 0xFFFFFFFF;
    /**
     * 选择的背景色
     */
    private int selectBgColor = 0xFF444444;
    /**
     * 背景图片
     */
    private String bgPicPath = "";

    /**
     * 背景模式
     */
    private ReadTheme.BgFillMode bgFillMode = ReadTheme.BgFillMode.stretch;

    /**
     * 行间距
     */
    private int lineSpace = 25;
    /**
     * loadDefault sets this to 3% of the screen width, capped at 50.
     */
    private int margin = 0;
    /**
     * 默认字体颜色
     */
    private int defaultFontColor = 0xFF444444;
    /**
     * 默认背景色
     */
    private int defaultBgColor = 0xFFFFFFFF;
    /**
     * 默认选择的字体颜色
     */
    private int defaultSelectFontColor = 0xFFFFFFFF;
    /**
     * 默认选择的背景色
     */
    private int defaultSelectBgColor = 0xFF444444;
    /**
     * 默认背景图片
     */
    private String defaultBgPic = "";

    /**
     * 默认阅读模式
     */
    private int defaultTheme = 0;

    /**
     * 默认亮度
     */
    private int defaultScreenlight = 30;

    /**
     * 状态栏
     */
    private boolean statebar = false;
    /**
     * filp by volume
     */
    private boolean filp_volume = false;
    /**
     * 屏幕亮度
     */
    private int screenlight = -1;

    /**
     * 常亮
     */
    private boolean isKeepScreenOn = true;

    /**
     * 缓存本书章节数
     */
    private int cachingChapterNum = 3;
    /**
     * 赠送给好友的本数
     */
    private int tellFriendNum = 0;
    /**
     * 上次更新的时间
     */
    private String lastUpdateTime = "";
    /**
     * 是否强制更新
     */
    private boolean isForceUpdate = false;
    /**
     * 上次更新的内容
     */
    private String lastUpdateInfo = "";
    /**
     * 上次更新的版本
     */
    private String lastUpdateVersion = "";
    private String oldVersionName = "";
    /**
     * Unlike the neighboring version strings, this one starts as null.
     */
    private String versionName;
    private String lastShowDeskDialogTime = "";
    public int getChapterTipBookNameFontSize() {
        return chapterTipBookNameFontSize;
    }

    public int getChapterTipChapternameFontSize() {
        return chapterTipChapternameFontSize;
    }

    public int getMaxFontSize() {
        return maxFontSize;
    }

    public int getMinFontSize() {
        return minFontSize;
    }

    public int getFontStep() {
        return fontStep;
    }

    public int getEdgeFontColor() {
        return edgeFontColor;
    }

    /**
     * This setter and the others that return this allow chained calls; the void setters do not.
     */
    public SettingInfoV1 setEdgeFontColor(int edgeFontColor) {
        this.edgeFontColor = edgeFontColor;
        return this;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public SettingInfoV1 setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
        return this;
    }

    public int getCachingChapterNum() {
        return cachingChapterNum;
    }

    public void setCachingChapterNum(int cachingChapterNum) {
        this.cachingChapterNum = cachingChapterNum;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getFontStylePath() {
        return fontStylePath;
    }

    public void setFontStylePath(String fontStylePath) {
        this.fontStylePath = fontStylePath;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Keeps both chapter-tip sizes in step with the body size; for example, 30 gives (int)25.5 =
     * 25 and (int)31.5 = 31. It neither clamps to min/max nor recomputes lineSpace.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        chapterTipBookNameFontSize = (int) (this.fontSize * 0.85);
        chapterTipChapternameFontSize = (int) (this.fontSize * 1.05f);
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }

    public boolean isFontUnderLine() {
        return fontUnderLine;
    }

    public void setFontUnderLine(boolean fontUnderLine) {
        this.fontUnderLine = fontUnderLine;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getSelectFontColor() {
        return selectFontColor;
    }

    public void setSelectFontColor(int selectFontColor) {
        this.selectFontColor = selectFontColor;
    }

    public int getSelectBgColor() {
        return selectBgColor;
    }

    public void setSelectBgColor(int selectBgColor) {
        this.selectBgColor = selectBgColor;
    }

    public String getBgPicPath() {
        return bgPicPath;
    }

    public void setBgPicPath(String bgPicPath) {
        this.bgPicPath = bgPicPath;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public boolean isStatebar() {
        return statebar;
    }

    public void setStatebar(boolean statebar) {
        this.statebar = statebar;
    }

    public boolean isFilp_volume() {
        return filp_volume;
    }

    public void setFilp_volume(boolean filp_volume) {
        this.filp_volume = filp_volume;
    }

    public int getScreenlight() {
        return screenlight;
    }

    public void setScreenlight(int sceenlight) {
        this.screenlight = sceenlight;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getOldVersionName() {
        return oldVersionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setOldVersionName(String oldVersionName) {
        this.oldVersionName = oldVersionName;
    }

    public int getTellFriendNum() {
        return tellFriendNum;
    }

    public void setTellFriendNum(int tellFriendNum) {
        this.tellFriendNum = tellFriendNum;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Reads and writes the same isForceUpdate field as isForceUpdate and setForceUpdate, so the
     * two accessor pairs are interchangeable.
     */
    public boolean getIsFockUpdate() {
        return isForceUpdate;
    }

    public void setIsFockUpdate(boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public String getLastUpdateInfo() {
        return lastUpdateInfo;
    }

    public void setLastUpdateInfo(String lastUpdateInfo) {
        this.lastUpdateInfo = lastUpdateInfo;
    }

    public String getLastUpdateVersion() {
        return lastUpdateVersion;
    }

    public void setLastUpdateVersion(String lastUpdateVersion) {
        this.lastUpdateVersion = lastUpdateVersion;
    }

    public int getDefaultFontColor() {
        return defaultFontColor;
    }

    public void setDefaultFontColor(int defaultFontColor) {
        this.defaultFontColor = defaultFontColor;
    }

    public int getDefaultBgColor() {
        return defaultBgColor;
    }

    public void setDefaultBgColor(int defaultBgColor) {
        this.defaultBgColor = defaultBgColor;
    }

    public int getDefaultSelectFontColor() {
        return defaultSelectFontColor;
    }

    public void setDefaultSelectFontColor(int defaultSelectFontColor) {
        this.defaultSelectFontColor = defaultSelectFontColor;
    }

    public int getDefaultSelectBgColor() {
        return defaultSelectBgColor;
    }

    public void setDefaultSelectBgColor(int defaultSelectBgColor) {
        this.defaultSelectBgColor = defaultSelectBgColor;
    }

    public String getDefaultBgPic() {
        return defaultBgPic;
    }

    public void setDefaultBgPic(String defaultBgPic) {
        this.defaultBgPic = defaultBgPic;
    }

    public int getDefaultTheme() {
        return defaultTheme;
    }

    public void setDefaultTheme(int defaultTheme) {
        this.defaultTheme = defaultTheme;
    }

    public boolean isKeepScreenOn() {
        return isKeepScreenOn;
    }

    public void setKeepScreenOn(boolean isKeepScreenOn) {
        this.isKeepScreenOn = isKeepScreenOn;
    }

    public int getDefaultScreenlight() {
        return defaultScreenlight;
    }

    public void setDefaultScreenlight(int defaultScreenlight) {
        this.defaultScreenlight = defaultScreenlight;
    }

    public void setLastShowDeskDialogTime(String lastShowDeskDialogTime) {
        this.lastShowDeskDialogTime = lastShowDeskDialogTime;
    }

    public String getLastShowDeskDialogTime() {
        return lastShowDeskDialogTime;
    }

    private int oldVerCode;

    public int getOldVerCode() {
        return oldVerCode;
    }

    public SettingInfoV1 setOldVerCode(int oldVerCode) {
        this.oldVerCode = oldVerCode;
        return this;
    }

    private int verCode;

    public int getVerCode() {
        return verCode;
    }

    public SettingInfoV1 setVerCode(int versionCode) {
        this.verCode = versionCode;
        return this;
    }

    private FlipType mReadFlipType = FlipType.none;
    /**
     * The initial colors above (white background, 0xFF444444 text) differ from the CLASSIC theme's
     * values until setReadStyle or loadDefault copies the theme in.
     */
    private ReadThemeName mReadStyle = ReadThemeName.CLASSIC;
    private int orientation = ScreentOrientation.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * The preferred way to get usable settings, since loadDefault fills the font bounds, steps and
     * theme colors that a bare constructor leaves at 0 or at the field initializers.
     */
    public static SettingInfoV1 getDefault() {
        SettingInfoV1 defaultSettings = new SettingInfoV1();
        defaultSettings.loadDefault();
        return defaultSettings;
    }

    public int getRowPaddingStep() {
        // Divides the gap between 120% of the max size and the min size into 20 steps, never less
        // than 1. Example: max 60, min 20 gives (72 - 20) / 20 = 2. Before loadDefault both sizes
        // are 0, so the result is 1.
        return Math.max(1, ((int) (getMaxFontSize() * 1.2f) - (int) (getMinFontSize() * 1.0f)) / 20);
    }

    public void loadDefault() {
        // Example: a width of 1080 gives (int)32.4 = 32; a width of 1800 gives 54, which the cap
        // lowers to 50.
        margin = (int) (XApp.getInstance().getScreenWidth() * 0.03f);
        if (margin > 50)
            margin = 50;

        // getDimensionPixelSize converts the resource dimension to whole pixels for the current
        // display.
        fontSize = XApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_para_textsize_default);
        chapterTipBookNameFontSize = (int) (this.fontSize * 0.85);
        chapterTipChapternameFontSize = (int) (this.fontSize * 1.05f);

        maxFontSize = XApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_para_textsize_max);
        minFontSize = XApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_para_textsize_min);
        // Twenty steps span the min to max range, with a floor of 1. Example: 60 and 20 give 2; a
        // range under 20 gives 1.
        fontStep = Math.max((maxFontSize - minFontSize) / 20, 1);
        // Spacing is 1.25 times the font size, clamped to 16..120. Example: a font size of 40
        // gives 50, 100 gives 125, which becomes 120, and 10 gives 12, which becomes 16.
        lineSpace = (int) (fontSize * 1.25f);
        if (lineSpace > 120)
            lineSpace = 120;
        else if (lineSpace < 16)
            lineSpace = 16;
        mReadStyle = ReadThemeName.CLASSIC;
        mReadFlipType = FlipType.none;
        // The style already equals CLASSIC, so this call only copies the CLASSIC colors, picture
        // and fill mode over the fields. Other fields such as orientation, sleepTime and the
        // update strings are left as they were.
        setReadStyle(getReadStyle());
    }

    public ReadThemeName getReadStyle() {
        return mReadStyle;
    }

    /**
     * 切换阅读主题，并应用该主题的颜色与背景
     */
    public void setReadStyle(ReadThemeName v) {
        // The theme values below are copied even when v equals the current style, which is what
        // lets loadDefault reapply a theme.
        if (!mReadStyle.equals(v)) {
            mReadStyle = v;
        }

        // getReadTheme turns an unknown name into CLASSIC, so the copied values always come from a
        // table entry, while mReadStyle still holds v.
        final ReadTheme readTheme = ReadTheme.getReadTheme(v);
        bgColor = readTheme.bgColor;
        fontColor = readTheme.textFontColor;
        edgeFontColor = readTheme.edgeFontColor;
        // For themes without a picture this becomes null, not the "" the field starts with.
        bgPicPath = readTheme.bgPic;
        bgFillMode = readTheme.bgFillMode;
    }

    public void flush() {
        // Saving is left entirely to AppSettings.saveSettingInfo; nothing in this object changes.
        AppSettings.getInstance().saveSettingInfo(this);
    }

    public FlipType getReadFlipType() {
        return mReadFlipType;
    }

    public SettingInfoV1 setReadFlipType(FlipType v) {
        mReadFlipType = v;
        return this;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Starts at Integer.MAX_VALUE; setSleepTime stores any value unchecked.
     */
    private int sleepTime = Integer.MAX_VALUE;

    public SettingInfoV1 setOrientation(int v) {
        orientation = v;
        return this;
    }

    public ReadTheme.BgFillMode getBgFillMode() {
        return bgFillMode;
    }

    public SettingInfoV1 setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
        return this;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    @Override
    public SettingInfoV1 clone() {
        SettingInfoV1 o = null;
        try {
            // Object.clone copies each field shallowly, which here means primitives, Strings and
            // enum references. Because the class implements Cloneable the catch is not reached; if
            // it were, the caller would get this same instance rather than a copy.
            o = (SettingInfoV1) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
            o = this;
        }
        return o;
    }
}
