/*
 * Base RecyclerView adapter that holds a List and an optional RecyclerClickHelper. Subclasses
 * supply holder creation, binding and a per-position key, and this class maps getItemCount,
 * getItemId and getItemViewType onto them. Click and long-click listeners are attached only when a
 * holder is created, so setClickListener must be called before holders exist for clicks to reach
 * those items.
 */
package com.syneno.ui.adapter;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syneno.ui.RecyclerClickHelper;

import java.util.Collections;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> data;
    protected RecyclerClickHelper clickListener;
    /**
     * One instance is shared by every item view, and it checks clickListener at click time, so
     * clearing the helper later stops delivery.
     */
    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v);
            }
        }
    };
    private View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns false when no helper is set, so the long press is left unconsumed.
            return clickListener != null && clickListener.onItemLongClick(v);
        }
    };

    public int count() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        return data != null ? data.size() : 0;
    }

    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return getItemKey(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getItemCount() {
        return count();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = createHolder(parent, viewType);
        if (clickListener != null) {
            holder.itemView.setOnClickListener(clickHandler);
            holder.itemView.setOnLongClickListener(longClickHandler);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A NameNotFoundException from bindHolder is only printed, and the holder keeps whatever
        // it showed before.
        try {
            bindHolder(holder, position);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show only after another
     * notify.
     */
    public void setData2(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        // Never returns null, which lets subclasses call get and size without a null check.
        return data == null ? Collections.<T>emptyList() : data;
    }

    public void setClickListener(RecyclerClickHelper clickListener) {
        this.clickListener = clickListener;
    }

    protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int type);

    protected abstract void bindHolder(RecyclerView.ViewHolder holder, int position)  throws
           PackageManager.NameNotFoundException;

    public abstract long getItemKey(int position);
}
