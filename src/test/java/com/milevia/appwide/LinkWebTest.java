package com.milevia.appwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.base.WebActivity;
import com.app.base.XCBActivity;
import com.app.base.js.JSCore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.firebase.AccountSyncService;
import com.milevia.firebase.AuthUiActivity;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;
import com.milevia.ui.BookListActivity;
import com.milevia.ui.NovelDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Deep links through XCBActivity and the URI router; the in-app web page and its JS bridge. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkWebTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    /**
     * What Android does with a tapped link: resolves it by the manifest's filters and starts that activity.
     * Returns the activities it started, in order.
     */
    private static List<Intent> follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(link, XCBActivity.class.getName(), info.activityInfo.name);
        XCBActivity cb = Robolectric.buildActivity(XCBActivity.class, view).setup().get();
        assertTrue(cb.isFinishing());
        return Ui.started();
    }

    /** The last started activity, which must be of the given class. */
    private static Intent last(List<Intent> started, Class<?> type) {
        Intent i = started.get(started.size() - 1);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void linksOpenTheirScreensAndTheWebPageBridgeWorks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // Cold start by an app-scheme link: the main screen (shelf) first, then the book the link names.
        String bookLink = "novelapp://app/detail?book=%7B%22bookId%22%3A%22257__xd1001%22%2C%22title%22%3A%22%E9%9D%92%E4%BA%91%E5%89%91%E6%AD%8C%22%7D";
        List<Intent> started = follow(bookLink);
        assertEquals(2, started.size());
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(0, started.get(0).getIntExtra("pos", -1));
        assertEquals("257__xd1001", last(started, NovelDetailActivity.class).getStringExtra("srcBookId"));

        // With the app running, the link opens only the book.
        Ui.launch();
        started = follow(bookLink);
        assertEquals(1, started.size());
        assertEquals("257__xd1001", last(started, NovelDetailActivity.class).getStringExtra("srcBookId"));

        // https link on the app host: a book list route, with the list id and title from the link.
        Intent list = last(follow("https://novelapp.host.example/booklist?listinfo=%7B%22id%22%3A%22rank_hot_m%22%2C%22ltype%22%3A%220%22%2C%22title%22%3A%22%E7%83%AD%E9%97%A8%E6%A6%9C%22%7D"),
                BookListActivity.class);
        assertEquals("rank_hot_m", list.getStringExtra("id"));
        assertEquals("热门榜", list.getStringExtra("title"));

        // An unknown route opens nothing.
        assertTrue(follow("novelapp://app/nowhere").isEmpty());

        // http link to /inweb: the in-app web page with the URL from the link.
        WebActivity page = AppHost.open(last(follow("http://novelapp.host.example/inweb?url=http%3A%2F%2Finfo.novelapp.example%2Fhelp3.html"),
                WebActivity.class));
        WebView webView = page.findViewById(R.id.WebView);
        assertEquals("http://info.novelapp.example/help3.html", shadowOf(webView).getLastLoadedUrl());

        // The page's script calls the "jsCore" bridge.
        JSCore js = (JSCore) shadowOf(webView).getJavascriptInterface(JSCore.NAME);
        JsonObject params = JsonParser.parseString(js.jsAppParams()).getAsJsonObject();
        assertTrue(params.toString(), params.toString().contains(AccountSyncService.getCurrentUserID()));
        js.jsToast("已复制");
        AppHost.await("toast", () -> ShadowToast.getLatestToast() != null
                && XMViewUtil.localeString("已复制").equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        js.jsShowLoadingDialog("加载中");
        AppHost.await("loading dialog", page::isShowingDialog);
        js.jsDismissLoadingDialog();
        AppHost.await("loading dialog gone", () -> !page.isShowingDialog());
        js.jsOpenUri("", null);
        js.jsOpenUri("novelapp://app/mine", null);
        assertEquals(3, AppHost.nextStarted("mine tab from the page").getIntExtra("pos", -1));
        js.jsLogin();
        assertEquals(AuthUiActivity.class.getName(), AppHost.nextStarted("sign-in").getComponent().getClassName());
        AppHost.screenshot(page, "web-page");
        js.jsClose();
        AppHost.await("page closed", page::isFinishing);

        // The privacy page carries its own title.
        WebActivity privacy = AppHost.open(WebActivity.InstanceForPrivacy(app));
        String shown = Ui.texts(privacy.getWindow().getDecorView()).toString();
        String title = app.getString(R.string.str_privacy_privacy);
        assertTrue(shown, shown.contains(title) || shown.contains(XMViewUtil.localeString(title)));
        assertFalse(privacy.isFinishing());
        AppHost.screenshot(privacy, "privacy-page");
    }
}
