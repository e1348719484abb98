/*
 * Shows media folders as a grid of square thumbnail cells, each with a name and a count, and
 * supports a selection mode. A long click enters selection mode with that folder checked. Later
 * clicks toggle each folder's checked flag and mask. Outside selection mode, a click is forwarded
 * to the item-click listener with the stored page index. The selected list is an ArrayList
 * subclass that reports its size to the GalleryHost on every change. setSelectionMode redraws the
 * grid, and leaving the mode unchecks everything.
 */
package com.syneno.function.gallery.ui.adapter.pick;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.bean.FolderBean;
import com.syneno.function.gallery.ui.GalleryHost;
import com.syneno.function.gallery.ui.GalleryModeListener;
import com.syneno.glide.GlideHelper;
import com.syneno.media.MediaChecker;
import com.syneno.media.MediaUtils;
import com.syneno.utils.FontUtils;

import java.util.ArrayList;

/**
 * Adapter for folder items
 */
public class PickFolderListAdapter extends ArrayAdapter {

    /**
     * Page index passed unchanged as the first argument of onPageChanged whenever a folder is
     * clicked outside selection mode.
     */
    private int clickPosition = 0;
    private GalleryHost selectionListener;
    private ArrayList<FolderBean> folders;
    private boolean selectionMode;
    private LayoutInflater inflater;
    private Activity activity;
    private int itemWidth, textHeight;
    private ArrayList<FolderBean> selectedFolders;
    private int defaultMargin, gallerySpacing;
    private Drawable folderBackground;
    private GalleryModeListener itemClickListener;
    private int columnCount;

