/*
 * Backs a gallery list whose entries are date headers, rows of cells and standalone flow ads. Each
 * header or row is drawn by a reusable GalleryRowItem, and every tap on any row comes back through
 * one shared RowListener. Selection state is kept in two places that must stay in step: the
 * checked flag on each ThumbnailBean and DateGroup, which the rows draw, and checkedThumbnails,
 * which keeps the check order for the host. Every change goes through setChecked, then
 * notifySelection to report the counts, then a redraw of the affected row or of the whole list.
 */
package com.syneno.function.gallery.ui.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.bean.DateGroup;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.ui.GalleryHost;
import com.syneno.function.gallery.ui.GalleryItemClickListener;
import com.syneno.media.MediaChecker;
import com.syneno.ui.flow.feed.FlowItem;
import com.syneno.ui.flow.view.FlowAdView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The date-sectioned grid of a gallery page, after PickListGridAdapter: items holds DateGroup
 * headers and rows (lists of ThumbnailBean and FlowItem cells). A tap picks the thumbnail into the
 * activity's selection strip, or goes to the item click listener when one is set. A long press
 * starts selection mode, where taps check thumbnails and a header's box checks its group; the
 * host hears the mode, the number of checked items and of checked images.
 */
public class ListGridAdapter extends BaseAdapter {

    private final GalleryActivity activity;
    /**
     * Cells per row, handed to each new GalleryRowItem.
     */
    private final int columnCount;
    /**
     * Gap under a row of cells when another row of cells follows it.
     */
    private final int marginPadding;
    /**
     * timeTop and timeBottom are the margins above and below a date header.
     */
    private final int timeTop;
    private final int timeBottom;
    /**
     * Extra bottom padding that only the last list entry gets.
     */
    private final int lastBottomHeight;
    /**
     * A mix of DateGroup headers, ArrayList rows (ThumbnailBean and FlowItem cells) and standalone
     * FlowItem entries. getCount treats null as empty, but getItem does not.
     */
    private ArrayList<Object> items;
    /** The page index the picks come from (handed to GalleryActivity.addSelectedThumbnail). */
    private int gridPosition;
    private GalleryHost selectionListener;
    private GalleryItemClickListener itemClickListener;
    private boolean selectionMode;
    /**
     * Thumbnails in the order they were checked, with no duplicates. setChecked keeps it matching
     * each bean's own flag.
     */
    private final ArrayList<ThumbnailBean> checkedThumbnails = new ArrayList<>();

    public ListGridAdapter(ArrayList<Object> items, LinkedHashMap<String, Integer> sectionCounts, int columns,
                           GalleryActivity activity, long activeDate) {
        this.items = items;
        this.columnCount = columns;
        this.activity = activity;
        Resources r = activity.getResources();
        marginPadding = r.getDimensionPixelSize(R.dimen.album_margin_item_padding);
        timeTop = r.getDimensionPixelSize(R.dimen.album_margin_item_time_top);
        timeBottom = r.getDimensionPixelSize(R.dimen.album_margin_item_time_bottom);
        lastBottomHeight = r.getDimensionPixelSize(R.dimen.gallery_last_bottom_height);
    }

    public void setGridPosition(int position) {
        gridPosition = position;
    }

