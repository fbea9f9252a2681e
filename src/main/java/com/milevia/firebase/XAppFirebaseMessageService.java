/*
 * Receives Firebase Cloud Messaging callbacks for the app. It posts each incoming message on the
 * default EventBus as an android.os.Message, so subscribers handle pushes without FCM types. A
 * missing notification block selects the data path, which fills a PushData from the msg_type and
 * push_data entries. Otherwise title, body and image URL are copied into a PushNoti along with the
 * push_data and okTitle entries. A new registration token is handed to the application object; the
 * send and deleted callbacks only call the base class.
 */
package com.milevia.firebase;

import android.net.Uri;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.milevia.ui.XApp;

import org.greenrobot.eventbus.EventBus;

/**
 * Forwards incoming FCM messages over EventBus: data-only messages as {@link PushData}
 * (what 2305), notification messages as {@link PushNoti} (what 2306).
 */
public class XAppFirebaseMessageService extends FirebaseMessagingService {

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        RemoteMessage.Notification notify = remoteMessage.getNotification();
        if (notify == null) {
            try {
                // A missing or non-numeric msg_type throws here. The catch below only prints it,
                // so that message is dropped and nothing is posted.
                int msg_type = Integer.valueOf(remoteMessage.getData().get("msg_type"));
                String data = remoteMessage.getData().get("push_data");
                PushData push = new PushData();
                push.data = data;
                push.msg_type = msg_type;
                Message m = Message.obtain();
                m.what = 2305;
                m.obj = push;
                EventBus.getDefault().post(m);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        String title = notify.getTitle();
        String body = notify.getBody();
        Uri uri = notify.getImageUrl();
        PushNoti pushNoti = new PushNoti();
        pushNoti.body = body;
        // A missing image gives an empty string rather than null, while absent data entries leave
        // uriData or okTitle null.
        pushNoti.cover = uri == null ? "" : uri.toString();
        pushNoti.title = title;
        pushNoti.uriData = remoteMessage.getData().get("push_data");
        pushNoti.okTitle = remoteMessage.getData().get("okTitle");
        Message m = Message.obtain();
        m.what = 2306;
        m.obj = pushNoti;
        EventBus.getDefault().post(m);
    }

    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Each refreshed token goes to the application object, after the base class handles it.
        XApp.getInstance().notifyFCMTokenChanged(token);
    }

    @Override
    public void onSendError(@NonNull String s, @NonNull Exception e) {
        super.onSendError(s, e);
    }
}
