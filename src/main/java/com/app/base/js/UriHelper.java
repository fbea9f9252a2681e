/*
 * Maps placeholder prefixes to host URLs and routes in-app URIs to screens. The static BaseUrl and
 * the five host URLs built from it are shared state: formatUrl reads them, and updateBaseUrl
 * rebuilds them and then re-initializes Retrofit. openUri matches the URI path exactly and, for
 * most routes, URL-decodes one query parameter, parses it as JSON with Gson and passes the
 * resulting intent to startActivitySafty. Each launch goes through startActivitySafty, which keeps
 * launch failures from escaping, and each routed call logs an event with the path and the caller's
 * from tag.
 */
package com.app.base.js;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.app.base.WebActivity;
import com.app.base.libs.repo.RetrofitFactory;
import com.app.base.utils.ContentUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.milevia.MainActivity;
import com.milevia.ui.AboutActivity;
import com.milevia.ui.BookListActivity;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.PayActivity;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.SearchActivity;
import com.milevia.ui.SearchResultListActivity;
import com.milevia.ui.XApp;
import com.milevia.ui.XPageActivity;
import com.milevia.um.UMEvt;
import com.milevia.um.UMProperty;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UriHelper {
  public static final String assetsSchema = "assets://";
  /**
   * Placeholder prefixes that formatUrl replaces with the matching host URL; each is checked only
   * at the start of a URL.
   */
  public static final String doSchema = "{doURL}";
  public static final String apiSchema = "{apiURL}";
  public static final String imgURLSchema = "{imgURL}";
  public static final String resSchema = "{resURL}";
  public static final String infoSchema = "{infoURL}";

  /**
   * Root domain for every host URL below; updateBaseUrl replaces it and rebuilds all five derived
   * URLs.
   */
  public static String BaseUrl = "novelapp.example";
  public static String apiUrl = (supportSSL() ? "https" : "http") + "://api" + "." + BaseUrl;
  public static String imgUrl = (supportSSL() ? "https" : "http") + "://img" + "." + BaseUrl;
  public static String resUrl = (supportSSL() ? "https" : "http") + "://res" + "." + BaseUrl;
  public static String infoUrl = (supportSSL() ? "https" : "http") + "://info" + "." + BaseUrl;
  public static String doUrl = (supportSSL() ? "https" : "http") + "://do" + "." + BaseUrl;

  /**
   * Never returns null: null becomes an empty string, and otherwise every occurrence of the first
   * fragment is replaced, e.g. a.jjxs.b becomes a.jjxsw.b.
   */
  public static String formatImageUrl(String url) {
    if(url!=null){
      url = url.replace(".jjxs.", ".jjxsw.");
    }else {
      url="";
    }
    return url;
  }

  public static String formatUrl(String url) {
    if (url.startsWith(apiSchema)) {
      return url.replace(apiSchema, apiUrl);
    }
    if (url.startsWith(resSchema)) {
      return url.replace(resSchema, resUrl);
    }
    if (url.startsWith(imgURLSchema)) {
      return url.replace(imgURLSchema, imgUrl);
    }
    if (url.startsWith(infoSchema)) {
      return url.replace(infoSchema, infoUrl);
    }
    if (url.startsWith(doSchema)) {
      return url.replace(doSchema,doUrl);
    }
    if (url.startsWith("asset:///")) {
      return url.replace("asset:///", "file:///android_asset/");
    }
    return url;
  }

  /**
   * Matches by path prefix, so any path starting with /search counts, /searchlist included; a null
   * uri yields false.
   */
  public static boolean isSearchUri(Uri uri) {
    if (uri != null) {
      return uri.getPath().startsWith("/search") || uri.getPath().startsWith("/searchlist");
    }
    return false;
  }

  /**
   * Parses the string and delegates to the Uri router below.
   */
  public static boolean openUri(@NonNull Context context, @NonNull String url, String from) {
    return openUri(context, Uri.parse(url), from);
  }

  /**
   * Wraps the string in an ACTION_VIEW intent so the system chooses the handler; null context or
   * empty input is ignored and a parse failure is only printed.
   */
  public static void startActivityForUri(@NonNull Context context, @NonNull String uri){
    if(context==null||TextUtils.isEmpty(uri)){
      return;
    }
    Uri tempUri = null;
    try {
      tempUri = Uri.parse(uri);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (tempUri != null) {
      startActivitySafty(context, new Intent(Intent.ACTION_VIEW, tempUri));
    }
  }

  /**
   * Contexts that are not an Activity need FLAG_ACTIVITY_NEW_TASK, or startActivity throws. A
   * missing handler is reported to Crashlytics; any other exception is only printed, so callers
   * never see a failure.
   */
  public static void startActivitySafty(@NonNull Context context, @NonNull Intent intent) {
    if (context != null&&intent!=null) {
      try {
        if (!(context instanceof Activity)) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
      } catch (ActivityNotFoundException e){
        FirebaseCrashlytics.getInstance().recordException(new Throwable(e));
        e.printStackTrace();
      }
      catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Fixed to false, so every derived host URL uses http.
   */
  public static boolean supportSSL(){
    return false;
  }

  /**
   * Empty input or the current value returns early, so the fields and Retrofit are left untouched;
   * otherwise the five URLs are rebuilt with the same scheme rule as the field initializers before
   * Retrofit is re-initialized.
   */
  public static void updateBaseUrl(String newBaseUrl) {
    if (TextUtils.isEmpty(newBaseUrl)) {
      return;
    }
    if (BaseUrl.equals(newBaseUrl)) {
      return;
    }
    BaseUrl = newBaseUrl;
    apiUrl = (supportSSL() ? "https" : "http") + "://api" + "." + BaseUrl;
    infoUrl = (supportSSL() ? "https" : "http") + "://info" + "." + BaseUrl;
    imgUrl = (supportSSL() ? "https" : "http") + "://img" + "." + BaseUrl;
    resUrl = (supportSSL() ? "https" : "http") + "://res" + "." + BaseUrl;
    doUrl = (supportSSL() ? "https" : "http") + "://do"+ "."+ BaseUrl;
    // 更新Retrofit相关
    RetrofitFactory.init(XApp.getInstance());
  }

  /**
   * isSuccess only means the path was recognized, not that parsing or the launch worked: a
   * recognized route with a bad parameter still returns true, and an unknown path returns false.
   * With non-null uri and context, every call logs evt_uri_ok or evt_uri_failed.
   */
  public static boolean openUri(@NonNull Context context, @NonNull Uri uri, String from) {
    Map<String, Object> params = null;
    boolean isSuccess = false;
    if (uri != null && context != null) {
      String routerKey = uri.getPath();
      // A missing book parameter makes URLDecoder.decode throw; the catch leaves bookInfo null, so
      // nothing opens.
      if (routerKey.equals("/detail")) {
        isSuccess = true;
        JsVo.JsBookInfo bookInfo = null;
        try {
          String queryVal = uri.getQueryParameter("book");
          queryVal = URLDecoder.decode(queryVal, "utf-8");
          bookInfo = new Gson().fromJson(queryVal, JsVo.JsBookInfo.class);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (bookInfo != null) {
          startActivitySafty(context, NovelDetailActivity.Instance(context, bookInfo.bookId, bookInfo.title));
        }
      } else if (routerKey.equals("/rank")) {
        isSuccess = true;
        startActivitySafty(context, MainActivity.InstanceForRank(context));
      } else if (routerKey.equals("/cate")) {
        isSuccess = true;
        startActivitySafty(context, MainActivity.InstanceForCate(context));
      } else if (routerKey.equals("/booklist")) {
        isSuccess = true;
        JsVo.JsListInfo listInfo = null;
        try {
          String queryVal = uri.getQueryParameter("listinfo");
          queryVal = URLDecoder.decode(queryVal, "utf-8");
          listInfo = new Gson().fromJson(queryVal, JsVo.JsListInfo.class);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (listInfo != null) {
          String type = listInfo.ltype;
          String typeId = listInfo.id;
          String title = listInfo.title;
          // An empty or null title falls back to a fixed default passed through ContentUtils.s2t.
          if(TextUtils.isEmpty(title)){
            title = ContentUtils.s2t("精彩内容");
          }
          // ltype "1" and "2" pick two dedicated list variants; any other value, null included,
          // opens the generic list. A non-zero urlType is passed as true.
          if (type != null && type.equals("1")) {
            startActivitySafty(context, BookListActivity.InstanceForNewBookList(context, title, typeId,listInfo.urlType!=0));
          } else if (type != null && type.equals("2")) {
            startActivitySafty(context, BookListActivity.InstanceForNewestBookList(context, title, typeId,listInfo.urlType!=0));
          } else {
            startActivitySafty(context, BookListActivity.InstanceForList(context, title, typeId,listInfo.urlType!=0));
          }
        }
      } else if (routerKey.equals("/readnovel")) {
        isSuccess = true;
        JsVo.JsReadInfo readInfo = null;
        try {
          String queryVal = uri.getQueryParameter("book");
          queryVal = URLDecoder.decode(queryVal, "utf-8");
          readInfo = new Gson().fromJson(queryVal, JsVo.JsReadInfo.class);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (readInfo != null) {
          startActivitySafty(context, ReadActivity.InstanceForDirectory(context, readInfo.bookId, readInfo.getReadChapter()));
        }
      } else if (routerKey.equals("/shelf")) {
        isSuccess = true;
        startActivitySafty(context, MainActivity.InstanceForShelf(context));
      } else if (routerKey.equals("/store")) {
        isSuccess = true;
        startActivitySafty(context, MainActivity.InstanceForStore(context));
      } else if (routerKey.equals("/mine")) {
        isSuccess = true;
        startActivitySafty(context, MainActivity.InstanceForMine(context));
      } else if (routerKey.equals("/pay")) {
        isSuccess = true;
        JsVo.JsSkuItem skuItem = null;
        try {
          String queryVal = uri.getQueryParameter("sku");
          queryVal = URLDecoder.decode(queryVal, "utf-8");
          skuItem = new Gson().fromJson(queryVal, JsVo.JsSkuItem.class);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (skuItem != null) {
          startActivitySafty(context, PayActivity.Instance(context, skuItem));
        }
      } else if (routerKey.equals("/inweb")) {
        isSuccess = true;
        try {
          String queryVal = uri.getQueryParameter("url");
          queryVal = URLDecoder.decode(queryVal, "utf-8");
          startActivitySafty(context, WebActivity.Instance(context, queryVal));
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (routerKey.equals("/uri")) {
        isSuccess = true;
        try {
          String queryVal = uri.getQueryParameter("url");
          queryVal = URLDecoder.decode(queryVal, "utf-8");
          startActivityForUri(context,queryVal);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (routerKey.equals("/searchlist")) {
        isSuccess = true;
        // qk is decoded only when present. qt and pos fall back to 3 and 1 when missing or
        // non-numeric, because Integer.valueOf throws on null or bad text, e.g. ?qk=abc&qt=x opens
        // with qt 3 and pos 1.
        String query = uri.getQueryParameter("qk");
        String type = uri.getQueryParameter("qt");
        String position = uri.getQueryParameter("pos");
        if (!TextUtils.isEmpty(query)) {
          try {
            query = URLDecoder.decode(query, "utf-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
        int qt = 3;
        try {
          qt = Integer.valueOf(type);
        } catch (Exception e) {
          e.printStackTrace();
        }
        int pos = 1;
        try {
          pos = Integer.valueOf(position);
        }catch (Exception e){
          e.printStackTrace();
        }
        startActivitySafty(context, SearchResultListActivity.InstanceForNovel(context,query,false,pos,qt));
      } else if (routerKey.equals("/search")) {
        isSuccess = true;
        String query = uri.getQueryParameter("qk");
        String type = uri.getQueryParameter("qt");
        String position = uri.getQueryParameter("pos");
        if (!TextUtils.isEmpty(query)) {
          try {
            query = URLDecoder.decode(query, "utf-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
        int qt = 3;
        try {
          qt = Integer.valueOf(type);
        } catch (Exception e) {
          e.printStackTrace();
        }
        int pos = 1;
        try {
          pos = Integer.valueOf(position);
        }catch (Exception e){
          e.printStackTrace();
        }
        startActivitySafty(context, SearchActivity.InstanceWithKey(context, query, qt,pos));
      } else if(routerKey.equals("/about")){
        isSuccess = true;
        startActivitySafty(context,AboutActivity.Instance(context));
      } else if (routerKey.equals(UriConfig.http)) {
        isSuccess = true;
        startActivitySafty(context, WebActivity.Instance(context, uri.toString()));
      } else if (routerKey.equals(UriConfig.https)) {
        isSuccess = true;
        startActivitySafty(context, WebActivity.Instance(context, uri.toString()));
      } else if (routerKey.equals("/openXPage")) {
        isSuccess = true;
        try {
          String queryVal = uri.getQueryParameter("data");
          queryVal = URLDecoder.decode(queryVal, "utf-8");
          JsVo.JSPageData dataInfo = new Gson().fromJson(queryVal, JsVo.JSPageData.class);
          startActivitySafty(context, XPageActivity.Instance(context, dataInfo.title, dataInfo.pagePath));
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (routerKey.equals("/userProperty")) {
        // Each distinct query name is forwarded with its value as a user property; for a repeated
        // name, getQueryParameter returns the first value.
        isSuccess = true;
        try {
          for (String it : uri.getQueryParameterNames()) {
            UMProperty.setUserProperty(it, uri.getQueryParameter(it));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (routerKey.equals("/dataParser")) {
        // /dataParser and /adConfig both start the same asynchronous app config reload.
        isSuccess = true;
        XApp.getInstance().doLoadAppConfigAsync();
      } else if (routerKey.equals("/adConfig")) {
        isSuccess = true;
        XApp.getInstance().doLoadAppConfigAsync();
      } else if (routerKey.equals("/feedbackReply")) {
        isSuccess = true;
        uri.getQueryParameter("qid");
      }
      // Runs for unrecognized paths as well, so evt_uri_failed counts unknown routes.
      params = new HashMap<>();
      params.put("uri", routerKey);
      params.put("from", from);
      UMEvt.logEvent(isSuccess ? "evt_uri_ok" : "evt_uri_failed", params);
    }
    return isSuccess;
  }
}