    public void setSelectionListener(GalleryHost selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setOnItemClickListener(GalleryItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItems(ArrayList<Object> list, LinkedHashMap<String, Integer> sectionCounts, long activeDate) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two types keep recycling apart: type 1 always gets back a FlowAdView and type 0 the
     * LinearLayout wrapper, which is what lets getView cast convertView without checking it.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /** Flow ads stand alone in a row of their own. */
    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof FlowItem ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof FlowItem) {
            FlowAdView adView = convertView != null ? (FlowAdView) convertView : FlowAdView.create(parent);
            adView.bind((FlowItem) getItem(position));
            return adView;
        }
        // A row view is a LinearLayout wrapper around one GalleryRowItem, stored as the wrapper's
        // tag so a recycled view gives the same row back.
        GalleryRowItem rowItem;
        if (convertView == null) {
            LinearLayout wrapper = new LinearLayout(activity);
            rowItem = new GalleryRowItem(activity, columnCount);
            rowItem.setListener(rowListener);
            wrapper.addView(rowItem);
            wrapper.setTag(rowItem);
            convertView = wrapper;
        } else {
            rowItem = (GalleryRowItem) convertView.getTag();
            // A recycled row still holds the cells of whatever it showed before, so they are
            // cleared before the new bind.
            rowItem.removeAllViews();
        }
        // Set on every bind, because a recycled view may have been the last entry and would
        // otherwise keep the extra padding.
        convertView.setPadding(0, 0, 0, position == getCount() - 1 ? lastBottomHeight : 0);
        Object item = getItem(position);
        LinearLayout.LayoutParams params;
        if (item instanceof DateGroup) {
            // The header's box reflects selectionMode. Its list position is passed along so a
            // header click can find the rows below it.
            rowItem.bindSeparator(1, (DateGroup) item, selectionMode, position);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowItem.getItemHeight());
            params.topMargin = timeTop;
            params.bottomMargin = timeBottom;
        } else {
            rowItem.bindCells(2, (ArrayList<Object>) item, selectionMode, position, true);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowItem.getItemHeight());
            // The gap goes only between two rows of cells; headers bring their own margins.
            if (position + 1 < getCount() && getItem(position + 1) instanceof ArrayList) {
                params.bottomMargin = marginPadding;
            }
        }
        rowItem.setLayoutParams(params);
        return convertView;
    }

    /**
     * One listener is shared by every row. line is taken as the list position the row was bound
     * with.
     */
    private final GalleryRowItem.RowListener rowListener = new GalleryRowItem.RowListener() {
        @Override
        public void onSeparatorClick(GalleryRowItem rowItem, DateGroup group, int line) {
            // Outside selection mode a header tap does nothing.
            if (selectionMode) {
                group.setChecked(!group.isChecked());
                // Walks forward from the header to the next DateGroup or the end of the list,
                // skipping standalone ads, and gives every thumbnail in between the header's new
                // state.
                for (int i = line + 1; i < getCount() && !(getItem(i) instanceof DateGroup); i++) {
                    if (!(getItem(i) instanceof ArrayList)) {
                        continue;
                    }
                    for (Object cell : (ArrayList<?>) getItem(i)) {
                        if (cell instanceof ThumbnailBean) {
                            setChecked((ThumbnailBean) cell, group.isChecked());
                        }
                    }
                }
                notifySelection();
                // A whole group may change across many rows, so every row is redrawn, not just
                // one.
                notifyDataSetChanged();
            }
        }

        @Override
        public void onCellClick(GalleryRowItem rowItem, ThumbnailBean item, int line) {
            if (selectionMode) {
                setChecked(item, !item.isChecked());
                // A single check changes only this row, so only it is redrawn.
                rowItem.refresh();
                notifySelection();
            } else if (itemClickListener != null) {
                // When a click listener is set it takes the tap instead of the selection strip.
                itemClickListener.onItemClick(null, item, gridPosition);
            } else {
                activity.addSelectedThumbnail(item, true, gridPosition, rowItem.getThumbnail2(item));
                rowItem.refresh();
            }
        }

        @Override
        public void onCellLongClick(GalleryRowItem rowItem, ThumbnailBean item, int line) {
            // Plain picks (another app's request, one collage image) have no selection mode.
            if (!selectionMode && (!activity.isPickEntrance() || activity.isEntranceMode4())) {
                setSelectionMode(true);
                // The pressed thumbnail becomes the first checked item.
                setChecked(item, true);
                notifySelection();
            }
        }

        @Override
        public void onCellSelected(GalleryCellItem cell, ThumbnailBean item, int line) {
        }

        @Override
        public void onRowTouchDown(GalleryRowItem row) {
        }

        @Override
        public void onRowTouchUp(GalleryRowItem row) {
            activity.setScrollFromRow(row);
        }
    };

    /**
     * Adds only when the item is absent, so checking twice leaves a single entry. Unchecking an
     * item that is not in the list changes only its flag.
     */
    private void setChecked(ThumbnailBean item, boolean checked) {
        item.setChecked(checked);
        if (!checked) {
            checkedThumbnails.remove(item);
        } else if (!checkedThumbnails.contains(item)) {
            checkedThumbnails.add(item);
        }
    }

    /** Tells the host how many items and images are checked, and whether all are. */
    private void notifySelection() {
        if (selectionListener == null) {
            return;
        }
        // images counts only the checked thumbnails, while total counts every thumbnail in the
        // list's rows.
        int images = 0;
        int total = 0;
        for (ThumbnailBean item : checkedThumbnails) {
            if (MediaChecker.isImageType(item.getType())) {
                images++;
            }
        }
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i) instanceof ArrayList) {
                for (Object cell : (ArrayList<?>) getItem(i)) {
                    if (cell instanceof ThumbnailBean) {
                        total++;
                    }
                }
            }
        }
        selectionListener.setCheckedState(selectionMode, images);
        selectionListener.setSelectedState(selectionMode, checkedThumbnails.size());
        // The all-checked flag needs at least one thumbnail. For example, 3 of 3 checked gives
        // true, and a list with no thumbnails gives false.
        selectionListener.setSelectedState(total > 0 && checkedThumbnails.size() == total);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /** Leaving selection mode unchecks everything. */
    public void setSelectionMode(boolean mode) {
        // Setting the current mode again is a no-op and sends no notifications.
        if (mode != selectionMode) {
            selectionMode = mode;
            if (!mode) {
                // clearSelection runs after selectionMode is already false, so the host hears the
                // cleared counts with the mode off.
                clearSelection();
            }
            if (selectionListener != null) {
                selectionListener.setCheckedState(mode);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Headers get the same state as their rows. This method does not enter selection mode by
     * itself.
     */
    public void setAllSelected(boolean selected) {
        for (int i = 0; i < getCount(); i++) {
            Object item = getItem(i);
            if (item instanceof DateGroup) {
                ((DateGroup) item).setChecked(selected);
            } else if (item instanceof ArrayList) {
                for (Object cell : (ArrayList<?>) item) {
                    if (cell instanceof ThumbnailBean) {
                        setChecked((ThumbnailBean) cell, selected);
                    }
                }
            }
        }
        notifySelection();
        notifyDataSetChanged();
    }

    /** The checked thumbnails, in the order they were checked (a copy). */
    public ArrayList<ThumbnailBean> getSelectedThumbnails() {
        return new ArrayList<>(checkedThumbnails);
    }

    public void clearSelection() {
        // Flags are reset before the list is emptied, because the list is the only record of which
        // beans were checked.
        for (ThumbnailBean item : checkedThumbnails) {
            item.setChecked(false);
        }
        checkedThumbnails.clear();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i) instanceof DateGroup) {
                ((DateGroup) getItem(i)).setChecked(false);
            }
        }
        notifySelection();
        notifyDataSetChanged();
    }
}
