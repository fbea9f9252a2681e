/*
 * Parses a source list by handing the text to the base parser, then copies each result field by
 * field into this package's BookContent3RdSource. Callers get their own type back in the same
 * order, and an empty list yields an empty list. A parse error comes up as the base call's
 * JSONException.
 */
package lib.common.client;

import com.velsania.BookContent3RdSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * com.app.base.utils.JSONHandle.parseSourceList, giving this version's BookContent3RdSource.
 */
public class JSONHandle {

    public static List<BookContent3RdSource> parseSourceList(String msg) throws JSONException {
        List<BookContent3RdSource> data = new ArrayList<>();
        for (com.app.base.client.BookContent3RdSource item : com.app.base.utils.JSONHandle.parseSourceList(msg)) {
            BookContent3RdSource source = new BookContent3RdSource();
            source.WebName = item.WebName;
            source.RegRule = item.RegRule;
            source.Url = item.Url;
            source.Replacement = item.Replacement;
            source.ReplaceValue = item.ReplaceValue;
            data.add(source);
        }
        return data;
    }
}
