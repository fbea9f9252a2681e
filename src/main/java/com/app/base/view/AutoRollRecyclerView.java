/*
 * Shows recommended nodes as cards in a RecyclerView that snaps one item at a time and advances by
 * itself. bind copies the list, stops any pending advance and restarts the timer. A main-thread
 * Handler scrolls to the item after the last fully visible one and then queues the next advance.
 * The scroll listener pauses the timer while the list moves, including during its own automatic
 * scrolls, and restarts it when the list goes idle. With more than one item the adapter reports
 * Integer.MAX_VALUE positions and maps each one back with modulo, so scrolling continues past the
 * last item.
 */
package com.app.base.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.app.base.api.XDataNode;
import com.app.base.api.XNodeData;
import com.app.base.image.GlideUtil;
import com.library.radiusview.RadiusImageView;
import com.milevia.reader.R;

import java.util.ArrayList;
import java.util.List;

public class AutoRollRecyclerView extends FrameLayout {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SelfAdapter adapter;
    private boolean isRolling;
    private List<XDataNode> recommends = new ArrayList<>();
    /**
     * Each message scrolls one item forward and queues the next message 3 seconds later. This
     * repeats only while handler is non-null.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (recyclerView != null) {
                // If no item is fully visible this returns -1, so the scroll targets position 0.
                int pos = layoutManager.findLastCompletelyVisibleItemPosition();
                recyclerView.smoothScrollToPosition(pos + 1);

                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 3000);
                }
            }
        }
    };

    public AutoRollRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * A null or empty list is ignored and the current items stay. stop cancels any queued advance
     * before the data is replaced. start then re-arms the timer only if there are at least two
     * items.
     */
    public void bind(List<XDataNode> recommends) {
        if (recommends != null && !recommends.isEmpty()) {
            stop();
            this.recommends.clear();
            this.recommends.addAll(recommends);
            adapter.notifyDataSetChanged();

            start();
        }
    }

    /**
     * Once handler is null, start and stop still flip isRolling, but no advance is ever queued
     * again. This view cannot resume rolling after clear.
     */
    public void clear() {
        stop();

        handler = null;
    }

    /**
     * The isRolling guard stops repeated start calls, such as one on every idle scroll state, from
     * queuing more than one pending advance.
     */
    public void start() {
        if (this.recommends.size() > 1) {
            if (!isRolling) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 5000);
                }

                isRolling = true;
            }
        }

    }

    /**
     * Pending messages are removed only while isRolling is true, so the flag must stay in step
     * with the queue.
     */
    public void stop() {
        if (isRolling) {

            if (handler != null) {
                handler.removeMessages(0);
            }

            isRolling = false;
        }
    }

    public AutoRollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        recyclerView = new RecyclerView(context);

        layoutManager = new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // Speed is 300 / densityDpi milliseconds per pixel. Example: a 1000 px move at 420
                // dpi takes about 714 ms, far slower than the scroller's default speed.
                LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT ? (300f / displayMetrics.densityDpi) : 300f;
                    }
                };
                scroller.setTargetPosition(position);

                startSmoothScroll(scroller);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        }

        // Both touch drags and automatic smooth scrolls pass through here. Any movement cancels
        // the pending advance, and going idle queues a fresh one.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    start();
                } else {
                    stop();
                }
            }
        });

        // PagerSnapHelper settles each scroll on a single item, so each advance moves exactly one
        // card.
        PagerSnapHelper snappy = new PagerSnapHelper();
        snappy.attachToRecyclerView(recyclerView);

        addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        adapter = new SelfAdapter();
        recyclerView.setAdapter(adapter);
    }

    private class SelfViewHolder extends RecyclerView.ViewHolder {
        RadiusImageView cover;
        TextView title;
        TextView desc;

        SelfViewHolder(@NonNull View itemView) {
            super(itemView);
            this.cover = itemView.findViewById(R.id.cover);
            this.title = itemView.findViewById(butterknife.R.id.title);
            this.desc = itemView.findViewById(R.id.desc);
        }
    }

    private class SelfAdapter extends RecyclerView.Adapter<SelfViewHolder> {
        private XNodeData.BaseNodeData data;

        @Override
        public int getItemCount() {
            // Zero or one item reports the real count, which is the same threshold start uses to
            // decide whether to roll.
            return recommends.size() > 1 ? Integer.MAX_VALUE : recommends.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SelfViewHolder holder, int position) {
            // Maps the virtual position onto the real list. Example: with 3 items, position 7
            // binds item 7 % 3 = 1.
            position = position % recommends.size();

            data = recommends.get(position).getNodeData();
            if (data != null) {
                GlideUtil.load(getContext(), data.getCover(),R.drawable.ic_default_cover, holder.cover);
                holder.title.setText(data.getTitle());
                holder.desc.setText(data.getBrief());

                // The lambda would read the field data when clicked, after later binds have
                // replaced it. Copying it to a final local keeps this card's own item.
                final XNodeData.BaseNodeData itemData = data;
                holder.itemView.setOnClickListener(v -> XDataNode.onClick(getContext(), itemData));
            }
        }

        @NonNull
        @Override
        public SelfViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_auto_roll_recyclerview, parent, false);
            return new SelfViewHolder(view);
        }
    }
}
