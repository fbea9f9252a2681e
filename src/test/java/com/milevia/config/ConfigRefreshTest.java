package com.milevia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.app.base.bb.HomeDataV3;
import com.aws.dao.xdata.SearchConfigDao;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.ad.AdHelper;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.ACache;
import com.milevia.xw.ui.util.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The background configuration refresh that XApp starts once the AWS client is up. */
@RunWith(HostRunner.class)
public class ConfigRefreshTest {
    private final Set<Integer> posted = ConcurrentHashMap.newKeySet();

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    @Subscribe
    public void onMessage(Message message) {
        posted.add(message.what);
    }

    @Test
    public void awsClientStartLoadsEveryConfigFromTheBackendIntoItsCaches() {
        XApp app = XApp.getInstance();
        EventBus.getDefault().register(this);
        app.initAWSClient("test");
        AppHost.await("the refresh", () -> app.getMetaDao() != null && app.getAppServerInfo() != null
                && app.getTopNoticeDao() != null && app.getSearchConfig() != null
                && ACache.get(app).getAsObject("homedatav3") != null && AppSettings.getInstance().getRConfig() != null
                && posted.contains(282) && posted.contains(283));

        // app meta (xdata appMeta3): kept in memory and in preference mx_app_meta_v1
        assertEquals("novelapp.example", app.getMetaDao().getBaseUrl());
        assertTrue(AppSettings.getInstance().readStr("mx_app_meta_v1", "").contains("小道书轩"));
        // app info (appInfo3), also cached for the next start
        assertEquals("support@novelapp.example", app.getAppServerInfo().getFemail());
        assertEquals("defaultRL3x1", AppSettings.getInstance().loadCacheAppInfo().getRecommendLId());
        // ad switches (appAdConfig3x1): the stored config and the ad policy both follow it
        assertEquals(5, AppSettings.getInstance().getRConfig().getInterReadMinChapters());
        assertTrue(AdHelper.Instance().isShowCommonListAd());
        // search config (searchConfig3x1) in memory and in ACache
        SearchConfigDao search = (SearchConfigDao) ACache.get(app).getAsObject("search_config_v1");
        assertEquals("笔趣读520", search.getSearchSiteList().get(2).getName());
        assertEquals(search.getSearchSiteList().size(), app.getSearchConfig().getSearchSiteList().size());
        // top notice (app_tpn3)
        assertEquals("http://info.novelapp.example/notice3.html", app.getTopNoticeDao().getGoUrl());
        // home data from GET /app3/v1/homedatav3x, built from the list brv2 of the catalog
        HomeDataV3 home = (HomeDataV3) ACache.get(app).getAsObject("homedatav3");
        assertEquals("男生推荐", home.getTitle1());
        assertEquals("257__xd1006", home.getData1().get(1).getBookid());
        EventBus.getDefault().unregister(this);
    }
}
