package com.milevia.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milevia.AppHost;
import com.milevia.MainActivity;
import com.milevia.reader.R;
import com.milevia.store.Tab1MineFragment;
import com.milevia.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The user's way into the account screens, and the backend stand-in's rows, for the account/pay/ad/download tests. */
public final class Screens {
    private Screens() {
    }

    /** Android's part of bindService: resolve the manifest's service for the intent, create it and hand its binder to binders. */
    private static void serveDownloadService() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.download.ContentDownloadManager").setPackage(app.getPackageName());
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
        org.junit.Assert.assertNotNull("service in the manifest", info);
        android.app.Service service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class), bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(app, info.serviceInfo.name), service.onBind(bind));
    }

    /**
     * Launcher -> SplashActivity -> MainActivity, as Android starts the app; the user accepts the first-run
     * privacy notice (after its countdown) and allows the two permissions it asks for.
     */
    public static MainActivity startMain() throws Exception {
        serveDownloadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent next = AppHost.nextStarted("MainActivity");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = AppHost.open(next);
        android.view.View confirm = AppHost.await("privacy notice", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d.findViewById(R.id.btn_confirm) : null;
        });
        AppHost.await("countdown", confirm::isClickable);
        confirm.performClick();
        return main;
    }

    /** Taps a tab of the main screen and returns its page once shown. */
    public static <T extends Fragment> T tab(MainActivity main, int button, Class<T> page) {
        main.findViewById(button).performClick();
        return AppHost.await(page.getSimpleName(), () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.isResumed() && f.getView() != null) {
                    return page.cast(f);
                }
            }
            return null;
        });
    }

    /** Taps the "mine" tab and returns it once shown. */
    public static Tab1MineFragment mineTab(MainActivity main) {
        return tab(main, R.id.RadioButtonMine, Tab1MineFragment.class);
    }

    /** The item of the shelf tab's grid that shows the title, or null. */
    public static android.view.View shelfItem(android.view.View shelf, String title) {
        android.view.ViewGroup grid = shelf.findViewById(R.id.RecyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (AppHost.shownTexts(grid.getChildAt(i)).contains(title)) return grid.getChildAt(i);
        }
        return null;
    }

    /** A view of a dialog the app shows through the activity's (framework) fragment manager, or null. */
    @SuppressWarnings("deprecation")
    public static android.view.View dialogView(Activity a, Class<?> dialog, int id) {
        android.app.Fragment f = a.getFragmentManager().findFragmentByTag(dialog.getName());
        return f != null && f.getView() != null ? f.getView().findViewById(id) : null;
    }

    /**
     * The sign-in screen the activity started for a result, waited for. Robolectric lists every start there, plain
     * ones with request code -1 (such as the start of the asking screen itself), so it waits until one for a result
     * is the latest.
     */
    public static ShadowActivity.IntentForResult signInStarted(Activity asking) {
        return AppHost.await("sign-in screen", () -> {
            ShadowActivity.IntentForResult latest = shadowOf(asking).peekNextStartedActivityForResult();
            return latest != null && latest.requestCode >= 0 ? shadowOf(asking).getNextStartedActivityForResult() : null;
        });
    }

    /** Plays the sign-in screen (the FirebaseUI stand-in's KickoffActivity) for the activity that asked for it. */
    public static void answerSignIn(Activity asking) throws Exception {
        ShadowActivity.IntentForResult kickoff = signInStarted(asking);
        Activity signIn = AppHost.open(kickoff.intent);
        shadowOf(asking).receiveResult(kickoff.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /**
     * Signs in from the Mine tab as the local account uid. The tab's button ignores a tap that follows another
     * tap before the main looper has run (ButterKnife's debouncing), so the looper runs first.
     */
    public static void signIn(MainActivity main, String uid) throws Exception {
        useLocalAccount(uid);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.v_login).performClick();
        Activity login = AppHost.open(AppHost.nextStarted("AuthUiActivity"));
        answerSignIn(login);
        AppHost.await("signed in", login::isFinishing);
    }

    /** The user's pull-to-refresh on a SmartRefreshLayout 1.x (the stand-in's inner 2.x layout does the pulling). */
    public static void pullToRefresh(Activity a, int id) {
        // the pager keeps the rank tab's page too, which has a refresh layout of the same id
        android.view.View mine = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.milevia.store.Tab1MineFragment) mine = f.getView();
        }
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) ((android.view.ViewGroup) mine.findViewById(id)).getChildAt(0)).autoRefresh();
    }

    /** Saves what a dialog's window shows as target/screens/NAME.png (AppHost.screenshot draws the activity's window only). */
    public static void screenshot(android.app.Dialog dialog, String name) throws Exception {
        android.view.View root = dialog.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File("target/screens", name + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The text as the app shows it (in simplified or traditional script, as the user chose). */
    public static String shown(String text) {
        return com.milevia.widget.XMViewUtil.localeString(text);
    }

    public static String lastToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The stored row (DynamoDB JSON) of a table of the backend stand-in with these field values (name, value, ...), or null. */
    public static JsonObject row(String table, String... fieldValues) {
        try {
            File file = AppHost.backendFile("tables/" + table + ".json");
            JsonArray rows = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
            search:
            for (JsonElement e : rows) {
                for (int i = 0; i < fieldValues.length; i += 2) {
                    if (!fieldValues[i + 1].equals(val(e.getAsJsonObject(), fieldValues[i]))) {
                        continue search;
                    }
                }
                return e.getAsJsonObject();
            }
            return null;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A field of a stored row as text: strings and numbers as written, booleans as true/false (the mapper stores them as 1/0). */
    public static String val(JsonObject row, String field) {
        JsonElement v = row.get(field);
        if (v == null) {
            return null;
        }
        JsonObject typed = v.getAsJsonObject();
        if (typed.has("BOOL")) {
            return typed.get("BOOL").getAsString();
        }
        return typed.entrySet().iterator().next().getValue().getAsString();
    }

    /** Makes the sign-in stand-in's one local account the one with this uid (as if it had signed in on this device before). */
    public static void useLocalAccount(String uid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("local_firebase_auth", 0).edit().putString("uid", uid).commit();
    }
}
