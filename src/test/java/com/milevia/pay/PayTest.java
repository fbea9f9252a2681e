/*
 * Follows two routes into purchase screens as a visitor. The first is the VIP upgrade offered by
 * the detail page's download button, which starts XPayActivity with three SKUs. The second is a
 * /pay deep link handled by XCBActivity, which starts PayActivity. Each purchase attempt must end
 * with the failure toast and leave VIP off. Purchase starts are checked in the SDK's app-event
 * log, which ShadowLog only receives once debug logging of app events is switched on.
 */
package com.milevia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.base.XCBActivity;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.account.Screens;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.PayActivity;
import com.milevia.ui.XApp;
import com.milevia.ui.XPayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The VIP upgrade leads to XPayActivity (SKUs from skus.conf) and the /pay link to PayActivity; billing answers unpaid. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void skuListFromConfigAndPurchasesStayUnpaid() throws Exception {
        MainActivity main = Screens.startMain();

        // no VIP: the detail page's download offers the upgrade, which opens the SKU list
        NovelDetailActivity detail = AppHost.open(NovelDetailActivity.Instance(XApp.getInstance(), "257__xd1001", null));
        // The download button gets its text once the book has loaded, and only then does a tap
        // lead anywhere.
        AppHost.await("book loaded", () -> Screens.text(detail, R.id.btn_download).length() > 0);
        // The tap is repeated on each poll until a showing dialog holding txt_tip appears.
        Dialog upgrade = AppHost.await("VIP upgrade offer", () -> {
            detail.findViewById(R.id.btn_download).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.txt_tip) != null ? d : null;
        });
        upgrade.findViewById(R.id.txt_ok).performClick();
        // The offer's OK starts XPayActivity; the started intent is taken and opened by hand.
        Intent payIntent = AppHost.nextStarted("XPayActivity");
        assertEquals(XPayActivity.class.getName(), payIntent.getComponent().getClassName());
        XPayActivity pay = AppHost.open(payIntent);
        RecyclerView list = pay.findViewById(R.id.recyclerView);
        AppHost.await("SKUs listed", () -> list.getChildCount() == 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
        }
        assertEquals(Screens.shown("[去除广告, 永久VIP, VIP月卡]"), titles.toString());
        // Row 1 is the permanent VIP, whose price is shown with two decimals.
        assertEquals("68.00", ((TextView) list.getChildAt(1).findViewById(R.id.txt_price)).getText().toString());
        AppHost.screenshot(pay, "pay-1-skus");

        // buying the permanent VIP (in-app) and the monthly card (subscription): billing refuses, VIP stays off
        com.facebook.FacebookSdk.setIsDebugEnabled(true);
        com.facebook.FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.APP_EVENTS);
        org.robolectric.shadows.ShadowLog.clear();
        // Rows 1 and 2 are the permanent VIP (in-app) and the monthly card (subscription).
        for (int i : new int[]{1, 2}) {
            // The row is tapped on every poll until billing answers with the failure toast. The
            // toast is reset after each row, so the second wait cannot pass on the first row's
            // toast.
            AppHost.await("billing ready", () -> {
                list.getChildAt(i).performClick();
                return Screens.shown("支付失败").equals(Screens.lastToast());
            });
            org.robolectric.shadows.ShadowToast.reset();
        }
        assertFalse(AccountSyncService.isVIP());
        // the monthly card goes to billing as a subscription
        List<String> bought = new ArrayList<>();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            // Only purchase-start events for vip_sub_month are kept; each one must carry
            // sku_type=subs.
            if (item.tag.equals("FacebookSDK.evt_user_buy_sku_start") && item.msg.contains("sku=vip_sub_month")) {
                bought.add(item.msg);
            }
        }
        assertFalse(bought.isEmpty());
        for (String m : bought) {
            assertTrue(m, m.contains("sku_type=subs"));
        }

        // the /pay deep link opens PayActivity, whose purchase fails the same way and closes it
        String sku = Uri.encode("{\"sku\":\"item_vip_super\",\"skuType\":\"inapp\",\"price\":6800}");
        Uri link = Uri.parse(XApp.getInstance().getString(R.string.app_scheme) + "://app/pay?sku=" + sku);
        // setClass sends the view intent straight to XCBActivity rather than resolving the link.
        AppHost.open(new Intent(Intent.ACTION_VIEW, link).setClass(XApp.getInstance(), XCBActivity.class));
        // Each poll takes the next started intent and keeps it only if it targets PayActivity; any
        // other start is consumed and skipped.
        Intent started = AppHost.await("PayActivity", () -> {
            Intent next = org.robolectric.Shadows.shadowOf(XApp.getInstance()).getNextStartedActivity();
            return next != null && PayActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        PayActivity payOne = AppHost.open(started);
        // A failed purchase finishes PayActivity itself.
        AppHost.await("purchase refused", payOne::isFinishing);
        assertEquals(Screens.shown("支付失败"), Screens.lastToast());
        assertFalse(AccountSyncService.isVIP());
        // No sign-in happened in this test, so the account is still a visitor.
        assertTrue(AccountSyncService.isVisitor());
    }
}
