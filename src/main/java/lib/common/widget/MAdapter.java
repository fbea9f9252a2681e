/*
 * Base RecyclerView adapter that keeps items in an in-memory list and binds each one to a
 * subclass-created MViewHolder, whose updateUI receives the item. Subclasses supply
 * onCreateViewHolder. Every position shares view type 0, so any holder may be bound to any
 * position.
 */
package lib.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView的数据适配器
 *
 * @param <T> Item数据对象的类型
 */
public abstract class MAdapter<T> extends RecyclerView.Adapter<MAdapter.MViewHolder<T>> {

    /**
     * ViewHolder基类
     *
     * @param <T> Item数据对象的类型
     */
    public static abstract class MViewHolder<T> extends RecyclerView.ViewHolder {
        T data;

        public MViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Private, yet reachable from onBindViewHolder because the adapter encloses this class. It
         * stores the item before updateUI runs.
         */
        private void setData(T data) {
            this.data = data;
            updateUI(this.data);
        }

        /**
         * 更新UI数据
         *
         * @param data
         */
        public abstract void updateUI(T data);
    }

    List<T> items = new ArrayList<>();

    protected LayoutInflater inflater;

    public MAdapter(@NonNull Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify RecyclerView; the caller must call notifyDataSetChanged or follow with
     * addAll.
     */
    public void clear() {
        synchronized (items) {
            items.clear();
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void addAll(List<T> datas) {
        synchronized (items) {
            items.addAll(datas);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Out-of-range positions, including negative ones, return null instead of throwing.
     */
    public T getItem(int position) {
        synchronized (items) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

    }

    /**
     * Returns the backing list itself, so edits made through it bypass both the locking and the
     * change notification.
     */
    public List<T> getAllData() {
        return items;
    }

    public void remove(T data) {
        items.remove(data);
        this.notifyDataSetChanged();
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * A failed lookup or a null item skips binding, which leaves the holder showing whatever it
     * last displayed.
     */
    @Override
    public void onBindViewHolder(MViewHolder<T> holder, int position) {
        T t = null;
        try {
            t = items.get(position);
        } catch (Exception e) {

        }
        if (null != t && holder instanceof MViewHolder) {
            holder.setData(t);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public abstract MViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType);
}
