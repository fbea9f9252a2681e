/*
 * Plays a first run and a second launch of the app. On the first run the privacy guide is checked,
 * its countdown is run out on the main looper's clock and it is confirmed. The permission request
 * is then answered with a denial, and the test checks that the settings activity starts and the
 * download service stays uncreated. The first activity is torn down and a second one opened; that
 * one's request is granted, and the test waits for the download service and for the shelf to list
 * every book named in the books.dat asset.
 */
package com.milevia.appwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.download.LocalDownloadManagerService;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** First-run privacy consent, the key permissions (denied, then granted on the next launch), built-in books on the shelf. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsentTest {
    /**
     * The test grants or denies both together; only the count is compared with what the app asks
     * for.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void consentThenPermissionsThenBuiltInBooksOnShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Ui.launch gives the controller, which is kept so the first activity can later be paused,
        // stopped and destroyed.
        ActivityController<MainActivity> first = Ui.launch();
        MainActivity main = first.get();

        // First run: the privacy guide, its confirm button locked for the 5 s countdown.
        Dialog guide = ShadowDialog.getLatestDialog();
        // The guide is the latest dialog shown while the activity started.
        assertTrue(guide.isShowing());
        TextView confirm = guide.findViewById(R.id.btn_confirm);
        assertFalse(confirm.isClickable());
        // The app name goes through localeString so it matches the script the guide is shown in.
        assertTrue(Ui.texts(guide.getWindow().getDecorView()).toString().contains(XMViewUtil.localeString(app.getString(R.string.app_name))));
        // Advancing the main looper's clock by 5 s runs the work the countdown posted, which
        // unlocks the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(confirm.isClickable());
        // The guide's text quotes the confirm button's label between “ and ” marks.
        assertTrue(Ui.texts(guide.getWindow().getDecorView()).toString().contains("“" + confirm.getText() + "”"));
        Ui.shot(guide, "privacy-guide");
        confirm.performClick();
        assertFalse(guide.isShowing());

        // The app asks for both key permissions; the user denies them for good: the settings prompt opens, no init.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(PERMS.length, asked.requestedPermissions.length);
        // The platform's permission state is set to match the result array before the result is
        // delivered, so the app's own permission checks agree with it.
        shadowOf(app).denyPermissions(PERMS);
        // The result is handed straight to the activity, as the framework would deliver it.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(startedClasses().contains("pub.devrel.easypermissions.AppSettingsDialogHolderActivity"));
        // Resolving the class confirms that the manifest declares this activity, so the start seen
        // above would resolve on a device.
        assertNotNull(app.getPackageManager().resolveActivity(new Intent().setClassName(app, "pub.devrel.easypermissions.AppSettingsDialogHolderActivity"), 0));
        // Null here means the download service was never created, so init did not run after the
        // denial.
        assertNull(LocalDownloadManagerService.Instance());
        // The first activity is ended completely, so the next launch is a fresh activity.
        first.pause().stop().destroy();

        // Next launch: no guide again; the permissions are asked again and granted, and the app finishes its init.
        Ui.hostDownloadService();
        ActivityController<MainActivity> second = Ui.open(MainActivity.InstanceForShelf(app));
        MainActivity main2 = second.get();
        // The fresh activity must ask for the permissions again.
        ShadowActivity.PermissionsRequest again = shadowOf(main2).getLastRequestedPermission();
        assertNotNull(again);
        // The permissions are granted before the result is delivered, for the same reason as the
        // denial above.
        shadowOf(app).grantPermissions(PERMS);
        main2.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The method reference is polled until it returns a non-null service instance.
        AppHost.await("download service bound after the grant", LocalDownloadManagerService::Instance);

        // The built-in books of assets/books.dat are on the shelf.
        List<String> names = new ArrayList<>();
        // The asset holds one JSON object whose "mData" array lists the built-in books.
        for (JsonElement b : JsonParser.parseReader(new InputStreamReader(app.getAssets().open("books.dat"), "UTF-8"))
                .getAsJsonObject().getAsJsonArray("mData")) {
            // Names are converted as the app shows them, so they compare with the shelf's visible
            // texts.
            names.add(XMViewUtil.localeString(b.getAsJsonObject().get("bookName").getAsString()));
        }
        // The asset must list three books, so the shelf check below covers all of them.
        assertEquals(3, names.size());
        AppHost.await("built-in books on the shelf", () -> {
            for (androidx.fragment.app.Fragment f : main2.getSupportFragmentManager().getFragments()) {
                // A shelf fragment whose view does not yet exist is skipped until a later poll.
                if (f instanceof com.milevia.store.Tab1ShelfFragment && f.getView() != null
                        && Ui.texts(f.getView().findViewById(R.id.RecyclerView)).containsAll(names)) {
                    return true;
                }
            }
            return false;
        });
        AppHost.screenshot(main2, "shelf-built-in-books");
    }

    /**
     * Collects the class name of each started intent, or the whole intent as text when it has no
     * component, so that implicit starts still appear in the list.
     */
    private static List<String> startedClasses() {
        List<String> out = new ArrayList<>();
        for (Intent i : Ui.started()) {
            out.add(i.getComponent() == null ? i.toString() : i.getComponent().getClassName());
        }
        return out;
    }
}
