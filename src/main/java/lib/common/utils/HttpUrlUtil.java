package lib.common.utils;

/**
 * Tidies a URL built by joining parts: "http://a.com//12/" + "/34.html" becomes
 * "http://a.com/12/34.html". Runs of '/' after the scheme's "//" shrink to one.
 */
public class HttpUrlUtil {

    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        StringBuilder sb = new StringBuilder(url.length());
        sb.append(url, 0, start);
        for (int i = start; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' && sb.length() > start && sb.charAt(sb.length() - 1) == '/') {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
