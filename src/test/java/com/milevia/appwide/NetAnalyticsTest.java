/*
 * Checks the codes MainActivity posts on the app's EventBus when the network changes, and that
 * after the activity is destroyed a change posts nothing more. Each network call rewrites the
 * shadow ConnectivityManager and then broadcasts the change, and a registered Codes subscriber
 * records the resulting codes. The second half routes two URIs through UriHelper and reads the
 * matching Facebook SDK lines from ShadowLog, so the SDK's debug logging must be switched on
 * before the calls.
 */
package com.milevia.appwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.app.base.js.UriHelper;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.xw.ui.NetStateBroadcastReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Network-state broadcasts while MainActivity runs; analytics events through the served SDKs. */
@RunWith(HostRunner.class)
public class NetAnalyticsTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    /** Listens on the app's EventBus like a subscriber of the network codes would. */
    public static class Codes {
        final List<Integer> seen = new ArrayList<>();

        @Subscribe
        public void on(Message m) {
            if (m.what >= 513 && m.what <= 515) {
                seen.add(m.what);
            }
        }
    }

    /**
     * Marks both wifi and mobile DISCONNECTED first, so that only the requested type looks
     * connected; a negative type, as in network(app, -1, 0, null), leaves both disconnected. It
     * then broadcasts the change and idles the looper, so the receiver has run before the call
     * returns.
     */
    private static void network(Application app, int type, int subtype, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        if (type >= 0) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, state));
        }
        app.sendBroadcast(new Intent(NetStateBroadcastReceiver.NET_CHANGE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangesArePostedWhileMainRunsAndEventsAreLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Codes codes = new Codes();
        // The subscriber is registered before launch so that it sees every code from the first
        // broadcast on.
        EventBus.getDefault().register(codes);
        ActivityController<MainActivity> main = Ui.launch();

        network(app, ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED);
        network(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.CONNECTED);
        network(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, NetworkInfo.State.CONNECTED);
        network(app, -1, 0, null);
        // Traced by broadcast: wifi gives 513, LTE mobile 513, UMTS mobile 514 and no network 515.
        assertEquals(List.of(513, 513, 514, 515), codes.seen);

        // Once MainActivity is gone the receiver is unregistered.
        main.pause().stop().destroy();
        // With the activity destroyed, this wifi broadcast must add nothing, so the list still
        // holds 4 codes.
        network(app, ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED);
        assertEquals(4, codes.seen.size());

        // Router events go to Firebase Analytics and are mirrored to the Facebook SDK's logger.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        ShadowLog.clear();
        UriHelper.openUri(app, "novelapp://app/nowhere", "test");
        UriHelper.openUri(app, "novelapp://app/rank", "test");
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Strips the FacebookSDK. prefix from the tag and joins the message, giving entries
            // such as evt_uri_ok followed by the event's text.
            if (item.tag.startsWith("FacebookSDK.evt_uri")) {
                events.add(item.tag.substring("FacebookSDK.".length()) + " " + item.msg);
            }
        }
        // Exactly two events in call order: the unknown route fails with uri=/nowhere and the rank
        // route succeeds with uri=/rank.
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("evt_uri_failed") && events.get(0).contains("uri=/nowhere"));
        assertTrue(events.get(1), events.get(1).startsWith("evt_uri_ok") && events.get(1).contains("uri=/rank"));
    }
}
