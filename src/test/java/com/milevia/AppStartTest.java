/*
 * Drives a cold start of the app under Robolectric and checks that the launcher screen hands over
 * to MainActivity with four working tabs. The launcher activity is built from a MAIN/LAUNCHER
 * intent and taken through its whole start. The intent it starts next is then opened through
 * AppHost. Each tab button is tapped in turn, and the test waits until that position's page is
 * both current and resumed before it checks and captures the page. All test methods share the
 * backend that is started once for the class.
 */
package com.milevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.milevia.reader.R;
import com.milevia.ui.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as Android does it: XApp from the manifest, the launcher SplashActivity with its start-up work,
 * then MainActivity and its four tabs. Also the README's start command; it saves each screen under target/screens/.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Runs once for the class, before any test method, so the backend is up before any activity is
     * built.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void launcherOpensMainActivityWithItsFourTabs() throws Exception {
        // setup() takes the activity through create, start and resume, so its start-up work runs
        // as it would on a device.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AppHost.screenshot(splash, "1-splash");

        Intent next = AppHost.nextStarted("SplashActivity to open MainActivity");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = AppHost.open(next);
        ViewPager pager = main.findViewById(R.id.ViewPager);
        // The pager must hold exactly four pages, one for each tab button below.
        assertEquals(4, pager.getAdapter().getCount());

        int[] tabs = {R.id.RadioButtonShelf, R.id.RadioButtonStore, R.id.RadioButtonFind, R.id.RadioButtonMine};
        // These labels are index-aligned with tabs and only name the wait and the screenshot file.
        String[] names = {"shelf", "store", "rank", "mine"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // The lambda below can only capture an effectively final copy of the loop index.
            final int tab = i;
            Fragment shown = AppHost.await("tab " + names[i], () -> {
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    // Several pages' fragments can sit in the fragment manager at once, so the
                    // match is pinned to the adapter's item for this position and to the pager's
                    // current item.
                    if (f.isResumed() && f.getView() != null && pager.getCurrentItem() == tab
                            && f == ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab)) {
                        return f;
                    }
                }
                // Null means the page is not ready yet.
                return null;
            });
            assertTrue(shown.getView().isShown());
            // Screenshot names follow "1-splash": i = 0 gives "2-main-shelf" and i = 3 gives
            // "5-main-mine".
            AppHost.screenshot(main, (i + 2) + "-main-" + names[i]);
        }
    }
}
