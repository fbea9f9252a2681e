package lib.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyUtil {

    /** Letters after this many keep their case, so no text gives more than 2^16 variants. */
    private static final int MAX_CASE_LETTERS = 16;

    /**
     * Returns every upper/lower-case variant of the first MAX_CASE_LETTERS letters in text, with
     * the original first and not repeated. Empty or null input gives an empty list, and text
     * without letters gives just [text].
     */
    public final static List<String> buildSearchKey(String text) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        if (text.matches(".*[a-zA-z].*")) {
            char[] cs = text.toCharArray();
            char c = 0;
            int csCount = 0;
            List<Integer> lettersIndex = new ArrayList<Integer>();

            for (int i = 0; i < cs.length; i++) {
                c = cs[i];
                if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                    ++csCount;
                    lettersIndex.add(i);
                }
            }

            csCount = Math.min(csCount, MAX_CASE_LETTERS);
            // n letters give 2^n variants. For example, "ab1" gives 4: ab1, Ab1, aB1, AB1.
            int combinaCount = 1 << csCount;
            // 枚举所有字母的大小写组合，再加入list
            for (int i = 0; i < combinaCount; i++) {
                char[] tmpCs = text.toCharArray(); // 创建一个text的临时char数组
                for (int j = 0; j < csCount; j++) {

                    // Bit j of i set means letter j is upper-cased; a clear bit means it is
                    // lower-cased. Only positions recorded in lettersIndex are touched.
                    if ((1 << j & i) != 0) {
                        int tmpInt = tmpCs[lettersIndex.get(j)];
                        tmpCs[lettersIndex.get(j)] = (char) (tmpInt >= 97 && tmpInt <= 122 ? tmpInt -= 32 : tmpInt);
                    } else {
                        int tmpInt = tmpCs[lettersIndex.get(j)];
                        tmpCs[lettersIndex.get(j)] = (char) (tmpInt < 97 || tmpInt > 122 ? tmpInt += 32 : tmpInt);
                    }
                }
                list.add(new String(tmpCs));
            }

            // The original text is one of the variants. Moving it to index 0 keeps the list free
            // of duplicates.
            list.remove(text);
            list.add(0, text);
        } else {

            list.add(text);
        }

        return list;
    }
}
