/*
 * Keeps a fixed table of named reading colour schemes, each made of a background colour, text
 * colour, edge colour, optional background picture and fill mode. A static block builds all seven
 * when the class loads and stores them in a synchronized map keyed by theme name. getReadTheme
 * looks one up and falls back to CLASSIC, so callers such as SettingInfoV1.setReadStyle always get
 * a theme.
 */
package com.milevia.reader.core.model.setting;

import com.milevia.xw.ui.view.readmenu.ReadThemeName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReadTheme
{
    /**
     * Sets how a background picture is laid out; every plain-colour theme below still carries
     * stretch.
     */
    public static enum BgFillMode {
        tile,
        tileMirror,
        fullscreen,
        stretch;

        private BgFillMode() {
        }

    }

    /**
     * Lookups hand out these shared instances, whose public fields can be changed, so changing a
     * returned theme changes it for every later caller.
     */
    private static final Map<ReadThemeName, ReadTheme> collectision;
    public int bgColor;
    public BgFillMode bgFillMode;
    public String bgPic;
    public int edgeFontColor;
    public int textFontColor;

    public ReadTheme() {
        super();
    }

    static {
        Map<ReadThemeName, ReadTheme> themes = Collections.synchronizedMap(new HashMap<>());
        collectision = themes;
        ReadTheme theme = new ReadTheme();
        // Colours are ARGB ints with alpha in the top byte. A 0x00 alpha, as in the EYESHIELD and
        // CLASSICAL edge colours, is fully transparent, and 0x88 in PARCHMENT is partly
        // transparent.
        theme.bgColor = 0xFFF1ECE1;
        theme.textFontColor = 0xFF3E3E3E;
        theme.edgeFontColor = 0xFFF1ECE1;
        theme.bgPic = null;
        theme.bgFillMode = BgFillMode.stretch;
        themes.put(ReadThemeName.CLASSIC, theme);
        theme = new ReadTheme();
        theme.bgColor = 0xFFD1E1D5;
        theme.textFontColor = 0xFF28332B;
        theme.edgeFontColor = 0x00D1E1D5;
        theme.bgPic = null;
        theme.bgFillMode = BgFillMode.stretch;
        themes.put(ReadThemeName.EYESHIELD, theme);
        theme = new ReadTheme();
        theme.bgColor = 0xFFF1ECE1;
        theme.textFontColor = 0xFF383222;
        theme.edgeFontColor = 0x00DCD8CF;
        // bgPic is null for the plain-colour themes; only CLASSICAL and PARCHMENT name an asset
        // picture.
        theme.bgPic = "assets://wps/ft_style_bg_classic.png";
        theme.bgFillMode = BgFillMode.tileMirror;
        themes.put(ReadThemeName.CLASSICAL, theme);
        theme = new ReadTheme();
        theme.bgColor = 0xFFF1ECE1;
        theme.textFontColor = 0xFF383222;
        theme.edgeFontColor = 0x88DBD4BD;
        theme.bgPic = "assets://wps/ft_style_bg_ypg.jpg";
        theme.bgFillMode = BgFillMode.stretch;
        themes.put(ReadThemeName.PARCHMENT, theme);
        theme = new ReadTheme();
        theme.bgColor = 0xFF000000;
        theme.textFontColor = 0xFFEEEEEE;
        theme.edgeFontColor = 0;
        theme.bgPic = null;
        theme.bgFillMode = BgFillMode.stretch;
        themes.put(ReadThemeName.NIGHT, theme);
        theme = new ReadTheme();
        theme.bgColor = 0xFF3F5048;
        theme.textFontColor = 0xFFCBD9D7;
        theme.edgeFontColor = 0xFFF2D7D7;
        theme.bgPic = null;
        theme.bgFillMode = BgFillMode.stretch;
        themes.put(ReadThemeName.SERENE, theme);
        theme = new ReadTheme();
        theme.bgColor = 0xFFF2D7D7;
        theme.textFontColor = 0xFF513939;
        theme.edgeFontColor = 0xFFF2D7D7;
        theme.bgPic = null;
        theme.bgFillMode = BgFillMode.stretch;
        themes.put(ReadThemeName.GIRL, theme);
    }

    public static ReadTheme getReadTheme(ReadThemeName name) {
        ReadTheme theme = ReadTheme.collectision.get(name);
        // A name that is not registered, including null, misses the map and gets the CLASSIC theme
        // instead.
        return theme == null ? ReadTheme.collectision.get(ReadThemeName.CLASSIC) : theme;
    }
}
