// Stand-in for vlayout's DelegateAdapter (com.alibaba.android:vlayout is served only on
// android.support; the main program needs an androidx RecyclerView.Adapter). It concatenates
// sub-adapters: item counts add up, positions are shifted by the rows of the sections before, view
// types are made unique per section, and changes a sub-adapter announces are passed on with the
// section's offset.
package com.alibaba.android.vlayout;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A section of a DelegateAdapter; it names the helper that lays out its rows. */
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract LayoutHelper onCreateLayoutHelper();
    }

    private final class Section extends RecyclerView.AdapterDataObserver {
        final Adapter adapter;
        final LayoutHelper helper;

        Section(Adapter adapter) {
            this.adapter = adapter;
            this.helper = adapter.onCreateLayoutHelper();
        }

        int offset() {
            int offset = 0;
            for (Section s : sections) {
                if (s == this) {
                    break;
                }
                offset += s.adapter.getItemCount();
            }
            return offset;
        }

        @Override
        public void onChanged() {
            updateRanges();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(offset() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            notifyItemRangeChanged(offset() + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateRanges();
            notifyItemRangeInserted(offset() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateRanges();
            notifyItemRangeRemoved(offset() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (itemCount == 1) {
                int offset = offset();
                notifyItemMoved(offset + fromPosition, offset + toPosition);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    private static final class TypeEntry {
        final Section section;
        final int localType;

        TypeEntry(Section section, int localType) {
            this.section = section;
            this.localType = localType;
        }
    }

    private final List<Section> sections = new ArrayList<>();
    private final SparseArray<TypeEntry> types = new SparseArray<>();
    private final Map<Section, SparseArray<Integer>> typeIds = new HashMap<>();
    // global view types are never handed out twice, so a holder left from a cleared section is
    // never given to another one
    private int nextType = 0;

    /** The RecyclerView shows this adapter through the given layout manager, which lays out all sections. */
    public DelegateAdapter(VirtualLayoutManager layoutManager) {
        // The layout manager argument is ignored in this stub, unlike vlayout, whose
        // DelegateAdapter passes each section's LayoutHelper to its VirtualLayoutManager so that
        // the helper lays out that section's rows; here the helpers only record their ranges, and
        // every row is an item of one plain vertical list.
        super();
    }

    /** Appends a section after the current ones. */
    public void addAdapter(Adapter adapter) {
        Section section = new Section(adapter);
        sections.add(section);
        adapter.registerAdapterDataObserver(section);
        updateRanges();
        notifyDataSetChanged();
    }

    /** Removes every section. */
    public void clear() {
        for (Section s : sections) {
            s.adapter.unregisterAdapterDataObserver(s);
        }
        sections.clear();
        types.clear();
        typeIds.clear();
        notifyDataSetChanged();
    }

    private void updateRanges() {
        int start = 0;
        for (Section s : sections) {
            int count = s.adapter.getItemCount();
            if (s.helper != null) {
                s.helper.setRange(count > 0 ? start : -1, count > 0 ? start + count - 1 : -1);
            }
            start += count;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section s : sections) {
            count += s.adapter.getItemCount();
        }
        return count;
    }

    /** The section holding the global position, with position[0] turned into the local position. */
    private Section find(int[] position) {
        int p = position[0];
        for (Section s : sections) {
            int count = s.adapter.getItemCount();
            if (p < count) {
                position[0] = p;
                return s;
            }
            p -= count;
        }
        throw new IndexOutOfBoundsException("position " + position[0] + " >= " + getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        int[] local = {position};
        Section section = find(local);
        int localType = section.adapter.getItemViewType(local[0]);
        SparseArray<Integer> ids = typeIds.get(section);
        if (ids == null) {
            ids = new SparseArray<>();
            typeIds.put(section, ids);
        }
        Integer type = ids.get(localType);
        if (type == null) {
            type = nextType++;
            ids.put(localType, type);
            types.put(type, new TypeEntry(section, localType));
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TypeEntry entry = types.get(viewType);
        if (entry == null) {
            throw new IllegalStateException("no section for view type " + viewType);
        }
        return entry.section.adapter.onCreateViewHolder(parent, entry.localType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] local = {position};
        find(local).adapter.onBindViewHolder(holder, local[0]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int[] local = {position};
        find(local).adapter.onBindViewHolder(holder, local[0], payloads);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        TypeEntry entry = types.get(holder.getItemViewType());
        if (entry != null) {
            entry.section.adapter.onViewRecycled(holder);
        }
    }
}
