package com.syneno.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syneno.ui.adapter.BaseListAdapter;

/**
 * Routes item view clicks from the adapter to listeners as an adapter position plus row id.
 */
public class RecyclerClickHelper {

    private RecyclerView recyclerView;

    private OnItemClickListener clickListener;

    private OnItemLongClickListener longClickListener;

    private BaseListAdapter adapter;

    public RecyclerClickHelper(RecyclerView recyclerView, BaseListAdapter adpater) {
        this.recyclerView = recyclerView;
        this.adapter = adpater;
        // The adapter must be non-null here, or construction throws NullPointerException.
        this.adapter.setClickListener(this);
    }



    public void setClickListener(OnItemClickListener clickListener) {
        // Null is ignored, so this cannot clear an existing listener.
        if (clickListener != null) {
            this.clickListener = clickListener;
        }
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void onItemClick(View v) {
        if (recyclerView != null && adapter != null && clickListener != null) {
            // This is the layout position. It can be RecyclerView.NO_POSITION (-1) for a view that
            // is not laid out.
            int itemId = recyclerView.getChildLayoutPosition(v);
            long itemAdId = adapter.getItemId(itemId);
            clickListener.onItemClick(recyclerView, v, itemId, itemAdId);
        }
    }

    public boolean onItemLongClick(View v) {
        // Returns false without a listener, so the long click is left unconsumed.
        if (recyclerView != null && adapter != null && longClickListener != null) {
            int itemId = recyclerView.getChildLayoutPosition(v);
            long itemAdId = adapter.getItemId(itemId);
            return longClickListener.onItemLongClick(recyclerView, v, itemId, itemAdId);
        }
        return false;
    }



    /**
     * Interface definition for a callback to be invoked when an itemView is clicked.
     */
    public interface OnItemClickListener {
        /**
         * Callback method to be invoked when an itemView in a RecyclerView has been clicked.
         *
         * @param parent the RecyclerView in which the click happened
         * @param view the itemView within the RecyclerView that was clicked
         * @param position the position of the view in the adapter
         * @param id the row id of the itemView that was clicked
         */
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    /**
     * Interface definition for a callback to be invoked when an itemView has been long clicked.
     */
    public interface OnItemLongClickListener {
        /**
         * Callback method to be invoked when an item in a RecyclerView has been long clicked.
         * @param parent the RecyclerView in which the click happened
         * @param view the View of the item in the RecyclerView that was clicked
         * @param position the position of the view in the adapter
         * @param id the row id of the item that was clicked
         * @return true If the listener consumed the long click, false otherwise.
         */
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }
}
