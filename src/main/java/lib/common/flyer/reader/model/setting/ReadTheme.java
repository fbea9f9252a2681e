/*
 * Keeps a fixed table of reading themes keyed by ReadThemeName, built once in the static
 * initializer. Each theme is a background color, text color, text-outline color, optional
 * background picture and background fill mode. Callers fetch a theme through getReadTheme, which
 * falls back to the CLASSIC entry for any name that has no entry. SettingInfoV1.setReadStyle then
 * copies the returned fields into its own settings. The returned objects are the table entries
 * themselves, and their fields are public and mutable, so writing to one changes that theme for
 * every later lookup.
 */
package lib.common.flyer.reader.model.setting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lib.common.flyer.reader.ReadThemeName;

public class ReadTheme {
    public enum BgFillMode {
        tile, //平铺
        tileMirror, //平铺镜像
        fullscreen,  //全屏
        stretch //拉伸
    }

    public int bgColor;//背景为色
    public int textFontColor;//文字颜色
    public int edgeFontColor;//文字描边色
    public String bgPic;//背景为图
    public BgFillMode bgFillMode;//背景模式：拉伸或平铺

    public static ReadTheme getReadTheme(ReadThemeName skin) {
        // A null skin, or any name not put into the map below, yields null here and so resolves to
        // the CLASSIC theme.
        ReadTheme readTheme = collectision.get(skin);
        return readTheme == null ? collectision.get(ReadThemeName.CLASSIC) : readTheme;
    }

    /**
     * Declared above the static block because static initializers run in textual order; the map
     * must exist before the block fills it.
     */
    private static final Map<ReadThemeName, ReadTheme> collectision = Collections.synchronizedMap(new HashMap<ReadThemeName, ReadTheme>());

    static {

        //经典
        {
            ReadTheme readTheme = new ReadTheme();
            readTheme.bgColor = 0xfff1ece1;
            readTheme.textFontColor = 0xff3e3e3e;
            readTheme.edgeFontColor = 0xfff1ece1;
            readTheme.bgPic = null;
            readTheme.bgFillMode = BgFillMode.stretch;

            collectision.put(ReadThemeName.CLASSIC, readTheme);
        }
        //护眼
        {
            ReadTheme readTheme = new ReadTheme();
            readTheme.bgColor = 0xffd1e1d5;
            readTheme.textFontColor = 0xff28332b;
            // Colors are 0xAARRGGBB ints; a 00 alpha byte, as here, makes the text outline fully
            // transparent.
            readTheme.edgeFontColor = 0x00d1e1d5;
            readTheme.bgPic = null;
            readTheme.bgFillMode = BgFillMode.stretch;

            collectision.put(ReadThemeName.EYESHIELD, readTheme);
        }
        //清逸
        {
            ReadTheme readTheme = new ReadTheme();
            readTheme.bgColor = 0xfff1ece1;
            readTheme.textFontColor = 0xff383222;
            readTheme.edgeFontColor = 0x00dcd8cf;
            readTheme.bgPic = "assets://wps/ft_style_bg_classic.png";
            readTheme.bgFillMode = BgFillMode.tileMirror;

            collectision.put(ReadThemeName.CLASSICAL, readTheme);
        }
        //羊皮纸
        {
            ReadTheme readTheme = new ReadTheme();
            readTheme.bgColor = 0xfff1ece1;
            readTheme.textFontColor = 0xff383222;
            readTheme.edgeFontColor = 0x88dbd4bd;
            readTheme.bgPic = "assets://wps/ft_style_bg_ypg.jpg";
            readTheme.bgFillMode = BgFillMode.stretch;
            collectision.put(ReadThemeName.PARCHMENT, readTheme);
        }
        //夜间
        {
            ReadTheme readTheme = new ReadTheme();
            readTheme.bgColor = 0xff000000;
            readTheme.textFontColor = 0xffececec;
            readTheme.edgeFontColor = 0x00000000;
            readTheme.bgPic = null;
            readTheme.bgFillMode = BgFillMode.stretch;
            collectision.put(ReadThemeName.NIGHT, readTheme);
        }

        //聆音
        {
            ReadTheme readTheme = new ReadTheme();
            readTheme.bgColor = 0xff3f5048;
            readTheme.textFontColor = 0xffcbd9d7;
            readTheme.edgeFontColor = 0xfff2d7d7;
            readTheme.bgPic = null;
            readTheme.bgFillMode = BgFillMode.stretch;
            collectision.put(ReadThemeName.SERENE, readTheme);
        }
        //少女
        {
            ReadTheme readTheme = new ReadTheme();
            readTheme.bgColor = 0xfff2d7d7;
            readTheme.textFontColor = 0xff513939;
            readTheme.edgeFontColor = 0xfff2d7d7;
            readTheme.bgPic = null;
            readTheme.bgFillMode = BgFillMode.stretch;
            collectision.put(ReadThemeName.GIRL, readTheme);
        }

    }
}
