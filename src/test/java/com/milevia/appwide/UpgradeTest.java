/*
 * Launches MainActivity, confirms the guide, and checks that the backend's app info, with version
 * code 18, brings up no prompt. It then writes a newer record to the backend through DDBUtil, has
 * XApp refresh its app info, and waits for a dialog other than the guide. The prompt must show the
 * release note, hide its cancel button, stay open after a back press and after its OK button, and
 * start a view intent for the record's web URL.
 */
package com.milevia.appwide;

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

import com.aws.dao.xdata.AppInfoDao;
import com.aws.ddb.DDBUtil;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** No prompt for the current version code; a forced prompt once the backend's app info has a newer one. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void newerVersionCodeGivesAForcedUpgradePrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Ui.hostDownloadService();
        MainActivity main = Ui.launch().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        guide.findViewById(R.id.btn_confirm).performClick();

        // The backend's app info has the app's own version code 18: no prompt.
        AppInfoDao info = AppHost.await("app info", () -> XApp.getInstance().getAppServerInfo());
        // Version 18 is the value the test expects in the backend's record, and with it main must
        // show no dialog.
        assertEquals(18, info.getVerCode());
        assertFalse(main.isShowingDialog());

        // A forced 19 with a web download is published; the app's refresh of the app info picks it up.
        info.setVerCode(19);
        // With these mode and upflag values the test expects the prompt without a cancel button.
        info.setMode(1);
        info.setUpflag(1);
        info.setHtmlLog("<p>1.2.4: 新版本</p>");
        DDBUtil.saveOrUpdateDDB(info);
        XApp.getInstance().updateAppInfoConfig();
        // The guide is excluded because it is still the latest dialog until the prompt appears.
        Dialog prompt = AppHost.await("upgrade prompt", () -> ShadowDialog.getLatestDialog() != guide && main.isShowingDialog()
                ? ShadowDialog.getLatestDialog() : null);
        assertTrue(Ui.texts(prompt.getWindow().getDecorView()).toString().contains("1.2.4: 新版本"));
        assertEquals(View.GONE, prompt.findViewById(R.id.txt_cancel).getVisibility());
        Ui.shot(prompt, "forced-upgrade");
        // A back press must leave the prompt showing.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.txt_ok).performClick();
        Intent web = AppHost.nextStarted("download page");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // OK must open the record's own web URL and keep the prompt on screen.
        assertEquals(info.getWebUrl(), web.getDataString());
        assertTrue(prompt.isShowing());
    }
}
