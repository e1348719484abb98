/*
 * Feeds a photo-pick list whose items are either DateGroup headers or ArrayList rows of
 * thumbnails, each drawn by a GalleryRowItem inside a wrapper layout. Tapping a cell records its
 * thumbnail once, raises its selected count and hands it to PickGalleryActivity. In selection
 * mode, tapping a header checks or unchecks every thumbnail in the rows beneath it. Per-section
 * checked counts, an image counter and the GalleryHost are kept in step with these changes.
 * Section keys and their picture counts also give the header positions used by the SectionIndexer
 * methods and by the conversions between list positions and pixel offsets.
 */
package com.syneno.function.gallery.ui.adapter.pick;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;

import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.bean.DateGroup;
import com.syneno.bean.DayDate;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.gallery.ui.GalleryHost;
import com.syneno.function.gallery.ui.PickGalleryActivity;
import com.syneno.media.MediaChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Adapter for photo pick list
 */
public class PickListGridAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    /**
     * Mixed list in which DateGroup entries are headers and ArrayList entries are rows of
     * thumbnails.
     */
    private ArrayList<Object> items;
    /**
     * Picture count per section key, read by the section checks and by the offset math.
     */
    private HashMap<String, Integer> sectionCounts;
    private GalleryHost selectionListener;
    private PickGalleryActivity activity;
    private boolean anySelected;
    private int selectedCount;
    private DayDate currentDate;

    private int itemWidth, rowHeight;
    private int columnCount;
    /**
     * Forwarded with each clicked image to the activity's addSelectedImage.
     */
    private int gridPosition;
    /**
     * List position of each section header, kept in insertion order so that sections follows the
     * same order.
     */
    private LinkedHashMap<String, Integer> sectionPositions;
    private String[] sections;
    /**
     * Total thumbnail rows across all sections, set by computeSections.
     */
    private int rowCount;
    private int separatorHeight;
    private int marginPadding;
    private int timeTop, timeBottom;
    private int lastBottomHeight;

    private final int headerViewType = 1;
    private final int rowViewType = 2;
    private final float separatorPaddingLeft;
    private MyArrayList<ThumbnailBean> checkedThumbnails;
    private ArrayList<DateGroup> checkedGroups;
    private HashMap<String, Integer> sectionCheckedCounts;
    /**
     * Thumbnails already sent on a cell click; without duplicates, each thumbnail is sent only
     * once.
     */
    private ArrayList<ThumbnailBean> clickedThumbnails = new ArrayList<ThumbnailBean>();
    /**
     * While false, the three add helpers refuse any object already present, compared by equals.
     */
    private boolean allowDuplicates = false;
    private boolean selectionEnabled = false;


    public PickListGridAdapter(ArrayList<Object> listItems, LinkedHashMap<String, Integer> sections, int columns,
            PickGalleryActivity payload, long activeDate) {
        anySelected = false;
        selectedCount = 0;
        Resources r = payload.getResources();

        separatorHeight = r.getDimensionPixelSize(R.dimen.gallery_separator_height);
        marginPadding = r.getDimensionPixelSize(R.dimen.album_margin_item_padding);
        timeTop = r.getDimensionPixelSize(R.dimen.album_margin_item_time_top);
        timeBottom = r.getDimensionPixelSize(R.dimen.album_margin_item_time_bottom);
        lastBottomHeight = r.getDimensionPixelSize(R.dimen.gallery_last_bottom_height);
        checkedThumbnails = new MyArrayList<ThumbnailBean>();
        checkedGroups = new ArrayList<DateGroup>();
        sectionCheckedCounts = new HashMap<String, Integer>();

        items = listItems;
        sectionCounts = sections;
        currentDate = new DayDate(activeDate);
        // Zeroes the checked count of every section; it needs sectionCounts to be assigned first.
        initSectionCounts(true);
        columnCount = columns;
        activity = payload;
        inflater = activity.getLayoutInflater();

        // Column width after the gaps between columns are removed. For example, 1080 px, 4 columns
        // and 8 px padding give (1080 - 24) / 4 = 264 px.
        itemWidth = (DimenUtils.getScreenWidth() - (columns - 1) * marginPadding) / columnCount;
        rowHeight = itemWidth
                + r.getDimensionPixelSize(R.dimen.gallery_line_height)
                + separatorHeight;

        separatorPaddingLeft = r.getDimension(R.dimen.separator_item_padding_left);
        // Runs after columnCount is set because it divides picture counts by it.
        computeSections(sections);
    }

    public void setGridPosition(int position) {
        gridPosition = position;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        // A null item yields no view.
        Object o = getItem(position);
        if (o != null) {
            GalleryRowItem galleryRowItem = null;
            Object nextItem = null;
            // A fresh wrapper gets one GalleryRowItem whose listener is built once. The listener
            // works only from the row, group, item and position passed to it, so it stays correct
            // when the wrapper is recycled.
            if (convertView == null) {
                LinearLayout ll = new LinearLayout(activity);
                convertView = ll;
                galleryRowItem = new GalleryRowItem(activity, columnCount);
                galleryRowItem
                        .setListener(new GalleryRowItem.RowListener() {
                            @Override
                            public void onSeparatorClick(GalleryRowItem rowItem,
                                    DateGroup group, int position) {
                                // Headers react only in selection mode. The group flag flips
                                // first; then every thumbnail beneath the header is checked or
                                // unchecked, and the group joins or leaves checkedGroups.
                                if (selectionEnabled) {
                                    boolean selected = group.isChecked();
                                    group.setChecked(!selected);
                                    if (!selected) {
                                        selectGroup(position, group);

                                        addCheckedGroup(group);
                                    } else {
                                        deselectGroup(position, group);
                                        checkedGroups.remove(group);
                                    }
                                    rowItem.refresh();
                                }
                            }

                            @Override
                            public void onRowTouchUp(GalleryRowItem g) {
                            }

                            @Override
                            public void onRowTouchDown(GalleryRowItem g) {
                            }

                            @Override
                            public void onCellLongClick(GalleryRowItem rowItem,
                                    ThumbnailBean item, int position) {
                            }

                            @Override
                            public void onCellClick(GalleryRowItem rowItem,
                                    ThumbnailBean item, int position) {
                                // addClicked refuses a thumbnail that was already clicked, so its
                                // selected count rises and it reaches the activity at most once.
                                if (addClicked(item)) {
                                    item.setSelectedCount(item.getSelectedCount() + 1);
                                    rowItem.refresh();

                                    activity.addSelectedImage(item,
                                            false,
                                            gridPosition,
                                            rowItem.getThumbnail2(item));
                                }
                            }

                            @Override
                            public void onCellSelected(GalleryCellItem v,
                                    ThumbnailBean item, int position) {
                            }
                        });

                ll.addView(galleryRowItem);
                RowViewHolder holder = new RowViewHolder();
                holder.rowItem = galleryRowItem;
                convertView.setTag(holder);
            } else {
                galleryRowItem = ((RowViewHolder) convertView.getTag()).rowItem;
                // A recycled wrapper has its old cells removed before rebinding.
                galleryRowItem.removeAllViews();
            }
            int count = getCount();

            // Only the last item gets the extra bottom padding; every other item peeks at the next
            // one to decide its spacing.
            if (position == count - 1) {
                convertView.setPadding(0, 0, 0, lastBottomHeight);
            } else {
                convertView.setPadding(0, 0, 0, 0);
                nextItem = getItem(position + 1);
            }

            if (o instanceof ArrayList) {
                galleryRowItem.bindCells(4, (ArrayList<Object>) o,
                        selectionEnabled, position, true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, galleryRowItem.getItemHeight());

                // Spacing is added only between two consecutive thumbnail rows, not above a
                // header, which has its own margins.
                if (nextItem != null && (nextItem instanceof ArrayList)) {
                    params.bottomMargin = marginPadding;
                }
                galleryRowItem.setLayoutParams(params);
            } else if (o instanceof DateGroup) {
                galleryRowItem.bindSeparator(1, (DateGroup) o,
                        selectionEnabled, position);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, galleryRowItem.getItemHeight());
                // Headers get the time label margins above and below.
                params.topMargin = timeTop;
                params.bottomMargin = timeBottom;
                galleryRowItem.setLayoutParams(params);
            }
            return convertView;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        if (o != null) {
            if (o instanceof ArrayList) {
                return rowViewType;
            } else if (o instanceof DateGroup) {
                return headerViewType;
            }
        }
        // Any other item type falls back to the default type.
        return super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // header rows are only enabled in selection mode
        if (getItemViewType(position) == headerViewType && !selectionEnabled) {
            return false;
        }
        return super.isEnabled(position);
    }

    private class RowViewHolder {
        GalleryRowItem rowItem;
    }

    public void setSelectionListener(GalleryHost selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Clears the current item list and section map in place before adopting the new ones, so
     * passing those same instances back would empty them. Checked and clicked thumbnails are kept.
     * Section checked counts are zeroed and header positions are recomputed for the new sections.
     */
    public void setItems(ArrayList<Object> list,
            LinkedHashMap<String, Integer> sectionCounts, long activeTime) {
        if (items != null && items.size() != 0) {
            items.clear();
        }
        if (this.sectionCounts != null) {
            this.sectionCounts.clear();
        }
        items = list;
        this.sectionCounts = sectionCounts;
        currentDate = new DayDate(activeTime);
        initSectionCounts(true);
        computeSections(sectionCounts);
        notifyDataSetChanged();
    }

    /**
     * 选中一个分组
     */
    public void selectGroup(int position, DateGroup group) {
        // position is the header's list position. The walk starts at the next item and stops at
        // the first item that is not a row, or at the end of the list. For example, with a header
        // at 5, rows at 6 and 7 and a header at 8, rows 6 and 7 are scanned. Only unchecked
        // thumbnails change, so nothing is counted twice. Every newly checked thumbnail joins
        // checkedThumbnails, but only image types move selectedCount.
        position += 1;
        int listSize = items.size();
        Object group2 = items.get(position);
        while (group2 != null && group2 instanceof ArrayList) {
            ArrayList<ThumbnailBean> rows = (ArrayList<ThumbnailBean>) group2;
            int rowSize = rows.size();
            for (int i = 0; i < rowSize; i++) {
                Object obj = rows.get(i);
                if (obj instanceof ThumbnailBean) {
                    ThumbnailBean item = (ThumbnailBean) obj;
                    if (!item.isChecked()) {
                        item.setChecked(true);
                        if (MediaChecker.isImageType(item.getType())) {
                            updateSelectedCount(true);
                        }
                        addChecked(item);
                    }
                }
            }
            if (position == listSize - 1) {
                break;
            }
            position++;
            group2 = items.get(position);
        }
        updateGroupState(group, true);
        notifyDataSetChanged();
    }

    public void deselectGroup(int position, DateGroup group) {
        // Mirrors selectGroup. It unchecks the checked thumbnails in the rows beneath the header,
        // lowers the image count for image types, and drops each thumbnail from checkedThumbnails,
        // which reports the new size to the host.
        position += 1;
        int listSize = items.size();
        Object group2 = items.get(position);
        while (group2 != null && group2 instanceof ArrayList) {
            ArrayList<ThumbnailBean> rows = (ArrayList<ThumbnailBean>) group2;
            int rowSize = rows.size();
            for (int i = 0; i < rowSize; i++) {
                Object obj = rows.get(i);
                if (obj instanceof ThumbnailBean) {
                    ThumbnailBean item = (ThumbnailBean) obj;
                    if (item.isChecked()) {
                        item.setChecked(false);
                        if (MediaChecker.isImageType(item.getType())) {
                            updateSelectedCount(false);
                        }
                        checkedThumbnails.remove(item);
                    }
                }
            }
            if (position == listSize - 1) {
                break;
            }
            position++;
            group2 = items.get(position);
        }
        updateGroupState(group, false);
        notifyDataSetChanged();
    }

    /**
     * Section checked counts change here only as whole sections. Selecting sets the section's
     * count to its full picture count and reports whether every section is now full. Deselecting
     * sets the count to 0 and reports that not all are selected.
     */
    private void updateGroupState(DateGroup group, boolean selected) {
        String section = group.getKey();
        boolean allChecked = false;
        if (selected) {
            sectionCheckedCounts.put(section, sectionCounts.get(section));
            allChecked = isAllChecked();
            if (selectionListener != null)
                selectionListener.setSelectedState(allChecked);
        } else {
            sectionCheckedCounts.put(section, 0);
            if (selectionListener != null)
                selectionListener.setSelectedState(false);
        }
    }

    private boolean isAllChecked() {
        // Every key of sectionCounts needs an entry in sectionCheckedCounts, which
        // initSectionCounts provides; a missing entry would fail on unboxing.
        for (String section : sectionCounts.keySet()) {
            if (sectionCheckedCounts.get(section).intValue() != sectionCounts.get(section).intValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An argument of true zeroes every section's checked count; false marks every section as fully
     * checked.
     */
    private void initSectionCounts(boolean checked) {
        for (String section : sectionCounts.keySet()) {
            if (checked) {
                sectionCheckedCounts.put(section, 0);
            } else {
                sectionCheckedCounts.put(section, sectionCounts.get(section));
            }
        }
    }

    /**
     * Keeps selectedCount and anySelected in step and reports both to the host. Going from 0 to 1
     * sets anySelected and reports (true, 1); 1 to 2 reports (true, 2); 1 to 0 clears the flag and
     * reports (false, 0). A decrement from 0 gives -1, which matches no branch, so nothing is
     * reported and the count is reset to 0 below.
     */
    private void updateSelectedCount(boolean selected) {
        if (selected) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        if (selectedCount == 0 && anySelected) {
            anySelected = false;
            if (selectionListener != null)
                selectionListener.setCheckedState(anySelected, selectedCount);
        } else if (selectedCount > 0 && !anySelected) {
            anySelected = true;
            if (selectionListener != null)
                selectionListener.setCheckedState(anySelected, selectedCount);
        } else if (selectedCount >= 0 && selectionListener != null) {
            selectionListener.setCheckedState(anySelected, selectedCount);
        }

        if (selectedCount < 0) {
            selectedCount = 0;
        }
    }

    /**
     * Walks the section keys in the map's iteration order, which is insertion order for the
     * LinkedHashMap callers pass. Keys containing "sponsored" are skipped, and each one adds one
     * position after the header of the key that follows them. When another key follows a header
     * key, its count is added and that key is consumed too. For example, with 4 columns and A=10,
     * B=3, C=5: A sits at 0 with 13 pictures and 4 rows, C sits at 5 with 2 rows, rowCount is 6
     * and sections is [A, C].
     */
    private void computeSections(HashMap<String, Integer> sections) {
        String[] sectionsArray = new String[0];
        sectionsArray = sections.keySet().toArray(sectionsArray);
        int numSections = sectionsArray.length;
        rowCount = 0;
        sectionPositions = new LinkedHashMap<String, Integer>(numSections, 1f, false);
        int sectionPos = 0;
        if (numSections != 0) {
            for (int j = 0; j < numSections; j++) {
                int sponsoredCount = 0;
                String section = sectionsArray[j];
                while (section.contains("sponsored")) {
                    sponsoredCount++;
                    j++;

                    if (j >= sectionsArray.length) {
                        break;
                    }
                    section = sectionsArray[j];
                }
                sectionPositions.put(section, sectionPos);
                int pictureCount = sections.get(section);
                if (j < numSections - 1) {
                    j++;
                    pictureCount += sections.get(sectionsArray[j]);
                }
                sectionPos += sponsoredCount;
                sectionPos++; // Section header
                // Rounds up, so 13 pictures in 4 columns is 3 full rows plus one partial row,
                // giving 4.
                int rowCountForSection = pictureCount / columnCount;
                if (pictureCount % columnCount != 0)
                    rowCountForSection++;
                sectionPos += rowCountForSection;
                rowCount += rowCountForSection;
            }

        }
        // Header keys in position order; skipped and consumed keys are not among them.
        this.sections = new String[sectionPositions.size()];
        this.sections = sectionPositions.keySet().toArray(this.sections);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Header list position of the section at this index.
        return sectionPositions.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first header after position and returns the section before it, clamped at 0.
        // Positions past the last header belong to the last section. With headers at 0 and 5,
        // position 3 gives 0 and position 7 gives 1. With no sections the result is -1.
        int numSections = sections.length;
        for (int j = 0; j < numSections; j++) {
            if (position < getPositionForSection(j)) {
                return Math.max(0, j - 1);
            }
        }
        return numSections - 1;
    }

    /**
     * Get total height for scrolling
     */
    public int getTotalHeight() {
        // Sums one separator per section, itemWidth per thumbnail row, and the last bottom
        // padding. For example, 2 sections at 40 px, 6 rows of 264 px and 100 px of padding give
        // 1764.
        return (int) ((sections.length) * separatorHeight
                + rowCount * itemWidth + lastBottomHeight);
    }

    /**
     * The larger of a header's height and a row's height, itemWidth.
     */
    public int getMaxSpacing() {
        return (separatorHeight) > (itemWidth) ? (separatorHeight)
                : (itemWidth);
    }

    /**
     * Pixel top of a list item, counting separatorHeight for each header and itemWidth for each
     * row above it. With headers at 0 and 5, 40 px headers and 264 px rows, header 5 lies at 40 +
     * 4 x 264 = 1096. Row 6 lies at 2 x 40 + 4 x 264 = 1136, just below header 5.
     */
    public int getItemOffset(int position) {
        int sectionIndex = getSectionForPosition(position);
        int offset = 0;
        if (sectionIndex >= 0) {
            // position is a header
            if (position == getPositionForSection(sectionIndex)) {
                offset = (sectionIndex * separatorHeight) + (position - sectionIndex) * itemWidth;
            } else {
                offset = (sectionIndex + 1) * separatorHeight
                        + (position - sectionIndex - 1) * itemWidth;
            }
        }
        return offset;
    }

    /**
     * Inverse of getItemOffset. It finds the first header lying below scroll and counts rows back
     * from it. If the gap is taller than the previous section's rows, sized from that key's own
     * count, it returns the previous header instead. In the layout above with A=10, scroll 1000 is
     * 96 px above header 5 and within A's 3 rows (792 px), so 5 - (96 / 264 + 1) = 4.
     */
    public int getPositionForOffset(int scroll) {
        int numSections = sections.length;
        for (int i = 0; i < numSections; i++) {
            int position = getPositionForSection(i);
            int offset = getItemOffset(position);
            if (scroll < offset) {
                int lastSection = i == 0 ? 0 : i - 1;
                int lastSectionCount = sectionCounts.get(sections[lastSection]);
                int lastSectionRowCount = lastSectionCount / columnCount;
                int lastSectionHeight = (lastSectionCount % columnCount != 0) ? (lastSectionRowCount + 1)
                        * itemWidth : lastSectionRowCount * itemWidth;
                int offsetPosition = (offset - scroll) / itemWidth + 1;
                if ((offset - scroll) > lastSectionHeight) {
                    return getPositionForSection(i != 0 ? i - 1 : 0);
                } else {
                    return Math.max(0, position - offsetPosition);
                }
            }
            // At the last header, anything more than one separator below it is converted into
            // rows, capped at the last list position. For example, scroll 1400 is 304 px below
            // header 5, giving 5 + 264 / 264 + 1 = 7, which the cap of 2 + 6 - 1 = 7 keeps.
            if (i == numSections - 1) {
                // scrolling below the last section
                int overshoot = scroll - offset;
                if (overshoot > separatorHeight) {
                    // scrolled past end
                    position = position
                            + (overshoot - separatorHeight)
                            / itemWidth + 1;
                    position = Math.min(position, sections.length + rowCount - 1);
                }
                return position;
            }
        }
        // Reached only when there are no sections, where the result is rowCount - 1.
        int remainder = sections.length + rowCount - 1;
        return remainder;
    }

    /**
     * Returns whether the thumbnail was added. Without duplicates, an equal item already present
     * is refused. Adding goes through MyArrayList, so the host hears the new size.
     */
    public boolean addChecked(ThumbnailBean item) {
        boolean added = false;
        if (allowDuplicates) {
            checkedThumbnails.add(item);
            added = true;
        } else if (!checkedThumbnails.contains(item)) {
            checkedThumbnails.add(item);
            added = true;
        }
        return added;
    }

    public boolean addClicked(ThumbnailBean item) {
        boolean added = false;
        if (allowDuplicates) {
            clickedThumbnails.add(item);
            added = true;
        } else if (!clickedThumbnails.contains(item)) {
            clickedThumbnails.add(item);
            added = true;
        }
        return added;
    }

    public ArrayList<ThumbnailBean> getClickedThumbnails() {
        // Returns the live list, not a copy.
        return clickedThumbnails;
    }

    /**
     * Applies the same no-duplicate rule as addChecked, to headers, and returns whether the group
     * was added.
     */
    public boolean addCheckedGroup(DateGroup group) {
        boolean added = false;
        if (allowDuplicates) {
            checkedGroups.add(group);
            added = true;
        } else if (!checkedGroups.contains(group)) {
            checkedGroups.add(group);
            added = true;
        }
        return added;
    }

    /**
     * Reports anySelected and the new size to the host after every add, remove or clear;
     * clear(false) skips the report. Inside this class, ThumbnailBean is the type parameter, not
     * the imported bean.
     */
    class MyArrayList<ThumbnailBean> extends ArrayList<ThumbnailBean> {
        @Override
        public boolean remove(Object object) {
            boolean r = super.remove(object);
            if (selectionListener != null) {
                selectionListener.setSelectedState(anySelected, size());
            }
            return r;
        }

        @Override
        public boolean add(ThumbnailBean object) {
            boolean r = super.add(object);
            if (selectionListener != null) {
                selectionListener.setSelectedState(anySelected, size());
            }
            return r;
        }

        @Override
        public void clear() {
            super.clear();
            if (selectionListener != null) {
                selectionListener.setSelectedState(anySelected, size());
            }
        }

        public void clear(boolean notifyListener) {
            super.clear();
            if (notifyListener) {
                if (selectionListener != null) {
                    selectionListener.setSelectedState(anySelected, size());
                }
            }
        }
    }
}
