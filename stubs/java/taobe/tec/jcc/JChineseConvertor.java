// Stand-in for JChineseConvertor (taobe.tec.jcc, a libs/ jar that no registry serves): simplified
// <-> traditional Chinese conversion handed on to the served OpenCC port
// com.github.houbb:opencc4j (ZhConverterUtil), which converts by phrase and by character with
// OpenCC's dictionaries. getInstance() loads those dictionaries once and reports a failure to load
// them as IOException.
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

public class JChineseConvertor {

    private static JChineseConvertor instance;

    private JChineseConvertor() {
    }

    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            try {
                // the first conversion loads the dictionaries from the opencc4j jar
                ZhConverterUtil.toTraditional("简");
                ZhConverterUtil.toSimple("簡");
            } catch (RuntimeException e) {
                throw new IOException("cannot load the OpenCC dictionaries", e);
            }
            instance = new JChineseConvertor();
        }
        return instance;
    }

    /** Simplified to traditional. */
    public String s2t(String text) {
        return text == null || text.isEmpty() ? text : ZhConverterUtil.toTraditional(text);
    }

    /** Traditional to simplified. */
    public String t2s(String text) {
        return text == null || text.isEmpty() ? text : ZhConverterUtil.toSimple(text);
    }

    /** One simplified character to traditional; kept as it is when it has no one-character form. */
    public char s2t(char c) {
        return single(ZhConverterUtil.toTraditional(String.valueOf(c)), c);
    }

    /** One traditional character to simplified; kept as it is when it has no one-character form. */
    public char t2s(char c) {
        return single(ZhConverterUtil.toSimple(String.valueOf(c)), c);
    }

    private static char single(String converted, char original) {
        return converted != null && converted.length() == 1 ? converted.charAt(0) : original;
    }
}