    public PickFolderListAdapter(Activity context, ArrayList<FolderBean> objects, int columnCount, int clickPisition) {
        super(context, 0, objects);
        activity = context;
        folders = objects;
        inflater = LayoutInflater.from(activity);
        // Uses the inner subclass so that each add, remove or clear reports the new selection size
        // to the host listener.
        selectedFolders = new MyArrayList<FolderBean>();
        selectionMode = false;
        this.columnCount = columnCount;

        Resources resources = context.getResources();
        gallerySpacing = resources.getDimensionPixelSize(R.dimen.gallery_distance);
        defaultMargin = resources.getDimensionPixelSize(R.dimen.default_margin);
        // Splits the screen width into equal columns after removing the gaps between columns and
        // both outer margins. For example, 1080 px wide, 3 columns, 10 px spacing and a 20 px
        // margin give (1080 - 20 - 40) / 3 = 340 px.
        itemWidth = (DimenUtils.getScreenWidth() - (this.columnCount - 1) * gallerySpacing - defaultMargin * 2) / this.columnCount;
        // Height of the label area under the square image; a cell's full height is itemWidth plus
        // this.
        textHeight = DimenUtils.dp2px(activity, 40.5f);
        folderBackground = resources.getDrawable(R.drawable.gallery_floder_bg_shape);
        this.clickPosition = clickPisition;
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public FolderBean getFolder(int position) {
        // Positions at or past the end give null instead of throwing.
        return position < folders.size() ? folders.get(position) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder = null;
        if (convertView == null) {
            holder = new FolderViewHolder();
            // Inflated without a parent, so the cell size is set explicitly on the next line: a
            // square image of itemWidth plus the label height.
            convertView = inflater.inflate(R.layout.folder_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth + textHeight));
            holder.layoutView = convertView.findViewById(R.id.image_layout);
            holder.imageView = convertView.findViewById(R.id.iv);
            holder.maskView = convertView.findViewById(R.id.mask);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.countView = convertView.findViewById(R.id.num);

            FontUtils.applyBoldFonts(holder.nameView, holder.countView);

            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        // Listeners are rebound on every call because a recycled view must capture the folder and
        // position it now shows.
        final FolderBean folder = folders.get(position);

        // A long click only acts outside selection mode. It checks this folder and records it,
        // then switches the mode on, which notifies the host and redraws so the masks appear.
        // Returning true consumes the event.
        holder.layoutView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selectionMode) {
                    folder.setChecked(!selectionMode);
                    selectedFolders.add(folder);
                    setSelectionMode(!selectionMode);
                }
                return true;
            }
        });

        holder.layoutView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    folder.setChecked(!folder.isChecked());
                    // Shows or hides the mask at once on the clicked view, without waiting for a
                    // full redraw.
                    view.findViewById(R.id.mask).setVisibility(folder.isChecked() ? View.VISIBLE : View.GONE);
                    if (folder.isChecked()) {
                        selectedFolders.add(folder);
                    } else {
                        selectedFolders.remove(folder);
                    }
                } else {
                    // Outside selection mode the click is forwarded, so itemClickListener must be
                    // set before the grid can be tapped.
                    itemClickListener.onPageChanged(clickPosition, position);
                }
            }
        });

        // Masks appear only on checked folders while selection mode is on; otherwise a recycled
        // cell is reset to hidden.
        if (selectionMode) {
            boolean selected = folder.isChecked();
            holder.maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(folder.getName())) {
            holder.nameView.setText(folder.getName());
        } else {
            holder.nameView.setText("");
        }
        // The count is always shown in parentheses, so 12 becomes "(12)".
        if (!TextUtils.isEmpty("" + folder.getCount())) {
            holder.countView.setText("(" + folder.getCount() + ")");
        } else {
            holder.countView.setText("(" + 0 + ")");
        }
        // Placeholder drawn behind the image until the load completes.
        holder.imageView.setBackgroundResource(R.drawable.album_icon_default);

        String uri = folder.getCover().getUri().toString();
        boolean isGif = false;
        // Animated file types are loaded without asBitmap so they can play; every other type is
        // decoded as a still bitmap.
        if (MediaUtils.getFileType(uri) != null &&
                MediaChecker.isAnimated(MediaUtils.getFileType(uri).fileType)) {
            isGif = true;
        }
        if (!isGif) {
            Uri sourceUri = Uri.parse(uri);
            // The cast holds because the constructor passes an Activity as the adapter's context.
            GlideHelper.withRequests((Activity) getContext())
                    .asBitmap()
                    .load(sourceUri.toString())
                    .into(holder.imageView);
        } else {
            GlideHelper.withRequests((Activity) getContext())
                    .load(uri)
                    .into(holder.imageView);

        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public boolean isEmpty() {
        return folders == null || folders.size() == 0;
    }

    /**
     * Replaces the list and redraws; the current selection is left as it is.
     */
    public void setFolders(ArrayList<FolderBean> list) {
        folders = list;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the mode is unchanged. Turning the mode off unchecks and drops every
     * selected folder before the host hears the new mode, and then the grid redraws.
     */
    public void setSelectionMode(boolean enable) {
        if (enable != selectionMode) {
            selectionMode = enable;
            if (selectionMode == false) {
                clearSelection();
            }
            if (selectionListener != null) {
                selectionListener.setCheckedState(selectionMode);
            }
            notifyDataSetChanged();
        }
    }


    public static class FolderViewHolder {
        View layoutView;
        ImageView imageView, maskView;
        TextView nameView, countView;
    }

    /**
     * Unchecks each selected folder, then clears the list; the overridden clear reports a size of
     * 0 to the host.
     */
    public void clearSelection() {
        int size = selectedFolders.size();
        for (int i = 0; i < size; i++) {
            selectedFolders.get(i).setChecked(false);
        }
        selectedFolders.clear();
    }

    /**
     * Keeps the host's selection display in step with this list. Every change reports the new
     * size. An add that brings the size up to the number of folders also reports that all are
     * selected, for example the fifth add when there are five folders.
     */
    class MyArrayList<ImageFolder> extends ArrayList<ImageFolder> {
        @Override
        public boolean remove(Object object) {
            boolean r = super.remove(object);
            if (selectionListener != null) {
                selectionListener.setSelectedState(false, size());
            }
            return r;
        }

        @Override
        public boolean add(ImageFolder object) {
            boolean r = super.add(object);
            if (selectionListener != null) {
                selectionListener.setSelectedState(false, size());
                if (size() == folders.size()) {
                    selectionListener.setSelectedState(true);
                }
            }
            return r;
        }

        @Override
        public void clear() {
            super.clear();
            if (selectionListener != null) {
                selectionListener.setSelectedState(false, size());
            }
        }

        /**
         * Same as clear, but lets the caller skip the host notification.
         */
        public void clear(boolean notifyListener) {
            super.clear();
            if (notifyListener) {
                if (selectionListener != null) {
                    selectionListener.setSelectedState(false, size());
                }
            }
        }
    }

    public void setSelectionListener(GalleryHost selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setItemClickListener(GalleryModeListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
