/*
 * Splits a URL into its base and its query parameters as a string map, and appends a parameter
 * only when its key is absent. The base (text before the first '?') is stored under the key URL,
 * and values stay raw, not URL-decoded. When a value is itself an http or https URL, everything
 * from that key on is kept as one value, so its own ? and & are not split.
 */
package com.app.base.js;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UrlHelper {
  public static HashMap<String, String> parse(String url) {
    String baseUrl = url;
    HashMap<String, String> params = null;
    if (url.contains("?")) {
      baseUrl = url.substring(0, url.indexOf('?'));
      if (url.indexOf('?') + 1 < url.length()) {
        url = url.substring(url.indexOf('?') + 1);
      } else {
        url = "";
      }
    } else {
      url = "";
    }
    params = new HashMap<>();
    params.put("URL", baseUrl);
    boolean isContainUrl = url.contains("=http://") || url.contains("=https://");
    if (isContainUrl) {
      int httpIndex = url.indexOf("=http://");
      int httpsIndex = url.indexOf("=https://");
      // Takes the earlier of the two markers, ignoring the -1 index of whichever is absent.
      int urlIndex = httpIndex < 0 ? httpsIndex : (httpsIndex < 0 ? httpIndex : Math.min(httpIndex, httpsIndex));
      // keyStart is 0 when no '&' precedes the marker, so the URL-valued key is the first
      // parameter and there is nothing before it to parse.
      int keyStart = url.lastIndexOf('&', urlIndex) + 1;
      if (keyStart > 0) {
        HashMap<String, String> head = parse("?" + url.substring(0, keyStart - 1));
        head.remove("URL");
        params.putAll(head);
      }
      String key = url.substring(keyStart, urlIndex);
      String val = url.substring(urlIndex + 1);
      params.put("URL", baseUrl);
      params.put(key, val);
    } else {
      // Pairs split on the first '=' only, so a=b=c gives a -> b=c. A token without '=' goes under
      // errorParam, with later ones overwriting earlier ones. Empty pieces from a doubled or
      // trailing & are skipped, and a repeated key keeps its last value.
      List<String> paramsList = null;
      if (url.contains("&")) {
        paramsList = Arrays.asList(url.split("&"));
      } else {
        paramsList = new ArrayList<>();
        paramsList.add(url);
      }
      for (String it : paramsList) {
        if (it.contains("=")) {
          String[] elem = it.split("=", 2);
          if (elem.length == 1) {
            params.put(elem[0], "");
          } else {
            params.put(elem[0], elem[1]);
          }
        } else if (!it.isEmpty()) {
          params.put("errorParam", it);
        }

      }
    }
    return params;
  }

  /**
   * Leaves the URL unchanged when key= already follows a ? or &; otherwise it appends with ? if
   * there is no query yet, else with &. The value is not encoded, e.g. a?x=1 with y and 2 gives
   * a?x=1&y=2.
   */
  public static String addUrlParam(String url, String key, String value) {
    StringBuilder stringBuilder = new StringBuilder(url);
    String tempKey = key + "=";
    if (!url.contains("?" + tempKey) && !url.contains("&" + tempKey)) {
      if (!url.contains("?")) {
        stringBuilder.append("?");
        stringBuilder.append(tempKey);
        stringBuilder.append(value);
      } else {
        stringBuilder.append("&");
        stringBuilder.append(tempKey);
        stringBuilder.append(value);
      }
    }
    return stringBuilder.toString();
  }
}
