/*
 * Covers the push paths in one run: a launcher start whose push_data extra comes from a tapped
 * notification, foreground notification and data messages passed to a directly created
 * XAppFirebaseMessageService, an ad push stored in t_pushdata, and a new FCM token. Messages are
 * built by message, and row reads the matching entry from the backend's JSON files so stored
 * values can be compared with their source. The steps depend on order: the guide dialog must be
 * confirmed before the pushed rank link starts, and each started activity is taken off the queue
 * before the next check.
 */
package com.milevia.appwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.db.AppDBUser;
import com.milevia.firebase.AccountSyncService;
import com.milevia.firebase.XAppFirebaseMessageService;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.SplashActivity;
import com.milevia.ui.XApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.List;

/**
 * Push messages as the FCM host hands them to XAppFirebaseMessageService (a RemoteMessage built as the
 * host builds it), shown or opened by MainActivity; a tapped background notification; a new token stored.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    /**
     * Puts a from entry in the bundle, then the varargs in key, value pairs; message("push_data",
     * "x") yields from and push_data. An odd number of arguments would index past the end of the
     * array.
     */
    private static RemoteMessage message(String... kv) {
        Bundle b = new Bundle();
        b.putString("from", "123456");
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return new RemoteMessage(b);
    }

    /**
     * Returns the first object in the file's top-level JSON array whose value for key, as JSON
     * text, contains the given string; for a string field that text includes its quotes, so this
     * is a substring match. Returns null when no object matches.
     */
    private static JsonObject row(File file, String key, String value) throws Exception {
        for (JsonElement e : JsonParser.parseReader(new FileReader(file)).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).toString().contains(value)) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void pushesAreShownOpenedAndStoredAndTheTokenIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        Ui.hostDownloadService();
        // A tapped notification while the app was in the background: the launcher gets its data as extras.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("push_data", "novelapp://app/rank")).setup();
        MainActivity main = Ui.open(AppHost.nextStarted("MainActivity")).get();
        Dialog guide = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only once the guide is confirmed does MainActivity open the pushed rank link, which
        // starts MainActivity again with pos 2.
        guide.findViewById(R.id.btn_confirm).performClick();
        Intent rank = AppHost.nextStarted("the pushed rank link");
        assertEquals(MainActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals(2, rank.getIntExtra("pos", -1));

        // Built and created directly, so the test calls onMessageReceived and onNewToken itself.
        XAppFirebaseMessageService service = Robolectric.buildService(XAppFirebaseMessageService.class).create().get();

        // A notification message in the foreground: MainActivity's popup, whose button opens the pushed link.
        String detail = "novelapp://app/detail?book=%7B%22bookId%22%3A%22257__xd1005%22%2C%22title%22%3A%22T%22%7D";
        // The gcm.n keys make this a notification message, so its title and body arrive through
        // the RemoteMessage's notification part, while push_data and okTitle stay in its data.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "新章节", "gcm.n.body", "《春风不度玉门关》更新了",
                "push_data", detail, "okTitle", "立即阅读"));
        // Returns null while the guide is still the latest dialog, so the value awaited is the new
        // push popup.
        Dialog popup = AppHost.await("push popup", () -> ShadowDialog.getLatestDialog() != guide ? ShadowDialog.getLatestDialog() : null);
        List<String> shown = Ui.texts(popup.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("《春风不度玉门关》更新了") && shown.contains(XMViewUtil.localeString("立即阅读")));
        Ui.shot(popup, "push-popup");
        popup.findViewById(R.id.txt_ok).performClick();
        Intent opened = AppHost.nextStarted("the book of the push");
        assertEquals(NovelDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("257__xd1005", opened.getStringExtra("srcBookId"));

        // A data message without msg_type is dropped; a plain data message opens its link.
        service.onMessageReceived(message("push_data", "novelapp://app/mine"));
        service.onMessageReceived(message("msg_type", "0", "push_data", "novelapp://app/store"));
        Intent store = AppHost.nextStarted("the pushed store link");
        // The store link opens MainActivity at pos 1, as the rank link gave pos 2.
        assertEquals(1, store.getIntExtra("pos", -1));
        assertNull(shadowOf(app).getNextStartedActivity());

        // An ad push names an xdata row: it is loaded from the backend and kept in t_pushdata, and the shelf (2307) redraws.
        boolean[] shelfRedrawn = {false};
        androidx.recyclerview.widget.RecyclerView grid = com.milevia.account.Screens.tab(main, R.id.RadioButtonShelf,
                com.milevia.store.Tab1ShelfFragment.class).getView().findViewById(R.id.RecyclerView);
        grid.getAdapter().registerAdapterDataObserver(new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shelfRedrawn[0] = true;
            }
        });
        service.onMessageReceived(message("msg_type", "1", "push_data", "push_newbook_1005"));
        // The expected row is read from the same xdata file the backend serves, matched by its
        // xid.
        JsonObject xrow = row(new File("stubs/server/data/ddb/xdata.json"), "xid", "push_newbook_1005");
        String[] stored = AppHost.await("the ad push stored", () -> {
            // The cursor is closed on every poll; the supplier returns null until the row for this
            // push id exists.
            try (android.database.Cursor c = XApp.getInstance().getDBHelper().getOpenHelper().getReadableDatabase()
                    .query("SELECT adText, dataUri, posId FROM t_pushdata WHERE pushid = ?", new Object[]{"push_newbook_1005"})) {
                return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
            }
        });
        assertEquals(xrow.get("adText").getAsString(), stored[0]);
        assertEquals(xrow.get("dataUri").getAsString(), stored[1]);
        assertEquals(xrow.get("posId").getAsString(), stored[2]);
        AppHost.await("the shelf's 2307", () -> shelfRedrawn[0]);

        // A new token is stored for the current user, locally and in the backend's appuser table.
        String uid = AccountSyncService.getCurrentUserID();
        // The token is stored for the user id read just before, and the supplier stays null until
        // the backend's appuser file holds both that user and the token.
        service.onNewToken("fcm-token-2");
        JsonObject user = AppHost.await("token in appuser", () -> {
            try {
                JsonObject u = row(AppHost.backendFile("tables/appuser.json"), "userID", uid);
                return u != null && u.toString().contains("fcm-token-2") ? u : null;
            } catch (Exception e) {
                return null;
            }
        });
        assertTrue(user.toString().contains(uid));
        // The local copy of the user must hold the same token.
        AppDBUser local = XApp.getInstance().getDBHelper().getAppUser(uid);
        assertEquals("fcm-token-2", local.getFcmToken());
        assertFalse(main.isFinishing());
    }
}
