package com.milevia.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.base.content.Chapter;
import com.app.base.utils.ContentUtils;
import com.baidu.tts.client.SpeechSynthesizer;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.db.FavBook;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.reader.core.model.setting.FlipType;
import com.milevia.ui.BookIndexActivity;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.ReadRecommendActivity;
import com.milevia.ui.SplashActivity;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.view.readmenu.ReadThemeName;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** The reader's jobs on the backend and site stand-ins. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadJobsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    /** The program's start (Splash's start-up work, AWS client) before the reader is opened. */
    private static void startApp() {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppHost.nextStarted("MainActivity");
        AppHost.await("AWS client", () -> XApp.getInstance().checkAWSClientState());
    }

    private static ReadActivity open(String srcBookId, String chapterName) throws Exception {
        startApp();
        Chapter start = null;
        if (chapterName != null) {
            start = new Chapter();
            start.id = "x";
            start.name = chapterName;
        }
        return AppHost.open(ReadActivity.InstanceForDirectory(XApp.getInstance(), srcBookId, start));
    }

    private static String awaitChapter(ReadActivity read, String name) {
        return AppHost.await("chapter " + name, () -> read.getReadingChapter().endsWith(name) && read.getCurrentPageBookMark().getFirstLine() != null
                && !read.getCurrentPageBookMark().getFirstLine().isEmpty() ? read.getCurrentPageBookMark().getFirstLine() : null);
    }

    /** The reader draws its page on a SurfaceView, which a window capture misses: the page is drawn into its bitmap and saved. */
    private static void screenshotPage(ReadActivity read, String name) throws Exception {
        java.lang.reflect.Field f = ReadActivity.class.getDeclaredField("bookView");
        f.setAccessible(true);
        Object bookView = f.get(read);
        java.lang.reflect.Method draw = bookView.getClass().getDeclaredMethod("saveCurrentBitmap", boolean.class);
        draw.setAccessible(true);
        draw.invoke(bookView, true);
        java.lang.reflect.Field b = bookView.getClass().getDeclaredField("currentBitmap");
        b.setAccessible(true);
        android.graphics.Bitmap page = (android.graphics.Bitmap) b.get(bookView);
        new File("target/screens").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
            page.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets the main looper and the app's background work run for a second of real time. */
    private static void settle() {
        long start = System.currentTimeMillis();
        AppHost.await("a second", () -> System.currentTimeMillis() - start > 1000);
    }

    /** A dialog or popup is a window of its own, which the activity's capture misses: its root view is drawn. */
    private static void screenshotWindow(View root, String name) throws Exception {
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The showing dialog that holds a view with this id. */
    private static Dialog awaitDialog(String what, int viewId) {
        return AppHost.await(what, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(viewId) != null) return d;
            return null;
        });
    }

    /** A backend (257) book opens at its first chapter, flips to the next and back, saves history and shelf progress, and draws with every flip type. */
    @Test
    public void readsBackendBookChapterByChapter() throws Exception {
        ReadActivity read = open("257__xd1001", null);
        assertTrue(awaitChapter(read, "第1章 断剑").startsWith("青石村"));
        screenshotPage(read, "read-257-chapter1");
        assertTrue(read.isFavBook()); // one of the built-in shelf books (assets/books.dat)
        read.nextChapter();
        // the chapter's name is shown a moment before its page
        AppHost.await("chapter 2 page", () -> awaitChapter(read, "青云宗来人").startsWith("三日"));
        read.previousChapter(false);
        awaitChapter(read, "断剑");
        read.nextChapter();
        awaitChapter(read, "青云宗来人");
        // the read record is written once the chapter's page is rendered, a moment after its name
        AppHost.await("read record", () -> XApp.getInstance().getDBHelper().getReadRecord(AccountSyncService.getCurrentUserID(),
                read.getReadStartData().getDbId()).getReadChapterName().endsWith("青云宗来人"));
        for (FlipType type : new FlipType[]{FlipType.none, FlipType.slide, FlipType.overLap, FlipType.vertical, FlipType.curl}) {
            XApp.getInstance().getAppSetting().setReadFlipType(type);
            read.doChangeStyle(true);
            AppHost.await("repaint " + type, () -> true);
            awaitChapter(read, "青云宗来人");
        }
        screenshotPage(read, "read-257-curl");
        read.doClose();
        AppHost.await("closed", read::isFinishing);
        FavBook shelved = XApp.getInstance().getDBHelper().getShelfBookById(read.getReadStartData().getDbId());
        assertTrue(shelved.getReadChapterName(), shelved.getReadChapterName().endsWith("青云宗来人"));
    }

    /**
     * A site fetcher's book opens the same way, then the change-source dialog lists the chapter's page on the sites that
     * hold the book, and the tapped one's text is shown; a book the sites do not hold lists nothing.
     */
    @Test
    public void readsSiteBookAndChangesSource() throws Exception {
        ReadActivity read = open("26__3111", null);
        String first = awaitChapter(read, "第一章 山门初见");
        assertTrue(first, first.startsWith("春雨"));
        screenshotPage(read, "read-site-bqg");
        read.showExchangeSourceDialog();
        Dialog dialog = awaitDialog("change source dialog", R.id.recyclerView);
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        AppHost.await("sources listed", () -> list.getChildCount() > 1);
        List<String> names = texts(list, new ArrayList<>());
        assertTrue(names.toString(), names.contains("www.biqusan.com") && names.contains("www.jjxsw.la"));
        screenshotWindow(dialog.getWindow().getDecorView(), "read-change-source");
        list.getChildAt(names.indexOf("www.jjxsw.la")).performClick(); // its page opens with the chapter's name
        AppHost.await("other source's chapter shown", () -> read.getCurrentPageBookMark().getFirstLine().startsWith("第一章")); // (shown in traditional script)
        screenshotPage(read, "read-source-changed");

        ReadActivity backendBook = AppHost.open(ReadActivity.InstanceForDirectory(XApp.getInstance(), "257__xd1001", null));
        awaitChapter(backendBook, "第1章 断剑");
        backendBook.showExchangeSourceDialog();
        Dialog none = AppHost.await("second dialog", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        AppHost.await("empty view", () -> none.findViewById(R.id.empty_view).isShown());
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        screenshotWindow(none.getWindow().getDecorView(), "read-change-source-none");
    }

    /** The reader's bookmark control stores a bookmark; the index lists the chapters and the bookmark, and opens them. */
    @Test
    public void bookmarkAndChapterIndex() throws Exception {
        ReadActivity read = open("257__xd1002", null);
        awaitChapter(read, AppHost.await("first chapter", () -> read.getReadingChapter().isEmpty() ? null : read.getReadingChapter()));
        read.triggleMenu();
        read.findViewById(R.id.v_bookmark).performClick();
        AppHost.await("bookmark row", () -> XApp.getInstance().getDBHelper().queryBookmarksByBookId(read.getReadStartData().getDbId()).size() == 1);
        read.showCategory();
        ActivityController<BookIndexActivity> indexScreen = Robolectric.buildActivity(BookIndexActivity.class, AppHost.nextStarted("index")).setup();
        BookIndexActivity index = indexScreen.get();
        AppHost.await("chapters listed", () -> texts(index.getWindow().getDecorView(), new ArrayList<>()).size() > 3);
        AppHost.screenshot(index, "read-index");
        // recreated (as on rotation): the restored chapter page still finds its book and the activity its page
        ShadowToast.reset();
        indexScreen.recreate();
        View again = indexScreen.get().getWindow().getDecorView();
        java.util.function.Supplier<List<String>> toast = () -> ShadowToast.getLatestToast() == null ? List.of() : AppHost.shownTexts(ShadowToast.getLatestToast().getView());
        List<String> shown = AppHost.await("chapters or a toast after recreate", () -> toast.get().contains("参数错误")
                || AppHost.shownTexts(again).stream().anyMatch(t -> t.endsWith("清点")) ? AppHost.shownTexts(again) : null);
        assertFalse("toast " + toast.get() + ", shown " + shown, toast.get().contains("参数错误"));
        assertTrue(shown.toString(), shown.contains("目录(正序)")); // the sort-order tab label set once the chapters loaded
    }

    /** The style popup's font-size tap and night theme (within the popup at a 320dp screen) are stored in the settings; the language toggle shows simplified text. */
    @Test
    @Config(qualifiers = "w320dp-h640dp-xhdpi")
    public void readingSettingsAreStoredAndApplied() throws Exception {
        ReadActivity read = open("257__xd1005", null);
        String traditional = awaitChapter(read, AppHost.await("open", () -> read.getReadingChapter().isEmpty() ? null : read.getReadingChapter()));
        int size = XApp.getInstance().getAppSetting().getFontSize();
        read.triggleMenu();
        ((ViewGroup) read.findViewById(R.id.menu_main_item_layout)).getChildAt(1).performClick(); // display style (no download item for non-VIP)
        PopupWindow style = AppHost.await("style popup", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        View bigger = style.getContentView().findViewById(R.id.txt_textsize_increase);
        bigger.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bigger.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.await("font size stored", () -> AppSettings.getInstance().getAppSettingInfo().getFontSize() == size + 1);
        View night = style.getContentView().findViewById(R.id.btn_night);
        int[] at = new int[2];
        night.getLocationInWindow(at);
        int shown = night.getWidth();
        int right = style.getContentView().getRootView().getWidth() - at[0] - shown;
        assertTrue(at[0] + " + " + shown, right >= 0);
        // each theme button holds its label (and the night button's icon) with room for the selected ring on both sides
        ViewGroup row = style.getContentView().findViewById(R.id.read_style_layout);
        float ring = 2 * row.getResources().getDisplayMetrics().density;
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView b = (TextView) row.getChildAt(i);
            float label = b.getPaint().measureText(b.getText().toString()) + (b.getCompoundDrawables()[0] == null ? 0 : b.getCompoundDrawables()[0].getBounds().width());
            assertTrue(b.getText() + ": " + b.getWidth(), b.getWidth() >= label + 2 * ring);
        }
        // the row's outer gaps are equal, less the spacing's integer remainder
        row.getChildAt(0).getLocationInWindow(at);
        int left = at[0];
        assertTrue(left + " / " + right, Math.abs(left - right) <= row.getChildCount());
        night.measure(0, 0); // the natural width, which the popup spaces the row by
        assertEquals(night.getMeasuredWidth(), shown);
        screenshotWindow(style.getContentView().getRootView(), "read-settings-popup");
        night.performClick();
        assertEquals(ReadThemeName.NIGHT, AppSettings.getInstance().getAppSettingInfo().getReadStyle());
        read.closePopDialog();
        read.findViewById(R.id.v_trans).performClick();
        String simplified = AppHost.await("simplified text", () -> read.getCurrentPageBookMark().getFirstLine().isEmpty() || read.getCurrentPageBookMark().getFirstLine().equals(traditional) ? null
                : read.getCurrentPageBookMark().getFirstLine());
        assertEquals(traditional.length(), simplified.length());
        screenshotPage(read, "read-settings-night");
    }

    /** Auto-read on and off, restoring the flip type, and on across a chapter change to the new chapter's first page; reading aloud starts, pauses, resumes and stops. */
    @Test
    public void autoReadAndTextToSpeech() throws Exception {
        ReadActivity read = open("257__xd1003", null);
        awaitChapter(read, "回到长街");
        settle(); // the open's render, which follows its text
        XApp.getInstance().getAppSetting().setReadFlipType(FlipType.slide);
        read.doStartAutoRead();
        assertTrue(read.isAutoReadMode());
        read.setAutoReadSpeed(40); // a page takes seconds
        settle();
        read.nextChapter();
        awaitChapter(read, "第一碗面");
        settle();
        assertEquals(0, read.getCurrentPageBookMark().getReadoffset());
        read.stopAutoRead();
        assertEquals(FlipType.slide, XApp.getInstance().getAppSetting().getReadFlipType());

        read.doStartTTS();
        awaitDialog("first TTS tip", R.id.txt_vip).findViewById(R.id.txt_vip).performClick();
        AppHost.await("speaking", read::isTTSOpening);
        assertTrue(AppSettings.getInstance().isOpenTTS());
        read.triggleMenu();
        AppHost.screenshot(read, "read-tts-menu");
        read.closePopDialog();
        // A speed step from the TTS menu, then its close: the paragraph is spoken again in the simplified form doSpeak speaks.
        SpeechSynthesizer engine = SpeechSynthesizer.getInstance();
        int respoken = ReflectionHelpers.getField(engine, "nextId");
        read.setTTSSpeed(read.getTTSSpeed() + 1);
        read.resumeTTS();
        String text = AppHost.await("re-spoken paragraph", () -> {
            synchronized (ReflectionHelpers.getField(engine, "lock")) {
                Object current = ReflectionHelpers.getField(engine, "current");
                Object next = current != null ? current : ((ArrayDeque<?>) ReflectionHelpers.getField(engine, "queue")).peek();
                return next != null && Integer.parseInt(ReflectionHelpers.getField(next, "id")) >= respoken ? ReflectionHelpers.<String>getField(next, "text") : null;
            }
        });
        assertEquals(ContentUtils.t2s(text), text);
        read.stopTTS();
        assertFalse(read.isTTSOpening());
        assertFalse(AppSettings.getInstance().isOpenTTS());
    }

    /** A chapter the book lacks, or an empty one turned to, gets the report dialog naming it, whose OK stores the report in apperror. */
    @Test
    public void reportsChapterError() throws Exception {
        startApp();
        ReadActivity read = AppHost.open(ReadActivity.InstanceForDirectory(XApp.getInstance(), "257__xd1004", missingChapter()));
        Dialog dialog = awaitDialog("report dialog", R.id.btn_ok);
        dialog.findViewById(R.id.btn_ok).performClick();
        File table = AppHost.backendFile("tables/apperror.json");
        AppHost.await("apperror row", () -> table.isFile() && new String(readAll(table), StandardCharsets.UTF_8).contains("99999"));

        // reached by turning pages from a good chapter into an empty one, the report names the empty one
        ReadActivity pages = AppHost.open(ReadActivity.InstanceForDirectory(XApp.getInstance(), "257__xd1007", null));
        awaitChapter(pages, "胶卷");
        pages.nextChapter();
        awaitChapter(pages, "旧报纸");
        pages.nextChapter();
        Dialog empty = AppHost.await("second report dialog", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        screenshotWindow(empty.getWindow().getDecorView(), "read-report-empty-chapter");
        assertEquals("1007006", ((TextView) empty.findViewById(R.id.txt_tip)).getText().toString());
        empty.findViewById(R.id.btn_ok).performClick();
        AppHost.await("apperror row of the empty chapter", () -> new String(readAll(table), StandardCharsets.UTF_8).contains("1007006"));
    }

    private static Chapter missingChapter() {
        Chapter c = new Chapter();
        c.id = "99999";
        c.name = "不存在的章节";
        return c;
    }

    private static byte[] readAll(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** Flipping past the last chapter opens the recommendations, filled from the backend's list. */
    @Test
    public void endOfBookRecommendations() throws Exception {
        ReadActivity read = open("257__xd1001", "第5章 秘境开启");
        awaitChapter(read, "第5章 秘境开启");
        read.nextChapter();
        ReadRecommendActivity rec = AppHost.open(AppHost.nextStarted("recommendations"));
        AppHost.await("recommended books", () -> rec.bookItemView1.getVisibility() == View.VISIBLE);
        AppHost.screenshot(rec, "read-recommend");
    }
}
