/*
 * Holds the reader's preferences (font sizes and styles, colours, background, margin, line
 * spacing, page-turn mode, orientation, brightness and sleep time) plus version and update
 * bookkeeping, as one Serializable, cloneable object. The constructor fills fixed fallback values.
 * getDefault then runs loadDefault, which recomputes sizes from the screen width and dimension
 * resources and applies the CLASSIC theme. setReadStyle copies a ReadTheme's colours, picture and
 * fill mode into the matching fields. flush hands the whole object to AppSettings for saving.
 */
package com.milevia.reader.core.model.setting;

import com.milevia.reader.R;
import com.milevia.reader.core.ReadSettingUtil;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.view.readmenu.ReadThemeName;

import java.io.Serializable;

public class SettingInfoV1 implements Serializable, Cloneable
{
    private int chapterTipChapternameFontSize;

    private int cachingChapterNum;

    private String lastUpdateVersion;

    private String versionName;

    private int fontColor;

    private String bgPicPath;

    private int defaultSelectFontColor;

    private int fontStyle;

    private int defaultBgColor;

    private int margin;

    private int oldVerCode;

    private int defaultScreenlight;

    private boolean filp_volume;

    private int minFontSize;

    private String defaultBgPic;

    private String lastShowDeskDialogTime;

    private int sleepTime;

    private int screenlight;

    private int orientation;

    private int tellFriendNum;

    private int selectFontColor;

    private String lastUpdateInfo;

    private int verCode;

    private String fontStylePath;

    private boolean statebar;

    private int defaultFontColor;

    private ReadThemeName mReadStyle;

    private boolean isForceUpdate;

    private boolean fontBold;

    private int selectBgColor;

    private int defaultSelectBgColor;

    private int fontSize;

    private String oldVersionName;

    private String lastUpdateTime;

    private int lineSpace;

    /**
     * The only public field; code can set it directly or through setEdgeFontColor, and
     * setReadStyle overwrites it from the theme.
     */
    public int edgeFontColor;

    private int chapterTipBookNameFontSize;

    private boolean fontUnderLine;

    private int maxFontSize;

    private boolean isKeepScreenOn;

    private int bgColor;

    private int defaultTheme;

    private FlipType mReadFlipType;

    private ReadTheme.BgFillMode bgFillMode;

    /**
     * Saves this object as it stands. The setters alone save nothing, so callers change fields and
     * then call flush.
     */
    public void flush() {
        AppSettings.getInstance().saveSettingInfo(this);
    }

    /**
     * Needs a running XApp instance, because loadDefault reads its screen width and resources; the
     * constructor alone does not.
     */
    public static SettingInfoV1 getDefault() {
        SettingInfoV1 settingInfo = new SettingInfoV1();
        settingInfo.loadDefault();
        return settingInfo;
    }

