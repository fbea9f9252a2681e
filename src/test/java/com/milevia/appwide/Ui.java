package com.milevia.appwide;

import android.app.Dialog;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milevia.AppHost;
import com.milevia.MainActivity;
import com.download.ContentDownloadManager;
import com.milevia.ui.SplashActivity;
import com.milevia.ui.XApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Small test helpers: the start as the launcher does it, the texts a view shows, dialog screenshots. */
final class Ui {
    private Ui() {
    }

    /** Launches SplashActivity as the launcher does and builds, shows and resumes the MainActivity it starts. */
    static ActivityController<MainActivity> launch() {
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent next = AppHost.nextStarted("SplashActivity to open MainActivity");
        return open(next);
    }

    static ActivityController<MainActivity> open(Intent mainIntent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        AppHost.await("main looper idle", () -> true);
        return c;
    }

    /** The activities started since the last call, in the order they were started. */
    static List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.add(0, i);
        }
        return out;
    }

    /** Stands in for the system's part of binding the download service (Robolectric binds no services by itself). */
    static void hostDownloadService() {
        Intent bind = new Intent("com.download.ContentDownloadManager").setPackage(XApp.getInstance().getAppPackName());
        ContentDownloadManager service = Robolectric.buildService(ContentDownloadManager.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), ContentDownloadManager.class), service.onBind(bind));
    }

    /** Every text shown (visible) in the view tree. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Saves what the dialog's window shows as target/screens/NAME.png. */
    static void shot(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
