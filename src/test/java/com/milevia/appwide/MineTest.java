/*
 * Runs one MainActivity session through the Mine tab and the screens it opens, in a fixed order:
 * permissions are granted and the download service is hosted before launch, the first-run guide
 * dialog is confirmed, and then language, night mode, weekly read time, feedback mail, settings,
 * about and the reader's rate prompt are checked in turn. All sections share the AppSettings and
 * XApp singletons, so each one sets or restores what the next one reads; night mode, for example,
 * is switched back off before the later screenshots. Every tap goes through click, which drains
 * the main looper so a handler's posted work has run before the next assertion.
 */
package com.milevia.appwide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.PathUtil;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.store.Tab1MineFragment;
import com.milevia.store.Tab1ShelfFragment;
import com.milevia.ui.AboutActivity;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.SettingsActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.AppSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The Mine tab and what it opens: language and night mode, weekly reading time, feedback mail, settings and about; rate-us in the reader. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest {
    /**
     * Runs once for the class, before the test method, so the backend the app talks to is up
     * before anything is launched.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    /**
     * Looks through the fragments the activity's support manager holds for the first instance of
     * the given type whose view already exists; the supplier returns null until there is one, and
     * the fragment it finds is what await hands back.
     */
    private static <F extends Fragment> F tab(MainActivity main, Class<F> type) {
        return AppHost.await(type.getSimpleName(), () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // A fragment that is attached but has no view yet is skipped, because callers go
                // straight to getView().findViewById on the result.
                if (type.isInstance(f) && f.getView() != null) {
                    return type.cast(f);
                }
            }
            return null;
        });
    }

    /** A tap, then the main looper runs (ButterKnife's click handlers ignore a second tap in the same frame). */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mineTabModesReadTimeFeedbackSettingsAbout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application grants both permissions up front, so the app's permission checks
        // during launch and later pass without a runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // This has to come before launch, so that the app's bind to ContentDownloadManager reaches
        // the service instance Ui builds.
        Ui.hostDownloadService();
        MainActivity main = Ui.launch().get();
        // Taken right after launch, this latest dialog is the first-run guide; later waits compare
        // against it to tell a new dialog apart.
        Dialog guide = ShadowDialog.getLatestDialog();
        // Advances the main looper's clock by five seconds, so work the launch delayed has run
        // before the guide's confirm button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(guide.findViewById(R.id.btn_confirm));

        // Language: the shelf shows the built-in books in traditional script; the switch stores simplified.
        click(main.findViewById(R.id.RadioButtonShelf));
        View shelf = tab(main, Tab1ShelfFragment.class).getView();
        // The built-in title is expected on the shelf in its s2t form, which shows traditional
        // mode is on before the switch.
        AppHost.await("traditional titles", () -> Ui.texts(shelf).contains(com.app.base.utils.ContentUtils.s2t("长街灯火")));
        click(main.findViewById(R.id.RadioButtonMine));
        View mine = tab(main, Tab1MineFragment.class).getView();
        // After the tap, traditional mode is off, so localeString gives back simplified text
        // unchanged, as the next two asserts check with the same title.
        click(mine.findViewById(R.id.rl_lanmode_setting));
        assertFalse(AppSettings.getInstance().isTransLanMode());
        assertEquals("长街灯火", XMViewUtil.localeString("长街灯火"));

        // Night mode: stored, the reading theme follows, the label offers the way back.
        click(mine.findViewById(R.id.rl_nightmode_setting));
        assertTrue(XApp.getInstance().isNightMode());
        assertTrue(AppSettings.getInstance().isNightMode());
        // With night mode on, the label shows the day-mode hint, which is the mode the next tap
        // would switch to.
        assertEquals(app.getString(R.string.xw_hint_me_tab_title_mode_day),
                ((TextView) mine.findViewById(R.id.txt_show_mode)).getText().toString());
        AppHost.screenshot(main, "mine-night");
        // The second tap turns night mode off again, so the later screens and screenshots are in
        // day mode.
        click(mine.findViewById(R.id.rl_nightmode_setting));
        assertFalse(AppSettings.getInstance().isNightMode());

        // The date broadcast of a new week zeroes the counter and the tab shows it; a second one that week does not.
        AppSettings.getInstance().saveReadTimeMin(42);
        AppSettings.getInstance().saveReadTimeStamp("20000103");
        TextView readTime = mine.findViewById(R.id.tv_read_time);
        // Setting the view to 42 by hand means the wait below can only pass once the broadcast has
        // rewritten it to 0.
        XMViewUtil.setText(readTime, "42");
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        AppHost.await("read time reset", () -> readTime.getText().toString().equals("0"));
        assertFalse("20000103".equals(AppSettings.getInstance().readTimeStamp()));
        // The stamp now belongs to the current week, so the second broadcast has to leave these 15
        // minutes as they are.
        AppSettings.getInstance().saveReadTimeMin(15);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, AppSettings.getInstance().getReadTimeMin());

        // The feedback dialog mails the backend's feedback address, with the user id in the subject.
        String femail = AppHost.await("app info from the backend", () -> XApp.getInstance().getAppServerInfo()).getFemail();
        click(mine.findViewById(R.id.rl_feedback));
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(Ui.texts(feedback.getWindow().getDecorView()).toString().contains(femail));
        Ui.shot(feedback, "feedback");
        // Confirming the dialog starts a SENDTO intent with a mailto URI, addressed to exactly the
        // backend's address and with the current user id in its subject.
        click(feedback.findViewById(R.id.txt_ok));
        Intent mail = AppHost.nextStarted("mail app");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[]{femail}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(AccountSyncService.getCurrentUserID()));

        // Settings clears the cache folders of downloaded books.
        XApp.getInstance().getDBHelper().insertOrUpdateDownloadBook("00_fbda29a19d2b868f", "257__xd1003");
        File cache = new File(PathUtil.getBookCachePath("00_fbda29a19d2b868f"));
        // The non-short-circuit | evaluates isDirectory even after mkdirs, so the assert passes
        // when mkdirs creates the folder and also when the folder already exists and mkdirs
        // returns false.
        assertTrue(new File(cache, "1003001.xrb").getParentFile().mkdirs() | cache.isDirectory());
        assertTrue(new File(cache, "1003001.xrb").createNewFile());
        click(mine.findViewById(R.id.rl_more_setting));
        SettingsActivity settings = AppHost.open(AppHost.nextStarted("settings"));
        AppHost.screenshot(settings, "settings");
        click(settings.findViewById(R.id.txt_clear_book_cache));
        // Passes only when the folder is gone and the latest toast shows the locale form of the
        // clear-cache success string.
        AppHost.await("cache cleared", () -> !cache.exists()
                && ShadowToast.getLatestToast() != null && XMViewUtil.localeString(app.getString(R.string.xw_title_clear_cache_success))
                .equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));

        // About: the version, and the build line after six quick taps.
        click(settings.findViewById(R.id.txt_about));
        AboutActivity about = AppHost.open(AppHost.nextStarted("about"));
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertTrue(Ui.texts(about.getWindow().getDecorView()).toString().contains(version));
        View slogan = about.findViewById(R.id.txt_tip);
        // Five taps leave the build line empty, as the next assert checks; only the sixth tap
        // fills it with a branch: line and makes it visible.
        for (int i = 0; i < 5; i++) {
            click(slogan);
        }
        TextView build = about.findViewById(R.id.txt_tip1);
        assertEquals("", build.getText().toString());
        click(slogan);
        assertTrue(build.getText().toString().startsWith("branch:"));
        assertEquals(View.VISIBLE, build.getVisibility());
        AppHost.screenshot(about, "about");

        // Rate-us: a page turned 45 minutes after the install asks for a rating, which keeps the install time.
        long installed = com.app.base.utils.TimeUtil.getTimeInSeconds() - 46 * 60;
        AppSettings.getInstance().saveLong("app_first_time", installed);
        ReadActivity read = AppHost.open(ReadActivity.InstanceForDirectory(app, "257__xd1001"));
        // Waits for a loaded chapter, a first line on the current page and no open dialog, so the
        // dialog read next can only be the rate prompt.
        AppHost.await("a page", () -> !read.getReadingChapter().isEmpty() && read.getCurrentPageBookMark().getFirstLine() != null
                && !read.isShowingDialog());
        // Called directly, as if a page-turn animation had just ended, which is what triggers the
        // rate check.
        read.onReadPageAnimationOver();
        TextView rate = ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok);
        assertEquals(app.getString(R.string.hint_rate_us), rate.getText().toString());
        // The install time the test stored is still the same after the prompt is shown.
        assertEquals(installed, AppSettings.getInstance().appFirstTimeStamp());
    }
}