    /**
     * Overwrites what the constructor set for margin, font sizes, line spacing, style, flip type
     * and theme colours; every other field keeps its current value.
     */
    public void loadDefault() {
        // Margin is 3% of the screen width, capped at 50. A 1080 wide screen gives 32, while a
        // 2000 wide screen gives 60, cut to 50.
        this.margin = ((int) (XApp.getInstance().getScreenWidth() * 0.03f));
        if (this.margin > 50) {
            this.margin = 50;
        }

        // Font sizes come from dimension resources as pixel sizes, so they follow the device
        // instead of the constructor's fixed 30, 0 and 0.
        this.chapterTipBookNameFontSize = XApp.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.read_title_textsize);
        this.chapterTipChapternameFontSize = XApp.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.read_chapter_name_textsize);
        this.fontSize = XApp.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.read_para_textsize_default);
        this.maxFontSize = XApp.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.read_para_textsize_max);
        this.minFontSize = XApp.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.read_para_textsize_min);
        // Line spacing is 1.25 times the font size, kept within 18 to 120. A font size of 40 gives
        // 50, 12 gives 15 raised to 18, and 100 gives 125 cut to 120.
        this.lineSpace = ((int) (this.fontSize * 1.25f));
        if (this.lineSpace > 120) {
            this.lineSpace = 120;
        }
        else if (this.lineSpace < 18) {
            this.lineSpace = 18;
        }

        // mReadStyle must be non-null before setReadStyle runs, because that method calls equals
        // on it.
        this.mReadStyle = ReadThemeName.CLASSIC;
        this.mReadFlipType = FlipType.none;
        // Re-applies the current style, so bgColor, fontColor, edgeFontColor, bgPicPath and
        // bgFillMode come from the CLASSIC theme rather than the constructor's white background.
        this.setReadStyle(this.getReadStyle());
    }

    /**
     * Sets fixed values that need no Android context, and a bare instance keeps them until
     * loadDefault or the setters replace them. These colours do not come from ReadTheme, so
     * bgColor (white here) differs from CLASSIC's until setReadStyle runs.
     */
    public SettingInfoV1() {
        super();
        this.fontSize = 30;
        this.fontStyle = 0;
        this.maxFontSize = 0;
        this.minFontSize = 0;
        this.fontBold = false;
        this.fontUnderLine = false;
        this.fontStylePath = "";
        this.fontColor = 0xFF444444;
        this.edgeFontColor = 0;
        this.bgColor = 0xFFFFFFFF;
        this.selectFontColor = 0xFFFFFFFF;
        this.selectBgColor = 0xFF444444;
        this.bgPicPath = "";
        this.bgFillMode = ReadTheme.BgFillMode.stretch;
        this.lineSpace = 25;
        this.margin = 0;
        this.defaultFontColor = 0xFF444444;
        this.defaultBgColor = 0xFFFFFFFF;
        this.defaultSelectFontColor = 0xFFFFFFFF;
        this.defaultSelectBgColor = 0xFF444444;
        this.defaultBgPic = "";
        this.defaultTheme = 0;
        this.defaultScreenlight = 30;
        this.statebar = true;
        this.filp_volume = false;
        this.screenlight = -1;
        this.isKeepScreenOn = true;
        this.cachingChapterNum = 3;
        this.tellFriendNum = 0;
        this.lastUpdateTime = "";
        this.isForceUpdate = false;
        this.lastUpdateInfo = "";
        this.lastUpdateVersion = "";
        this.oldVersionName = "";
        this.lastShowDeskDialogTime = "";
        this.mReadFlipType = FlipType.none;
        // Starting non-null here is what lets the first setReadStyle call compare styles.
        this.mReadStyle = ReadThemeName.CLASSIC;
        // Holds one of the ScreentOrientation codes, portrait by default.
        this.orientation = ScreentOrientation.SCREEN_ORIENTATION_PORTRAIT;
        this.sleepTime = ReadSettingUtil.SLEEP_TIME_NONE;
    }

    public int getBgColor()
    {
        return bgColor;
    }

    public ReadTheme.BgFillMode getBgFillMode()
    {
        return bgFillMode;
    }

    public String getBgPicPath()
    {
        return bgPicPath;
    }

    public int getCachingChapterNum()
    {
        return cachingChapterNum;
    }

    public int getChapterTipBookNameFontSize()
    {
        return chapterTipBookNameFontSize;
    }

    public int getChapterTipChapternameFontSize()
    {
        return chapterTipChapternameFontSize;
    }

    public int getDefaultBgColor()
    {
        return defaultBgColor;
    }

    public String getDefaultBgPic()
    {
        return defaultBgPic;
    }

    public int getDefaultFontColor()
    {
        return defaultFontColor;
    }

    public int getDefaultScreenlight()
    {
        return defaultScreenlight;
    }

    public int getDefaultSelectBgColor()
    {
        return defaultSelectBgColor;
    }

    public int getDefaultSelectFontColor()
    {
        return defaultSelectFontColor;
    }

    public int getDefaultTheme()
    {
        return defaultTheme;
    }

    public int getEdgeFontColor()
    {
        return edgeFontColor;
    }

    public int getFontColor()
    {
        return fontColor;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public int getFontStyle()
    {
        return fontStyle;
    }

    public String getFontStylePath()
    {
        return fontStylePath;
    }

    /**
     * Reads the same field as isForceUpdate. Both getters and both setters, setForceUpdate and
     * setIsFockUpdate, share isForceUpdate.
     */
    public boolean getIsFockUpdate()
    {
        return isForceUpdate;
    }

    public String getLastShowDeskDialogTime()
    {
        return lastShowDeskDialogTime;
    }

    public String getLastUpdateInfo()
    {
        return lastUpdateInfo;
    }

    public String getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public String getLastUpdateVersion()
    {
        return lastUpdateVersion;
    }

    public int getLineSpace()
    {
        return lineSpace;
    }

    public int getMargin()
    {
        return margin;
    }

    public int getMaxFontSize()
    {
        return maxFontSize;
    }

    public int getMinFontSize()
    {
        return minFontSize;
    }

    public int getOldVerCode()
    {
        return oldVerCode;
    }

    public String getOldVersionName()
    {
        return oldVersionName;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public FlipType getReadFlipType()
    {
        return mReadFlipType;
    }

    public ReadThemeName getReadStyle()
    {
        return mReadStyle;
    }

    public int getScreenlight()
    {
        return screenlight;
    }

    public int getSelectBgColor()
    {
        return selectBgColor;
    }

    public int getSelectFontColor()
    {
        return selectFontColor;
    }

    public int getSleepTime()
    {
        return sleepTime;
    }

    public int getTellFriendNum()
    {
        return tellFriendNum;
    }

    public int getVerCode()
    {
        return verCode;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public boolean isFilp_volume()
    {
        return filp_volume;
    }

    public boolean isFontBold()
    {
        return fontBold;
    }

    public boolean isFontUnderLine()
    {
        return fontUnderLine;
    }

    public boolean isForceUpdate()
    {
        return isForceUpdate;
    }

    public boolean isKeepScreenOn()
    {
        return isKeepScreenOn;
    }

    public boolean isStatebar()
    {
        return true;
    }

    public void setBgColor(int bgColor)
    {
        this.bgColor = bgColor;
    }

    public void setBgPicPath(String bgPicPath)
    {
        this.bgPicPath = bgPicPath;
    }

    public void setCachingChapterNum(int cachingChapterNum)
    {
        this.cachingChapterNum = cachingChapterNum;
    }

    public void setDefaultBgColor(int defaultBgColor)
    {
        this.defaultBgColor = defaultBgColor;
    }

    public void setDefaultBgPic(String defaultBgPic)
    {
        this.defaultBgPic = defaultBgPic;
    }

    public void setDefaultFontColor(int defaultFontColor)
    {
        this.defaultFontColor = defaultFontColor;
    }

    public void setDefaultScreenlight(int defaultScreenlight)
    {
        this.defaultScreenlight = defaultScreenlight;
    }

    public void setDefaultSelectBgColor(int defaultSelectBgColor)
    {
        this.defaultSelectBgColor = defaultSelectBgColor;
    }

    public void setDefaultSelectFontColor(int defaultSelectFontColor)
    {
        this.defaultSelectFontColor = defaultSelectFontColor;
    }

    public void setDefaultTheme(int defaultTheme)
    {
        this.defaultTheme = defaultTheme;
    }

    /**
     * Setters that return this can be chained, as in setVerCode(code).setOldVerCode(old); the void
     * setters cannot.
     */
    public SettingInfoV1 setEdgeFontColor(int edgeFontColor)
    {
        this.edgeFontColor = edgeFontColor;
        return this;
    }

    public void setFilp_volume(boolean filp_volume)
    {
        this.filp_volume = filp_volume;
    }

    public void setFontBold(boolean fontBold)
    {
        this.fontBold = fontBold;
    }

    public void setFontColor(int fontColor)
    {
        this.fontColor = fontColor;
    }

    /**
     * Neither this setter nor setLineSpace applies the min/max font sizes or the 18 to 120 clamp
     * that loadDefault uses.
     */
    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    public void setFontStyle(int fontStyle)
    {
        this.fontStyle = fontStyle;
    }

    public void setFontStylePath(String fontStylePath)
    {
        this.fontStylePath = fontStylePath;
    }

    public void setFontUnderLine(boolean fontUnderLine)
    {
        this.fontUnderLine = fontUnderLine;
    }

    public SettingInfoV1 setForceUpdate(boolean forceUpdate)
    {
        this.isForceUpdate = forceUpdate;
        return this;
    }

    public void setIsFockUpdate(boolean isFockUpdate)
    {
        this.isForceUpdate = isFockUpdate;
    }

    public void setKeepScreenOn(boolean keepScreenOn)
    {
        this.isKeepScreenOn = keepScreenOn;
    }

    public void setLastShowDeskDialogTime(String lastShowDeskDialogTime)
    {
        this.lastShowDeskDialogTime = lastShowDeskDialogTime;
    }

    public void setLastUpdateInfo(String lastUpdateInfo)
    {
        this.lastUpdateInfo = lastUpdateInfo;
    }

    public void setLastUpdateTime(String lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLastUpdateVersion(String lastUpdateVersion)
    {
        this.lastUpdateVersion = lastUpdateVersion;
    }

    public void setLineSpace(int lineSpace)
    {
        this.lineSpace = lineSpace;
    }

    public void setMargin(int margin)
    {
        this.margin = margin;
    }

    public SettingInfoV1 setOldVerCode(int oldVerCode)
    {
        this.oldVerCode = oldVerCode;
        return this;
    }

    public void setOldVersionName(String oldVersionName)
    {
        this.oldVersionName = oldVersionName;
    }

    /**
     * Stores any int without checking it against the ScreentOrientation codes.
     */
    public SettingInfoV1 setOrientation(int orientation)
    {
        this.orientation = orientation;
        return this;
    }

    public SettingInfoV1 setReadFlipType(FlipType readFlipType)
    {
        this.mReadFlipType = readFlipType;
        return this;
    }

    /**
     * Records the style, then copies its theme's background colour, text colour, edge colour,
     * picture path and fill mode over the current values. Any of these colours set directly before
     * are discarded. A null or unregistered name still applies CLASSIC's values, because
     * ReadTheme.getReadTheme falls back to it. Selection colours, font size and margin are left
     * alone.
     */
    public void setReadStyle(ReadThemeName readStyle)
    {
        // Calls equals on the stored style, so mReadStyle must not be null here. When the names
        // match, only the copy below takes effect.
        if (!this.mReadStyle.equals(readStyle)) {
            this.mReadStyle = readStyle;
        }

        ReadTheme readTheme = ReadTheme.getReadTheme(readStyle);
        this.bgColor = readTheme.bgColor;
        this.fontColor = readTheme.textFontColor;
        this.edgeFontColor = readTheme.edgeFontColor;
        // bgPicPath becomes null for plain-colour themes, not the empty string the constructor
        // uses, so users of getBgPicPath must handle both.
        this.bgPicPath = readTheme.bgPic;
        this.bgFillMode = readTheme.bgFillMode;
    }

    public void setScreenlight(int screenlight)
    {
        this.screenlight = screenlight;
    }

    public void setSelectBgColor(int selectBgColor)
    {
        this.selectBgColor = selectBgColor;
    }

    public void setSelectFontColor(int selectFontColor)
    {
        this.selectFontColor = selectFontColor;
    }

    public SettingInfoV1 setSleepTime(int sleepTime)
    {
        this.sleepTime = sleepTime;
        return this;
    }

    public void setStatebar(boolean statebar)
    {
        this.statebar = statebar;
    }

    public void setTellFriendNum(int tellFriendNum)
    {
        this.tellFriendNum = tellFriendNum;
    }

    public SettingInfoV1 setVerCode(int version)
    {
        this.verCode = version;
        return this;
    }

    public void setVersionName(String versionName)
    {
        this.versionName = versionName;
    }

    /**
     * Object.clone copies each field's value. Strings, FlipType and BgFillMode values are
     * immutable, so the copy can be changed without touching the original.
     */
    public SettingInfoV1 clone()
    {
        try
        {
            return (SettingInfoV1)super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            System.out.println("Cloning not allowed.");
            return this;
        }
    }
}
