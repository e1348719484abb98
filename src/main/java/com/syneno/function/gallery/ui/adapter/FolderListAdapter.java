/*
 * Supplies the folder grid of a gallery screen, where each cell shows a folder's cover, name and
 * item count. Cells are sized so that the given number of columns, with spacing between them and a
 * margin on both sides, fills the screen width. A tap opens the folder through the mode listener,
 * or in select mode toggles the folder's checked flag and its mask. A long press enters select
 * mode, if the activity's entrance allows it, and selects the pressed folder. The selection list
 * reports every add, remove and clear to the host, and leaving select mode clears both the flags
 * and the list.
 */
package com.syneno.function.gallery.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.ui.GalleryHost;
import com.syneno.function.gallery.ui.GalleryModeListener;
import com.syneno.glide.GlideHelper;
import com.syneno.media.MediaChecker;
import com.syneno.media.MediaUtils;
import com.syneno.utils.FontUtils;

import java.util.ArrayList;

public class FolderListAdapter extends ArrayAdapter {
    private ArrayList<FolderBean> folders;
    private GalleryActivity activity;
    private int spacing;
    private int margin;
    private int itemSize;
    private int labelHeight;
    private LayoutInflater inflater;
    private Drawable folderBackground;
    private boolean selectMode;

    /**
     * Holds the folders whose checked flag this adapter set, kept in step with isChecked so that
     * clearSelection can reset every flag from this list alone.
     */
    private ArrayList<FolderBean> selectedFolders;
    private GalleryHost selectionListener;

    private GalleryModeListener folderClickListener;

    /**
     * Passed back as the first argument of onPageChanged, together with the tapped position.
     */
    private int sourceIndex = 0;
    private int columnCount;// 每行显示文件夹数

    public Object getItem(int position) {
        return getFolder(position);
    }

    public FolderListAdapter(GalleryActivity activity, ArrayList<FolderBean> folders, int columnCount, int sourceIndex) {
        super(activity, 0, folders);

        this.activity = activity;
        this.folders = folders;
        this.inflater = LayoutInflater.from(this.activity);
        this.selectedFolders = new MyArrayList<>();
        this.selectMode = false;
        this.columnCount = columnCount;
        Resources resources = activity.getResources();
        this.spacing = resources.getDimensionPixelSize(R.dimen.gallery_distance);
        this.margin = resources.getDimensionPixelSize(R.dimen.default_margin);
        // Worked example: a 1080px screen with 3 columns, 10px spacing and a 20px margin gives
        // (1080 - 20 - 40) / 3 = 340. Integer division drops any remainder, and columnCount must
        // be positive because it is the divisor.
        this.itemSize = (DimenUtils.getScreenWidth() - (this.columnCount - 1) * this.spacing - this.margin * 2) / this.columnCount;


        // Each cell's height is itemSize plus this strip, so the cover area is square and the name
        // and count sit below it.
        this.labelHeight = DimenUtils.dpToPx(this.activity, 40.5F);

        this.folderBackground = resources.getDrawable(R.drawable.gallery_floder_bg_shape);
        this.sourceIndex = sourceIndex;
    }

    public int getCount() {
        return folders.size();
    }

    /**
     * A position at or past the end yields null instead of throwing, while a negative position
     * still reaches folders.get.
     */
    public FolderBean getFolder(int position) {
        if (position < folders.size()) {
            return folders.get(position);
        }
        return null;
    }

