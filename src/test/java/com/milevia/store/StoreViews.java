package com.milevia.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milevia.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reads what the store screens show, for the tests of this package. */
final class StoreViews {
    private StoreViews() {
    }

    /** The first fragment of the type with a view, searched through the child fragment managers. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (F) f;
            }
            F inner = f.getView() == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The texts of the views with the id in the list's laid-out rows, in order. */
    static List<String> texts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        list.requestLayout();
        return out;
    }

    /** Lays the window out at its own size again (texts() lays lists out tall), then saves the screen. */
    static void shot(Activity activity, String name) throws Exception {
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppHost.screenshot(activity, name);
    }

    /** The user's pull-up on a 1.x refresh layout (the stand-in's 2.x kernel), once it is at rest; false if load-more is off. */
    static boolean pullUp(View refreshLayout) {
        com.scwang.smart.refresh.layout.SmartRefreshLayout kernel =
                (com.scwang.smart.refresh.layout.SmartRefreshLayout) ((android.view.ViewGroup) refreshLayout).getChildAt(0);
        AppHost.await("the list at rest", () -> kernel.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        return kernel.autoLoadMore();
    }

    /** Waits until the list shows the expected number of rows and gives their texts. */
    static List<String> awaitRows(String what, RecyclerView list, int id, int count) {
        List<List<String>> seen = new ArrayList<>();
        try {
            return AppHost.await(what, () -> {
                List<String> rows = list.getAdapter() == null ? null : texts(list, id);
                seen.add(0, rows);
                return rows != null && rows.size() == count ? rows : null;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", rows shown: " + seen.get(0));
        }
    }
}
