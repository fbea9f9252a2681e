/*
 * Fans a RecyclerView's scroll callbacks out to any number of registered listeners, so one
 * OnScrollListener attached in the constructor serves them all. Each state change and scroll delta
 * is forwarded to every registered listener in the order they were registered.
 */
package braletro.evt;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// 对于RecyclerView的回调需要消耗 这里收拢起来
public class SampleScrollSupport {

    private RecyclerView recyclerView;
    public SampleScrollSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Each instance adds just this one listener to the RecyclerView; further listeners go
        // through register instead.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (IScrollListener scrollListener : scrollListeners) {
                    scrollListener.onScrollStateChanged(recyclerView,newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for (IScrollListener scrollListener : scrollListeners) {
                    scrollListener.onScrolled(recyclerView,dx,dy);
                }
            }
        });
    }

    /**
     * Java runs this initializer before the constructor body, even though it is declared below it,
     * so the forwarding loops never see a null list.
     */
    private List<IScrollListener> scrollListeners = new ArrayList<>();

    public void register(IScrollListener scrollListener) {
        // The contains check makes a repeated register a no-op, so a listener is never called
        // twice per event.
        if (!scrollListeners.contains(scrollListener)) {
            scrollListeners.add(scrollListener);
        }
    }

    public interface IScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) ;

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) ;
    }
}
