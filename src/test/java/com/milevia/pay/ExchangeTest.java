/*
 * Drives the Mine tab's diamond-to-VIP exchange through the screen and checks both the screen and
 * the backend userdata row after each step. First, a signed-in account with 500 diamonds exchanges
 * once for 70. Next, the backend row is lowered behind the app's back, so the backend refuses.
 * Last, a pull-to-refresh sync brings the lower count into the app, which then refuses on its own
 * without a dialog. The three steps share one MainActivity and depend on this order.
 */
package com.milevia.pay;

import static com.milevia.account.Screens.row;
import static com.milevia.account.Screens.text;
import static com.milevia.account.Screens.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.aws.dao.UserCoreData;
import com.aws.ddb.DDBUtil;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.account.Screens;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Diamonds to VIP from the Mine tab's diamond count, through the Lambda function payExchange. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeTest {
    /**
     * Backend userID of the account signed in as gDemoReader01, used to read its userdata row
     * directly.
     */
    private static final String UID = "3_1_gDemoReader01";

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    /**
     * Taps the diamond count and returns the newest dialog only if it is showing and holds the
     * confirm view txt_vip; otherwise it returns null.
     */
    private static Dialog exchangeDialog(MainActivity main) {
        main.findViewById(R.id.rl_book_coin).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.txt_vip) != null ? d : null;
    }

    @Test
    public void enoughDiamondsBuyVipTooFewAreRefused() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.mineTab(main);
        Screens.signIn(main, "gDemoReader01");
        AppHost.await("signed in with 500 diamonds", () -> "500".equals(text(main, R.id.tv_book_coin_count)));
        // The price named in the confirm text comes from the SKU config, so the config must be
        // loaded before the dialog opens.
        AppHost.await("SKU config", () -> XApp.getInstance().getSkuConfig() != null);
        assertFalse(AccountSyncService.isVIP());

        // 500 diamonds, the default diamond SKU (7 days) costs 70: VIP on, 70 spent, here and in the backend
        Dialog confirm = exchangeDialog(main);
        assertEquals("您当前有 500 钻石，兑换会员需要 70 钻石，确定兑换吗？",
                ((android.widget.TextView) confirm.findViewById(R.id.txt_tip)).getText().toString());
        Screens.screenshot(confirm, "exchange-1-confirm");
        confirm.findViewById(R.id.txt_vip).performClick();
        AppHost.await("exchanged", () -> "兑换成功，已扣除 70 钻石".equals(Screens.lastToast()));
        assertTrue(AccountSyncService.isVIP());
        // 500 - 70 = 430 in the backend row, not just on screen.
        assertEquals("430", val(row("userdata", "userID", UID), "diamonds"));
        assertTrue(Long.parseLong(val(row("userdata", "userID", UID), "vipExpired")) > System.currentTimeMillis());
        AppHost.await("mine shows 430", () -> "430".equals(text(main, R.id.tv_book_coin_count)));
        AppHost.screenshot(main, "exchange-2-vip");

        // the diamonds were spent elsewhere: the app still shows 430, the backend refuses and spends nothing
        UserCoreData elsewhere = DDBUtil.loadUserCoreData(UID);
        // Written straight to the backend, so the app's own count stays 430 and it still opens the
        // confirm dialog; only the backend can refuse here.
        elsewhere.setDiamonds(50);
        DDBUtil.saveOrUpdateDDB(elsewhere);
        exchangeDialog(main).findViewById(R.id.txt_vip).performClick();
        AppHost.await("refused by the backend", () -> Screens.shown("钻石数量不足！").equals(Screens.lastToast()));
        assertEquals("50", val(row("userdata", "userID", UID), "diamonds"));

        // after an account sync the app knows it has 50: refused at once, no confirmation
        Screens.pullToRefresh(main, R.id.smartRefreshLayout);
        AppHost.await("sync answer", () -> Screens.lastToast().startsWith(Screens.shown("同步")));
        assertEquals("50", text(main, R.id.tv_book_coin_count));
        // Kept so the check below can prove that the app's own refusal opens no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.rl_book_coin).performClick();
        AppHost.await("refused", () -> "钻石不足，兑换需要 70 钻石".equals(Screens.lastToast()));
        assertSame(before, ShadowDialog.getLatestDialog());
        // The local refusal never reaches the backend, so the row keeps its 50.
        assertEquals("50", val(row("userdata", "userID", UID), "diamonds"));
    }
}