    /**
     * The ViewHolder travels in the view's tag, so finding the child views happens only once per
     * inflated cell. Both listeners are attached again on every bind because they capture this
     * position's folder, and a recycled cell would otherwise act on the folder it showed before.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.folder_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize + labelHeight));

            viewHolder.imageLayout = convertView.findViewById(R.id.image_layout);
            viewHolder.imageView = convertView.findViewById(R.id.iv);
            viewHolder.maskView = convertView.findViewById(R.id.mask);
            viewHolder.nameView = convertView.findViewById(R.id.name);
            viewHolder.countView = convertView.findViewById(R.id.num);

            FontUtils.applyBoldFonts(viewHolder.nameView, viewHolder.countView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FolderBean folder = folders.get(position);

        viewHolder.imageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // The collage pick (entrance 4, the app's own start) keeps selection mode.
                if ((!activity.isPickEntrance() || activity.isEntranceMode4()) && !selectMode) {

                    // selectMode is false here, so the folder is set checked. The add goes through
                    // MyArrayList and reports to the host, and setSelectMode(true) then tells the
                    // host and rebinds the grid.
                    folder.setChecked(!selectMode);
                    selectedFolders.add(folder);
                    setSelectMode(!selectMode);

                }
                return true;
            }
        });

        viewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 如果当前处于编辑模式
                if (selectMode) {
                    folder.setChecked(!folder.isChecked());
                    // Only the clicked cell's mask is changed, without a full rebind. v is the
                    // image layout, so this relies on the mask lying inside it.
                    v.findViewById(R.id.mask).setVisibility(folder.isChecked() ? View.VISIBLE : View.GONE);
                    if (folder.isChecked()) {
                        selectedFolders.add(folder);
                    } else {
                        selectedFolders.remove(folder);
                    }
                }
                // 如果当前处于非编辑模式
                else {
                    folderClickListener.onPageChanged(sourceIndex, position);
                }
            }
        });

        // The mask is recomputed on every bind because cells are recycled. Outside select mode it
        // stays hidden whatever checked flag a folder still carries.
        if (selectMode) {
            boolean isChecked = folder.isChecked();
            viewHolder.maskView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.maskView.setVisibility(View.GONE);
        }

        viewHolder.nameView.setText(folder.getName());
        viewHolder.countView.setText("(" + folder.getCount() + ")");

        // The default icon stays as the background until Glide fills the image.
        viewHolder.imageView.setBackgroundResource(R.drawable.album_icon_default);
        String imagePath = folder.getCover().getPath();
        // A GIF cover goes by path so it can animate, everything else is decoded as a bitmap
        if (MediaUtils.getFileType(imagePath) != null && MediaChecker.isAnimated(MediaUtils.getFileType(imagePath).fileType)) {
            GlideHelper.withRequests((Activity) getContext())
                    .load(imagePath)
                    .into(viewHolder.imageView);
        } else {
            Uri uri = Uri.parse(imagePath);

            GlideHelper.withRequests((Activity) getContext())
                    .asBitmap()
                    .load(uri.toString())
                    .into(viewHolder.imageView);
        }

        return convertView;
    }

    /**
     * A null list counts as empty, as does a list of size zero.
     */
    public boolean isEmpty() {
        return folders == null || folders.size() == 0;
    }

    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    // 刷新文件夹集合
    public void setFolders(final ArrayList<FolderBean> images) {
        // Only the list reference is swapped. selectedFolders and the checked flags are left as
        // they are.
        this.folders = images;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        View imageLayout;
        ImageView imageView;
        ImageView maskView;
        TextView nameView;

        TextView countView;
    }

    /**
     * Does nothing when the mode is unchanged, so repeated calls do not notify the host again.
     * When leaving select mode, the selection is cleared first, so the host receives a count of 0
     * before setCheckedState(false).
     */
    public void setSelectMode(boolean mode) {
        if (mode != selectMode) {
            selectMode = mode;
            if (!selectMode) {
                clearSelection();
            }
            if (selectionListener != null) {
                selectionListener.setCheckedState(selectMode);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Flags are reset before the list is emptied, because after clear() the folders can no longer
     * be reached from here. The clear reports a size of 0 to the host.
     */
    public void clearSelection() {
        int count = selectedFolders.size();
        for (int i = 0; i < count; i++) {
            selectedFolders.get(i).setChecked(false);
        }
        selectedFolders.clear();
    }

    public void setSelectionListener(GalleryHost listener) {
        this.selectionListener = listener;
    }

    public void setFolderClickListener(GalleryModeListener listener) {
        folderClickListener = listener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Returns a plain ArrayList copy, so a caller that edits it neither changes the selection nor
     * triggers host callbacks.
     */
    public ArrayList<FolderBean> getSelectedFolders() {
        ArrayList<FolderBean> selected = new ArrayList<>();
        int count = selectedFolders.size();
        for (int i = 0; i < count; i++) {
            selected.add(selectedFolders.get(i));
        }
        return selected;
    }

    /**
     * Folders that are already checked are skipped, so none is added twice. With 5 folders and 2
     * checked, the loop adds 3 and the host sees sizes 3, 4 and 5, with setSelectedState(true) at
     * 5.
     */
    public void selectAll(boolean isSelectAll) {
        if (folders == null) {
            return;
        }
        if (isSelectAll) {
            int count = folders.size();
            for (int i = 0; i < count; i++) {
                FolderBean folder = folders.get(i);
                if (!folder.isChecked()) {
                    folder.setChecked(true);
                    selectedFolders.add(folder);
                }
            }
        } else {
            clearSelection();
        }
        notifyDataSetChanged();
    }

    /**
     * An inner, non-static class, so it can read the adapter's selectionListener and folders.
     */
    class MyArrayList<ImageFolder> extends ArrayList<ImageFolder> {

        public boolean remove(Object object) {
            boolean result = super.remove(object);

            if (selectionListener != null) {
                // The new size is reported even when the object was not in the list and the result
                // is false.
                selectionListener.setSelectedState(false, size());
            }
            return result;
        }

        public boolean add(ImageFolder object) {
            boolean result = super.add(object);

            if (selectionListener != null) {
                selectionListener.setSelectedState(false, size());
                // After every add the two-argument call is made first. The one-argument call with
                // true follows only when the list's size equals the number of folders shown.
                if (size() == folders.size()) {
                    selectionListener.setSelectedState(true);
                }
            }
            return result;
        }

        public void clear() {
            super.clear();

            if (selectionListener != null) {
                selectionListener.setSelectedState(false, size());
            }
        }

        /**
         * Empties the list like clear(), but notifies the host only when tellObserver is true.
         */
        public void clear(boolean tellObserver) {
            super.clear();

            if (tellObserver && selectionListener != null) {
                selectionListener.setSelectedState(false, size());
            }
        }
    }
}
