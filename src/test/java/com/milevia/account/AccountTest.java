package com.milevia.account;

import static com.milevia.account.Screens.row;
import static com.milevia.account.Screens.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.db.FavBook;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Sign in (new and existing account), cancel, log out and account sync, from the Mine tab. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    private static Activity openSignIn(MainActivity main) throws Exception {
        main.findViewById(R.id.v_login).performClick();
        return AppHost.open(AppHost.nextStarted("AuthUiActivity"));
    }

    @Test
    public void signInRegistersMovesShelfLogsOutAndSyncsAnExistingAccount() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.mineTab(main);
        String deviceUser = AccountSyncService.getCurrentUserID();
        List<String> deviceShelf = new ArrayList<>();
        for (FavBook b : com.app.base.content.ShelfDataHelper.getAllShelfBooks(deviceUser)) {
            deviceShelf.add(b.getDbId());
        }
        assertFalse(deviceShelf.isEmpty());
        // the device user's backend row: 300 diamonds and a VIP that ended three days ago
        AppHost.await("device user's row", () -> row("userdata", "userID", deviceUser));
        com.aws.ddb.DDBUtil.saveOrUpdateDDB(com.aws.dao.UserCoreData.defaultDeviceUserCoreData(deviceUser)
                .setDiamonds(300).setVip(true).setVipExpired(System.currentTimeMillis() - 3 * 86400000L));

        // backing out of the sign-in screen leaves the visitor signed out
        Activity auth = openSignIn(main);
        Intent kickoff = Screens.signInStarted(auth).intent;
        shadowOf(auth).receiveResult(kickoff, Activity.RESULT_CANCELED, null);
        AppHost.await("sign-in screen closed", auth::isFinishing);
        assertTrue(AccountSyncService.isVisitor());

        // a new local account registers: appuser row, then the device shelf goes to the cloud shelf
        Activity register = openSignIn(main);
        Screens.answerSignIn(register);
        Dialog sync = AppHost.await("shelf sync dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.txt_ok) != null ? d : null;
        });
        Screens.screenshot(sync, "account-1-register-sync");
        String uid = "3_1_" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("1", val(row("appuser", "userID", uid), "loginMode"));
        sync.findViewById(R.id.txt_ok).performClick();
        AppHost.await("register finished", register::isFinishing);
        for (String dbId : deviceShelf) {
            AppHost.await("cloud shelf row " + dbId, () -> row("xappshelf", "userId", uid, "dbId", dbId) != null);
        }
        assertEquals(uid, AccountSyncService.getCurrentUserID());

        AppHost.await("mine shows the new user", () -> main.findViewById(R.id.rl_logout).getVisibility() == View.VISIBLE);
        // its sync saves its core data to a row of its own; the device user's row keeps its diamonds and VIP
        org.robolectric.shadows.ShadowToast.reset();
        Screens.pullToRefresh(main, R.id.smartRefreshLayout);
        AppHost.await("new user's sync", () -> Screens.shown("同步成功").equals(Screens.lastToast()));
        assertNotNull(row("userdata", "userID", uid));
        assertEquals("300", val(row("userdata", "userID", deviceUser), "diamonds"));
        assertEquals("1", val(row("userdata", "userID", deviceUser), "vip"));

        // log out from the Mine tab
        main.findViewById(R.id.rl_logout).performClick();
        AppHost.await("mine shows the visitor", () -> main.findViewById(R.id.v_login).getVisibility() == View.VISIBLE);
        assertTrue(AccountSyncService.isVisitor());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // the visitor's sync (pull to refresh) against the device row whose VIP ended: no VIP
        org.robolectric.shadows.ShadowToast.reset();
        Screens.pullToRefresh(main, R.id.smartRefreshLayout);
        AppHost.await("visitor sync", () -> Screens.shown("同步成功").equals(Screens.lastToast()));
        assertEquals(300, AccountSyncService.getCurrentUser().getUserDiamonds());
        assertFalse(AccountSyncService.isVIP());

        // an existing account signs in: its name and diamonds from the backend, its cloud shelf in the local shelf
        Screens.useLocalAccount("gDemoReader01");
        Activity login = openSignIn(main);
        Screens.answerSignIn(login);
        AppHost.await("login finished", login::isFinishing);
        assertEquals(Screens.shown("登录成功"), Screens.lastToast());
        AppHost.await("mine shows the user", () -> "500".equals(Screens.text(main, R.id.tv_book_coin_count)));
        assertEquals(Screens.shown("读书人小周"), Screens.text(main, R.id.tv_user_name));
        List<String> shelf = new ArrayList<>();
        for (FavBook b : com.app.base.content.ShelfDataHelper.getAllShelfBooks("3_1_gDemoReader01")) {
            shelf.add(b.getBookName());
        }
        assertTrue(shelf.toString(), shelf.contains("青云剑歌"));
        AppHost.screenshot(main, "account-2-mine-signed-in");

        // account sync (pull to refresh) takes the backend's current diamonds
        com.aws.dao.UserCoreData changed = com.aws.ddb.DDBUtil.loadUserCoreData("3_1_gDemoReader01");
        changed.setDiamonds(120);
        com.aws.ddb.DDBUtil.saveOrUpdateDDB(changed);
        Screens.pullToRefresh(main, R.id.smartRefreshLayout);
        AppHost.await("sync answer", () -> Screens.lastToast().startsWith(Screens.shown("同步")));
        assertEquals(Screens.shown("同步成功"), Screens.lastToast());
        assertEquals("120", Screens.text(main, R.id.tv_book_coin_count));
        assertNotNull(row("userdata", "userID", "3_1_gDemoReader01"));
    }
}
