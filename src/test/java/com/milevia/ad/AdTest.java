package com.milevia.ad;

import static com.milevia.account.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.account.Screens;
import com.milevia.reader.R;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.XApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The detail page's banner follows AdHelper (backend ad config), VIP hides ads, a rewarded video hides them for its minutes. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    /** Opens the book's detail page and returns whether its banner is shown; the page itself must show the book. */
    private static boolean detailBannerShown(String name) throws Exception {
        NovelDetailActivity detail = AppHost.open(NovelDetailActivity.Instance(XApp.getInstance(), "257__xd1003", null));
        AppHost.await("book shown", () -> Screens.shown("长街灯火").equals(text(detail, R.id.txt_name)));
        AppHost.screenshot(detail, name);
        boolean shown = detail.findViewById(R.id.adView).getVisibility() == View.VISIBLE;
        detail.finish();
        return shown;
    }

    @Test
    public void bannerFollowsConfigVipAndReward() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.mineTab(main);
        AppHost.await("ad config from the backend", () -> com.milevia.xw.ui.util.AppSettings.getInstance().getRConfig() != null);
        AdHelper ads = AdHelper.Instance();
        // the backend's appAdConfig3x1: detail banner on, search banner off; the banner's failed load leaves the page whole
        assertTrue(detailBannerShown("ad-1-detail-banner"));
        assertFalse(ads.isShowSearchBannerAd());

        // a VIP user sees no ads; logged out, the visitor sees them again
        Screens.signIn(main, "vDemoReader03");
        assertFalse(detailBannerShown("ad-2-detail-vip"));
        assertFalse(ads.isShowReadBannerAd() || ads.isShowReadReward() || ads.isShowCommonListAd());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ViewPager).getVisibility());
        AppHost.await("mine shows the VIP", () -> main.findViewById(R.id.rl_logout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.rl_logout).performClick();
        AppHost.await("mine shows the visitor", () -> main.findViewById(R.id.v_login).getVisibility() == View.VISIBLE);
        assertTrue(detailBannerShown("ad-3-detail-visitor"));

        // a watched rewarded video (15 minutes, as the ad reports) hides every ad, then they come back
        main.onRewardSuccess(XApp.getInstance().getString(R.string.reward_main_v2), 15);
        AppHost.await("reward toast", () -> "奖励到账，15 分钟内免广告阅读".equals(Screens.lastToast()));
        assertFalse(detailBannerShown("ad-4-detail-rewarded"));
        assertFalse(ads.isShowReadBannerAd() || ads.isShowMainReward() || ads.isShowCommonListAd());
        assertNull(ReflectionHelpers.getField(main, "mainRewardAD"));
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(16));
        assertTrue(detailBannerShown("ad-5-detail-after-reward"));
        // the window's end (2311) gives the main screen its rewarded ad again (the backend's config has no main interstitial)
        AppHost.await("main screen's rewarded ad", () -> ReflectionHelpers.getField(main, "mainRewardAD") != null);
    }
}
