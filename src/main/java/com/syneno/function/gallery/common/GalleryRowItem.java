/*
 * A gallery list row that is either a date separator (type 1) or a horizontal strip of
 * GalleryCellItem cells (types 2 and 4, where 4 makes cells show a check icon instead of the
 * selection count). bindSeparator and bindCells record the row type, line and data, and refresh
 * replays that stored data without new input. The row acts as the CellListener of its cells and
 * turns their events into RowListener calls tagged with the row's line, so the list only deals
 * with rows. Cell size is derived once, at construction, from the screen width and the column
 * count.
 */
package com.syneno.function.gallery.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.bean.DateGroup;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.view.MediaQueries;
import com.syneno.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryRowItem extends LinearLayout implements GalleryCellItem.CellListener {

    /**
     * Cell and separator callbacks carry the line passed to the most recent bind.
     */
    public static abstract class RowListener {
        public abstract void onSeparatorClick(GalleryRowItem rowItem, DateGroup dateGroup, int line);

        public abstract void onCellClick(GalleryRowItem rowItem, ThumbnailBean data, int line);

        public abstract void onCellLongClick(GalleryRowItem rowItem, ThumbnailBean data, int line);

        public abstract void onCellSelected(GalleryCellItem cell, ThumbnailBean data, int line);

        public abstract void onRowTouchDown(GalleryRowItem row);

        public abstract void onRowTouchUp(GalleryRowItem row);
    }

    private ImageView separatorCheckbox;
    private TextView separatorText;
    private int separatorHeight;
    private DateGroup separatorData;

    private int marginLeft;
    private int itemSize;
    private int itemPadding;

    // type: 1 separator row, 2 and 4 cell rows
    private int type;
    /**
     * Defaults to 4; only the two-argument constructor changes it, and it has to be set before
     * initDimensions because itemSize divides by it.
     */
    private int columns = 4;
    private int position;
    private boolean multiSelect = false;
    /**
     * Controls whether the separator checkbox is visible.
     */
    private boolean checkStatus;

    private RowListener listener;

    /**
     * The raw list from bindCells; null for separator rows, which makes refresh skip the cell
     * loop.
     */
    private List cells;

    public GalleryRowItem(Context context, int columns) {
        super(context);
        // ViewGroups skip their own drawing by default; this turns it back on.
        setWillNotDraw(false);
        this.columns = columns;
        initDimensions();
    }

    public GalleryRowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        initDimensions();
    }

    private void initDimensions() {
        Resources res = getResources();
        itemPadding = res.getDimensionPixelSize(R.dimen.album_margin_item_padding);
        marginLeft = res.getDimensionPixelSize(R.dimen.album_margin_left);
        // Example: screen width 1080 px, 4 columns, padding 6 px and margin 12 px give (1080 - 18
        // - 24) / 4 = 259 px, the integer division dropping the remainder.
        itemSize = (DimenUtils.getScreenWidth() - (columns - 1) * itemPadding
                - marginLeft * 2) / columns;
        separatorHeight = res.getDimensionPixelOffset(R.dimen.gallery_separator_height);
        checkStatus = false;
    }

    public int getType() {
        return type;
    }

    /**
     * For types 2 and 4 it creates or reuses cell children and binds each; other types only record
     * state. line is stored as position and reported to the listener.
     */
    public void bindCells(int type, ArrayList<Object> cells, boolean checkStatus, int line, boolean
            multiSelect) {
        this.type = type;
        this.checkStatus = checkStatus;
        this.position = line;
        this.multiSelect = multiSelect;
        this.cells = cells;
        this.separatorData = null;

        if (this.type == 2 || this.type == 4) {
            // A null list leaves the cells from the previous bind on screen as they were.
            if (cells == null) {
                return;
            }
            int count = cells.size();

            // Cells are added whenever the row holds fewer than the list needs, and are kept for
            // later binds. A row that already holds the separator layout would fail
            // the cast below.
            if (getChildCount() < count) {
                for (int i = getChildCount(); i < count; i++) {
                    setOrientation(HORIZONTAL);
                    GalleryCellItem photoItem = new GalleryCellItem(getContext());
                    LayoutParams params = new LayoutParams(itemSize, itemSize);
                    // The first cell of each run of columns gets the outer margin and the others
                    // get the gap; with 4 columns, index 0 gets marginLeft and indices 1 to 3 get
                    // itemPadding.
                    if (i % columns == 0) {
                        params.leftMargin = marginLeft;
                    } else {
                        params.leftMargin = itemPadding;
                    }

                    addView(photoItem, params);
                    // The row listens to its own cells so it can add its line before forwarding.
                    photoItem.setOnItemListener(this);
                }

            }

            // Cells beyond the list stay as invisible children, keeping their slots in the layout
            // for later binds.
            for (int i = 0; i < getChildCount(); i++) {
                GalleryCellItem item = (GalleryCellItem) this.getChildAt(i);
                if (i < count) {
                    item.setVisibility(VISIBLE);
                    // Type 4 asks the cell to show a check icon instead of the count.
                    item.bind(cells.get(i), multiSelect, this.type == 4);
                } else {
                    item.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * The separator layout is inflated only on the first bind of an empty row; later binds just
     * update the text and checkbox.
     */
    public void bindSeparator(int type, DateGroup dateGroup, boolean checkStatus, int line) {
        this.type = type;
        this.checkStatus = checkStatus;
        this.position = line;
        this.separatorData = dateGroup;
        this.cells = null;
        if (this.type == 1) {
            if (dateGroup == null) {
                return;
            }

            if (getChildCount() == 0) {
                inflate(getContext(), R.layout.layout_gallery_separator, this);

                separatorText = findViewById(R.id.separator_text);
                separatorCheckbox = findViewById(R.id.separator_checkbox);

                FontUtils.applyBoldFont(separatorText);

                separatorCheckbox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifySeparatorClick();
                    }
                });
            }

            separatorCheckbox.setSelected(dateGroup.isChecked());
            // The checkbox is hidden unless checkStatus is set, while its selected state always
            // follows the group's.
            separatorCheckbox.setVisibility(this.checkStatus ? VISIBLE : INVISIBLE);

            separatorText.setText(dateGroup.getTitle());
        }
    }

    /**
     * Re-applies the stored separator or cell data without the caller passing it again; a
     * setCheckStatus call beforehand changes the checkbox visibility here.
     */
    public void refresh() {
        if (separatorCheckbox != null && separatorData != null) {
            separatorCheckbox.setSelected(separatorData.isChecked());
            separatorCheckbox.setVisibility(this.checkStatus ? VISIBLE : INVISIBLE);
        }

        if (cells == null) {
            return;
        }
        int count = cells.size();

        for (int i = 0; i < getChildCount(); i++) {
            GalleryCellItem item = (GalleryCellItem) this.getChildAt(i);
            if (i < count) {
                item.setVisibility(VISIBLE);
                item.bind(cells.get(i), multiSelect, this.type == 4);
            } else {
                item.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Cells are square, so cell rows report itemSize; separators report separatorHeight and any
     * other type 0.
     */
    public int getItemHeight() {
        if (this.type == 2 || this.type == 4) {
            return itemSize;
        } else if (this.type == 1) {
            return separatorHeight;
        }
        return 0;
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by reference rather than equals, returning the child index or -1.
     */
    private int indexOfCell(ThumbnailBean item) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GalleryCellItem) {
                GalleryCellItem split = (GalleryCellItem) child;
                if (split.getData() == item) {
                    return i;
                }
            }
        }

        return -1;
    }

    public void setCheckStatus(boolean status) {
        this.checkStatus = status;
    }

    @Override
    public void onCellClick(GalleryCellItem cell, ThumbnailBean thumbnail) {
        // Forwards clicks only while the row is a cell row.
        if (this.type == 2 || this.type == 4) {
            if (listener != null) {
                listener.onCellClick(this, thumbnail, position);
            }
        }
    }

    @Override
    public void onCellTouchDown(GalleryCellItem cell, ThumbnailBean thumbnail) {
        // Touch events are forwarded for any type and reported for the row, not the cell.
        if (listener != null) {
            listener.onRowTouchDown(this);
        }
    }

    @Override
    public void onCellTouchUp(GalleryCellItem cell, ThumbnailBean thumbnail) {
        if (listener != null) {
            listener.onRowTouchUp(this);
        }

    }

    @Override
    public void onCellLongClick(GalleryCellItem item, ThumbnailBean data) {
        // Only a cell bound to this exact object in the row counts; a match makes two calls in
        // order, long click and then selected.
        if (this.type == 2 || this.type == 4) {
            int index = indexOfCell(data);
            if (index != -1 && listener != null) {
                listener.onCellLongClick(this, data, position);
                listener.onCellSelected(item, data, position);
            }
        }
    }

    /**
     * Looks up the cell bound to item by reference and returns its loaded bitmap; when none is
     * found in a cell row it requests a thumbnail through MediaQueries and returns null.
     */
    public Bitmap getThumbnail2(ThumbnailBean item) {
        if (this.type == 2 || this.type == 4) {
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                if (!(child instanceof GalleryCellItem)) {
                    continue;
                }

                GalleryCellItem split = (GalleryCellItem) child;
                if (split.getData() == item) {
                    Bitmap result = split.getThumbnail();
                    if (result != null) {
                        return result;
                    }
                    // A match without a bitmap stops the search and falls through to the request
                    // below.
                    break;
                }
            }

            // no loaded bitmap in this row: ask for the thumbnail to be loaded
            MediaQueries.requestThumbnail(MediaQueries.toUri(item));
        }

        return null;
    }

    /**
     * Sends the stored separatorData and line; called from the checkbox click listener set when
     * the separator is inflated.
     */
    private void notifySeparatorClick() {
        if (listener != null) {
            listener.onSeparatorClick(this, separatorData, position);
        }
    }

}
