/*
 * Runs a two-level gallery page: a background folder query fills a grid, and tapping a folder
 * switches through modeListener to a list of that folder's photos grouped by date. The fields
 * mode, selectedFolder, folders and needsLoad tie the paths together. clearSelection and
 * onSelectionChanged reload whatever the current mode shows, and loadPhotosOfFolder reuses a
 * folder's cached thumbnails unless they are missing or dirty. Each background result is applied
 * only if it still fits the current state. Selection, sharing and deletion act on the current
 * mode's adapter, and deletion edits the cached lists in place before regrouping.
 */
package com.syneno.function.gallery.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syneno.R;
import com.syneno.app.BaseFragment;
import com.syneno.bean.DayDate;
import com.syneno.bean.FolderBean;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.ui.adapter.FolderListAdapter;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.view.MediaQueries;
import com.syneno.function.share.ShareHelper;
import com.syneno.function.share.ui.ShareAdapter;
import com.syneno.function.share.ui.ShareImageItem;
import com.syneno.media.MediaCallback;
import com.syneno.storage.StoragePaths;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.FileListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Gallery page that shows media folders in a grid and, after a folder is picked, that folder's
 * photos grouped by date. It supports selecting, sharing and deleting items in both views.
 */
public class AlbumListPage extends BaseFragment {

    /**
     * Android re-creates fragments through this no-argument constructor, so host and callback stay
     * null after such a re-creation. Uses of galleryCallback are null-checked for that reason.
     */
    public AlbumListPage() {
    }

    /**
     * The host becomes the selection listener of both adapters, and the callback receives load and
     * refresh notices.
     */
    public AlbumListPage(GalleryHost galleryHost, GalleryCallback callback) {
        this.galleryHost = galleryHost;
        this.galleryCallback = callback;
    }

    private View rootView;
    private View emptyView;
    private View sharePanel;
    private View shadeView;
    private View photoListLayout;
    private GridView shareGridView;

    private GalleryActivity activity;

    private ShareAdapter shareAdapter;
    private FolderListAdapter folderAdapter;
    private ListGridAdapter photoAdapter;
    private DayDate sortConfig;
    private GridView folderGrid;
    private ListView photoList;

    private ProgressDialog progressDialog;
    private AlertDialog deleteDialog;
    private ArrayList<FolderBean> folders;

    /**
     * View mode: 0 is the folder grid and 1 is the photo list of one folder. Back handling,
     * loading and deletion all branch on this value.
     */
    private int mode = 0;
    /**
     * Column count used for every date grouping and for the photo adapter.
     */
    private final int columnCount = 4;
    /**
     * Index into folders of the folder shown in mode 1, or -1 while the folder grid is shown. Code
     * that reads folders.get(selectedFolder) relies on this being a valid index in mode 1.
     */
    private int selectedFolder = -1;

    /**
     * Returns to the folder grid and clears the folder selection. The photo list is hidden before
     * the grid is shown, and data is loaded last so it lands in the visible grid.
     */
    public void showFolders() {
        mode = 0;
        selectedFolder = -1;
        setPhotoListVisible(false);
        setFolderGridVisible(true);
        // clearSelection starts the folder query only when no folder adapter exists yet or
        // needsLoad is set; otherwise the grid keeps its data.
        clearSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a GalleryActivity, or this cast throws ClassCastException.
        activity = (GalleryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root view is kept across view re-creation. It must be detached from its old
        // parent first, because adding a view that still has a parent throws
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_other_gallery, container, false);
        }
        // Views are looked up again on every call, whether the root was just inflated or reused.
        bindViews(rootView);
        // From here on clearSelection may start loads; before this point it returns without
        // loading.
        viewReady = true;
        // Every new view starts in folder mode and is flagged for loading, so the next clearSelection()
        // runs a fresh folder query.
        mode = 0;
        setPhotoListVisible(false);
        setFolderGridVisible(true);
        setNeedsLoad(true);
        if (galleryCallback != null) {
            galleryCallback.onLoaded(1);
        }
        return rootView;
    }

    private void bindViews(View view) {
        // Only the folder grid and the shade are looked up here; the photo list, empty view and
        // share panel are found when first needed.
        rootView = view;

        folderGrid = rootView.findViewById(R.id.folder_gridview);

        shadeView = view.findViewById(R.id.shade);
    }

    @Override
    public boolean onLongClick(View view) {
        // Navigate-up is consumed only in photo mode, where it switches back to the folder grid
        // with no folder selected.
        if (mode == 1) {
            modeListener.onPageChanged(0, -1);
            return true;
        }
        return false;
    }

    @Override
    public void onCancelClick(View view) {
        // An open share panel is closed first. Unlike onKeyDown, this button then still goes on to
        // the per-mode back handling.
        if (sharePanel != null && sharePanel.getVisibility() == View.VISIBLE) {
            sharePanel.setVisibility(View.GONE);
            shadeView.setVisibility(View.GONE);
        }
        // The adapter gets the first chance to consume back, for example to leave edit mode. If it
        // declines, the activity finishes, even in photo mode.
        if (mode == 0) {
            if (folderAdapter != null) {
                if (folderAdapter.isSelectMode()) {
                    activity.clearFolderAdapterChecked(folderAdapter);
                } else {
                    activity.finish();
                }
            } else {
                activity.finish();
            }
        } else if (mode == 1) {
            if (photoAdapter != null) {
                if (photoAdapter.isSelectionMode()) {
                    activity.clearAdapterChecked(photoAdapter);
                } else {
                    activity.finish();
                }
            } else {
                activity.finish();
            }
        }
    }

    @Override
    public void onDoubleClick(View view) {
        ensureShareView();
        // ensureShareView must run first, since it sets shareGridView, which updateShareList fills
        // with the share targets for the activity's two selected counts.
        updateShareList(activity.getSelectedSegmentCount(), activity.getSelectedBaseCount());
    }

    @Override
    public void onDeleteClick(View view) {
        showDeleteDialog();
    }

    /**
     * Hardware back closes the share panel first. In photo mode the key is always consumed: either
     * the adapter handles it or the view falls back to the folder grid. In folder mode the key is
     * passed on when the adapter declines.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fragment that is not attached never consumes the key.
        if (isAdded() && keyCode == KeyEvent.KEYCODE_BACK) {
            if (sharePanel != null && sharePanel.getVisibility() == View.VISIBLE) {
                sharePanel.setVisibility(View.GONE);
                shadeView.setVisibility(View.GONE);
                return true;
            }
            if (mode == 0) {
                if (folderAdapter != null) {
                    if (folderAdapter.isSelectMode()) {
                        activity.clearFolderAdapterChecked(folderAdapter);
                        return true;
                    }
                }
            } else if (mode == 1) {
                if (photoAdapter != null) {
                    if (photoAdapter.isSelectionMode()) {
                        activity.clearAdapterChecked(photoAdapter);
                        return true;
                    } else {
                        modeListener.onPageChanged(0, -1);
                        return true;
                    }
                }
            }
        }
        // Reached for other keys, for folder mode without a selection, and for photo mode before a
        // photo adapter exists, so the activity handles them.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of request 101. An extra "need_refresh" of 1 marks the current folder dirty and
        // reloads. A value of 3 does the same and also tells the callback that page 0 changed. Any
        // other value, or no data, does nothing.
        if (requestCode == 101) {
            if (data != null) {
                int requestPolicy = data.getIntExtra("need_refresh", 0);
                if (requestPolicy == 1) {
                    // Dirty marking also sets needsLoad, so the clearSelection call after it
                    // reloads the current mode instead of reusing the cached data.
                    setCheckedState(true);
                    clearSelection();
                } else if (requestPolicy == 3) {
                    setCheckedState(true);
                    clearSelection();
                    if (galleryCallback != null) {
                        galleryCallback.onRefresh(0);
                    }
                }
            }
        }
    }

    @Override
    public ListGridAdapter getGridAdapter() {
        return photoAdapter;
    }

    @Override
    public void refresh() {
        // Before the fragment is attached nothing is loaded.
        if (isAdded()) {
            clearSelection();
        }
    }

    @Override
    public void onThumbnailClick(ThumbnailBean bean, int page) {
    }

    @Override
    public void clearSelection() {
        // A load runs only while there is no folder adapter yet or a load was requested, and only
        // once the views are bound.
        if (folderAdapter == null || needsLoad) {
            // Without bound views the call returns early and keeps needsLoad, so the request
            // survives until the view exists.
            if (!viewReady) {
                return;
            }
            if (mode == 0) {
                // The flag is cleared before the async query starts, so repeated calls do not
                // start duplicate folder queries.
                needsLoad = false;
                if (activity != null) {
                    AsyncTask<String, Integer, ArrayList<FolderBean>> folderTask = createFolderLoader();
                    // Each load uses a new task instance from createFolderLoader on the shared
                    // executor.
                    folderTask.executeOnExecutor(AsyncTask.EXECUTOR, activity.getMediaQueryType());
                }
            } else if (mode == 1) {
                // In photo mode needsLoad is not cleared here; loadPhotosOfFolder itself chooses
                // between the cache and a query.
                loadPhotosOfFolder(selectedFolder);
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        // Unlike clearSelection, this reloads every time, without checking needsLoad, the adapter
        // or viewReady.
        if (mode == 0) {
            needsLoad = false;
            if (activity != null) {
                AsyncTask<String, Integer, ArrayList<FolderBean>> folderTask = createFolderLoader();
                folderTask.executeOnExecutor(AsyncTask.EXECUTOR, activity.getMediaQueryType());
            }
        } else if (mode == 1) {
            loadPhotosOfFolder(selectedFolder);
        }
    }

    @Override
    public void setNeedsLoad(boolean needsLoad) {
        this.needsLoad = needsLoad;
    }

    /**
     * Marks the open folder dirty so the next loadPhotosOfFolder() re-queries instead of using
     * cached thumbnails. folders must already be loaded whenever selectedFolder is not -1.
     */
    public void setCheckedState(boolean state) {
        // Only the open folder is flagged and the other folders keep their cache; needsLoad is set
        // whatever state is passed.
        if (selectedFolder != -1) {
            FolderBean fb = folders.get(selectedFolder);
            fb.setDirty(state);
        }
        setNeedsLoad(true);
    }

    @Override
    public int getSelectionCount() {
        int count = 0;
        if (mode == 0) {
            // In folder mode this is the number of loaded folders, not of checked ones.
            count = folders != null ? folders.size() : 0;
        } else if (mode == 1) {
            // In photo mode this assumes selectedFolder is a valid index into a loaded folders
            // list.
            FolderBean folderBean = folders.get(selectedFolder);
            // In photo mode it is the number of cached thumbnails of the open folder, or 0 before
            // they are loaded.
            count = folderBean.getThumbnails() != null ? folderBean.getThumbnails().size() : 0;
        }
        return count;
    }

    /**
     * Shows the photos of folders[folderPos]. Cached thumbnails are grouped synchronously.
     * Otherwise the list is emptied and the media store is queried in the background. Nothing
     * happens before folders are loaded.
     */
    public void loadPhotosOfFolder(final int folderPos) {
        if (folders != null) {
            // folderPos must be a valid index into folders, or this throws.
            final FolderBean folder = folders.get(folderPos);
            boolean needAsync = false;
            // Missing, empty or dirty thumbnail lists force a fresh query.
            if (folder.getThumbnails() == null || folder.getThumbnails().size() == 0 || folder.isDirty()) {
                needAsync = true;
            }
            if (!needAsync) {
                // accessOrder false keeps date keys in insertion order, matching the order in
                // which groupByDate adds them. The load factor is 1.
                LinkedHashMap<String, Integer> pos = new LinkedHashMap<>(5, 1, false);
                if (sortConfig == null) {
                    // The sort reference is created once and reused for later groupings of cached
                    // thumbnails.
                    sortConfig = new DayDate();
                }
                // The sections list and the position map are built together and always handed to
                // the adapter as a pair.
                ArrayList<Object> dd = activity.buildSections(folder.getThumbnails(), pos, sortConfig, columnCount);
                if (photoAdapter == null) {
                    // The photo adapter is created on the first grouped result and afterwards
                    // reused with new items.
                    photoAdapter = new ListGridAdapter(dd, pos, columnCount, activity, sortConfig.getTimeMillis());
                    photoAdapter.setGridPosition(1);
                    photoAdapter.setSelectionListener(galleryHost);
                } else {
                    photoAdapter.setItems(dd, pos, sortConfig.getTimeMillis());
                }
                if (photoList != null) {
                    // The adapter is set on the list again each time, which makes the list rebind
                    // to the new items.
                    photoList.setAdapter(photoAdapter);
                }
            } else {
                // Before the background query starts, the existing adapter is given empty data so
                // the previous folder's photos are not shown meanwhile. Folders under the app's
                // own directory also notify the callback for page 0.
                if (photoAdapter != null) {
                    if (folder.getPath().startsWith(StoragePaths.getAppDir())) {
                        if (galleryCallback != null) {
                            galleryCallback.onRefresh(0);
                        }
                    }
                    LinkedHashMap<String, Integer> pos = new LinkedHashMap<>(5, 1, false);
                    ArrayList<Object> dd = new ArrayList<>();
                    // A new DayDate at the current time replaces the sort reference used by the
                    // adapter.
                    sortConfig = new DayDate(System.currentTimeMillis());
                    photoAdapter.setItems(dd, pos, sortConfig.getTimeMillis());
                }

                // Raw AsyncTask: the task calls only the Object-typed methods, so each one casts
                // and forwards to the typed overload below it.
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return doInBackground((String[]) params);
                    }

                    protected ArrayList<ThumbnailBean> doInBackground(String... params) {
                        // The media type arrives as a decimal string. Only 0 to 4 select a query.
                        // Any other value leaves results null, which shows the empty view.
                        int type = Integer.parseInt(params[0]);
                        ArrayList<ThumbnailBean> results = null;
                        if (type == 0) {
                            results = MediaQueries.queryThumbnails(activity, folder.getBucketId());
                        } else if (type == 1) {
                            results = MediaQueries.queryImageThumbnails(activity, folder.getBucketId());
                        } else if (type == 2) {
                            results = MediaQueries.queryVideoThumbnails(activity, folder.getBucketId());
                        } else if (type == 3) {
                            results = MediaQueries.queryThumbnailsByPath(activity, folder.getBucketId(), folder.getPath());
                        } else if (type == 4) {
                            results = MediaQueries.queryThumbnailsFiltered(activity, folder.getBucketId(), false);
                        }
                        return results;
                    }

                    @Override
                    protected void onPostExecute(Object folders) {
                        onPostExecute((ArrayList) folders);
                    }

                    protected void onPostExecute(ArrayList<ThumbnailBean> folders) {
                        // folderPos is captured at launch, so the result is dropped if the user
                        // has since gone back to the grid or opened another folder. For example, a
                        // query started for folder 2 is ignored once selectedFolder is 5 or -1.
                        if (mode != 1 || selectedFolder != folderPos) {
                            return;
                        }
                        if (folders == null || folders.size() == 0) {
                            // With an existing adapter the list is already empty at this point,
                            // because its items were cleared before the query.
                            ensureEmptyView().setVisibility(View.VISIBLE);
                            // An empty result keeps needsLoad set, so the next clearSelection() tries
                            // again.
                            setNeedsLoad(true);
                            return;
                        }
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        // The result is cached on the folder, so a later open reuses it while the
                        // folder is not dirty.
                        folder.setThumbnails(folders);
                        // The folder's stored count is synced with the number of thumbnails
                        // actually returned. Deletion progress later uses this count.
                        if (folder.getCount() != folders.size()) {
                            folder.setCount(folders.size());
                        }
                        LinkedHashMap<String, Integer> pos = new LinkedHashMap<>(5, 1, false);
                        if (sortConfig == null) {
                            sortConfig = new DayDate();
                        }
                        ArrayList<Object> dd = activity.buildSections(folders, pos, sortConfig, columnCount);
                        if (photoAdapter == null) {
                            photoAdapter = new ListGridAdapter(dd, pos, columnCount, activity, sortConfig.getTimeMillis());
                            photoAdapter.setGridPosition(1);
                            photoAdapter.setSelectionListener(galleryHost);
                        } else {
                            photoAdapter.setItems(dd, pos, sortConfig.getTimeMillis());
                        }
                        if (photoList != null) {
                            photoList.setAdapter(photoAdapter);
                        }
                    }
                }.executeOnExecutor(AsyncTask.EXECUTOR, new String[]{activity.getMediaQueryType()});
            }
        }
    }

    private void setPhotoListVisible(boolean visible) {
        if (visible) {
            if (photoList == null) {
                // A ViewStub can be inflated only once and then leaves the hierarchy. Afterwards
                // its id finds nothing, so the already inflated layout is looked up by its own id.
                ViewStub vs = rootView.findViewById(R.id.photo_list_viewstub_id);
                if (vs == null) {
                    photoListLayout = rootView.findViewById(R.id.photo_list_layout_id);
                } else {
                    photoListLayout = vs.inflate();
                }
                // Later calls reuse photoList and only toggle the layout's visibility.
                photoList = photoListLayout.findViewById(R.id.list);
            }
            photoListLayout.setVisibility(View.VISIBLE);
        } else {
            if (photoListLayout != null) {
                photoListLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a fresh task for each load, since a task instance can run only once. It queries
     * folders for the media type passed as the first parameter.
     */
    public AsyncTask<String, Integer, ArrayList<FolderBean>> createFolderLoader() {
        return new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return doInBackground((String[]) params);
            }

            protected ArrayList<FolderBean> doInBackground(String... params) {
                int type = Integer.parseInt(params[0]);
                ArrayList<FolderBean> results = null;
                if (type == 0) {
                    // Types 0 and 3 run the same folder query; only the photo query treats type 3
                    // differently, by also passing the folder's path.
                    results = MediaQueries.queryFolders(activity);
                } else if (type == 1) {
                    results = MediaQueries.queryImageFolders(activity);
                } else if (type == 2) {
                    results = MediaQueries.queryVideoFolders(activity);
                } else if (type == 3) {
                    results = MediaQueries.queryFolders(activity);
                } else if (type == 4) {
                    results = MediaQueries.queryFoldersFiltered(activity, false);
                }
                return results;
            }

            @Override
            protected void onPostExecute(Object folders) {
                onPostExecute((ArrayList) folders);
            }

            protected void onPostExecute(ArrayList<FolderBean> folders) {
                // An empty or failed query shows the empty view and leaves folders and the adapter
                // unchanged.
                if (folders == null || folders.size() == 0) {
                    ensureEmptyView().setVisibility(View.VISIBLE);
                    return;
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                // The list is replaced as a whole, so folder positions, selectedFolder included,
                // refer to the latest query.
                AlbumListPage.this.folders = folders;
                if (folderAdapter == null) {
                    // The adapter is sized to the grid's current column count.
                    folderAdapter = new FolderListAdapter(activity, folders, folderGrid.getNumColumns(), 1);
                    folderAdapter.setSelectionListener(galleryHost);
                    // Folder taps go to modeListener, which switches to photo mode for the tapped
                    // folder.
                    folderAdapter.setFolderClickListener(modeListener);
                } else {
                    folderAdapter.setFolders(folders);
                }
                if (folderGrid != null) {
                    folderGrid.setAdapter(folderAdapter);
                }
            }
        };
    }

    /**
     * Switches between folder mode and photo mode. A request for the current mode is ignored, so
     * repeated taps do not reload. The activity is told first, then the views are swapped and data
     * is loaded for the new mode.
     */
    public GalleryModeListener modeListener = new GalleryModeListener() {
        @Override
        public void onPageChanged(int mode, int selectedFolder) {
            if (mode != AlbumListPage.this.mode) {
                AlbumListPage.this.mode = mode;
                activity.onTabChanged(AlbumListPage.this.mode, selectedFolder);
                if (AlbumListPage.this.mode == 0) {
                    // selectedFolder is reset before clearSelection runs, so no later read treats
                    // the old folder as open.
                    AlbumListPage.this.selectedFolder = -1;
                    setPhotoListVisible(false);
                    setFolderGridVisible(true);
                    AlbumListPage.this.clearSelection();
                } else if (AlbumListPage.this.mode == 1) {
                    // selectedFolder is set before the load starts, because the photo task
                    // compares its result against it on completion.
                    AlbumListPage.this.selectedFolder = selectedFolder;
                    setPhotoListVisible(true);
                    setFolderGridVisible(false);
                    loadPhotosOfFolder(selectedFolder);
                }
            }
        }
    };

    /**
     * Inflates the empty-state view on first use, with the same ViewStub fallback as the photo
     * list, and fills its texts once.
     */
    private View ensureEmptyView() {
        if (emptyView == null) {
            ViewStub emptyStub = rootView.findViewById(R.id.empty_gallery_viewstub_id);
            if (emptyStub != null) {
                emptyView = emptyStub.inflate();
            } else {
                emptyView = rootView.findViewById(R.id.empty_gallery_layout_id);
            }
            if (emptyView != null) {
                // Texts and the button are set up only when the view is first found; later calls
                // return the same view unchanged.
                TextView emptyTitle = emptyView.findViewById(R.id.empty_title);
                TextView emptyContent = emptyView.findViewById(R.id.empty_content);
                View emptyBt = emptyView.findViewById(R.id.empty_bt);
                emptyTitle.setText(R.string.gallery_empty_title);
                emptyContent.setText(R.string.gallery_empty_content);
                emptyBt.setVisibility(View.VISIBLE);
                emptyBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
        return emptyView;
    }

    /**
     * Inflates the share panel on first use and always shows it with the shade.
     */
    private void ensureShareView() {
        if (sharePanel == null) {
            ViewStub shareStub = rootView.findViewById(R.id.share_iamge_viewstub_id);
            if (shareStub != null) {
                sharePanel = shareStub.inflate();
            } else {
                sharePanel = rootView.findViewById(R.id.share_iamge_layout_id);
            }
            shareGridView = sharePanel.findViewById(R.id.share_gridview);
            // The share grid's parent must be a LinearLayout, or this cast throws.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shareGridView.getLayoutParams();
            // The grid takes two thirds of the screen height minus the title height. For example,
            // 1920 * 2 / 3 = 1280, minus 120 for the title, gives 1160 px.
            lp.height = MediaQueries.screenHeight * 2 / 3 - activity.getResources().getDimensionPixelSize(R.dimen.share_textview_height);
            shareGridView.setLayoutParams(lp);
            shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long item) {
                    // Only ShareImageItem cells react to taps.
                    if (v instanceof ShareImageItem) {
                        ShareImageItem imageItem = (ShareImageItem) v;
                        ShareImageItem.ShareItemData itemData = imageItem.getItemData();
                        // For an app that is not installed only the toast appears; the panel and
                        // edit mode stay as they are.
                        if (ShareHelper.isAppInstalled(activity, itemData.getPackageName())) {
                            boolean shareState = ShareHelper.shareImages(activity, itemData.getPackageName(), itemData.getClassName(), collectSelectedUris(), activity.getSelectedSegmentCount(), activity.getSelectedBaseCount());
                            // After a share attempt, edit mode ends and the panel closes whether
                            // or not sharing succeeded. A failed share shows the same toast as a
                            // missing app.
                            photoAdapter.setSelectionMode(false);
                            sharePanel.setVisibility(View.GONE);
                            shadeView.setVisibility(View.GONE);
                            if (!shareState) {
                                Toast.makeText(activity, R.string.not_install, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.not_install, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Any touch on the shade closes the panel and is consumed, so touches do not reach the
            // views underneath.
            shadeView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sharePanel.setVisibility(View.GONE);
                    shadeView.setVisibility(View.GONE);
                    return true;
                }
            });
        }
        sharePanel.setVisibility(View.VISIBLE);
        shadeView.setVisibility(View.VISIBLE);
    }

    private void updateShareList(int activityId, int fragmentId) {
        if (shareAdapter == null) {
            // The adapter is created on first use and afterwards only gets a new item list; the
            // activity's two counts pass straight to getShareItems.
            shareAdapter = new ShareAdapter(activity, ShareHelper.getShareItems(activity, activityId, fragmentId));
            shareGridView.setAdapter(shareAdapter);
        } else {
            shareAdapter.setItems(ShareHelper.getShareItems(activity, activityId, fragmentId));
            shareAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the URIs of the selected photos in selection order. In folder mode it returns null.
     */
    private ArrayList<Uri> collectSelectedUris() {
        ArrayList<Uri> selectedUris = null;
        if (mode == 1) {
            ArrayList<ThumbnailBean> items = photoAdapter.getSelectedThumbnails();
            int size = items.size();
            selectedUris = new ArrayList<Uri>(size);
            for (int i = 0; i < size; i++) {
                // Inserting at i is the same as appending, since i always equals the current size.
                selectedUris.add(i, items.get(i).getUri());
            }
        }
        return selectedUris;
    }

    /**
     * The panel is closed only while the shade is visible.
     */
    public void hidePanels() {
        if (shadeView != null && shadeView.getVisibility() == View.VISIBLE) {
            // The share panel may not exist yet, so it is checked separately from the shade.
            if (sharePanel != null) {
                sharePanel.setVisibility(View.GONE);
            }
            if (shadeView != null) {
                shadeView.setVisibility(View.GONE);
            }
        }
    }

    public void setAllSelected(boolean selectAll) {
        if (mode == 0) {
            if (folderAdapter != null) {
                // Selecting all applies to the current mode's adapter; a missing adapter is
                // skipped.
                folderAdapter.selectAll(selectAll);
            }
        } else if (mode == 1) {
            if (photoAdapter != null) {
                photoAdapter.setAllSelected(selectAll);
            }
        }
    }

    public void showActions() {
        if (mode == 0) {
            if (folderAdapter != null) {
                // The current mode's adapter is handed to the same activity methods that back
                // handling uses to leave selection.
                activity.clearFolderAdapterChecked(folderAdapter);
            }
        } else if (mode == 1) {
            if (photoAdapter != null) {
                activity.clearAdapterChecked(photoAdapter);
            }
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns null when folderPos is past the end of the list.
     */
    public String getFolderName(int folderPos) {
        String name = null;
        // folders must be loaded. For example, with 3 folders a position of 3 gives null, while a
        // negative position throws.
        if (folders.size() > folderPos) {
            name = folders.get(folderPos).getName();
        }
        return name;
    }

    public int getSelectedFolder() {
        return selectedFolder;
    }

    private void setFolderGridVisible(boolean visible) {
        // Before bindViews has run the grid is null and nothing changes.
        if (folderGrid != null) {
            if (visible) {
                folderGrid.setVisibility(View.VISIBLE);
            } else {
                folderGrid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The dialog is built once and reused. The confirm handler reads mode when clicked, so it
     * deletes in whichever view is current at that moment.
     */
    public void showDeleteDialog() {
        if (deleteDialog == null) {
            AlertDialog.Builder delDialog = new AlertDialog.Builder(activity);
            delDialog.setTitle(R.string.tip);
            delDialog.setMessage(R.string.gallery_delete_dialog_message);
            delDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button only dismisses the dialog; nothing is deleted.
                    deleteDialog.dismiss();
                }
            });
            delDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelected(mode);
                    deleteDialog.dismiss();
                }
            });
            deleteDialog = delDialog.create();
            deleteDialog.setCancelable(true);
            // Back cancels the dialog, but touches outside it do not.
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        } else {
            // A reused dialog is shown again with the same handlers.
            deleteDialog.show();
        }
    }

    /**
     * Deletes the selected photos (mode 1) or whole folders (mode 0) in the background. A modal
     * progress dialog shows one step per item.
     */
    private void deleteSelected(int mode) {
        if (mode == 1) {
            final ArrayList<ThumbnailBean> selected = photoAdapter.getSelectedThumbnails();
            // With nothing selected, no task or progress dialog is started.
            if (selected.size() == 0) return;
            // selectedFolder must be valid here, which holds in photo mode after a folder was
            // opened.
            final FolderBean folder = folders.get(selectedFolder);
            final ArrayList<ThumbnailBean> photos = folder.getThumbnails();
            // A folder without cached thumbnails deletes nothing, so no task starts.
            if (photos == null) return;
            // Deleting from a folder under the app's directory notifies the callback for page 0
            // before the task starts.
            if (folder.getPath().startsWith(StoragePaths.getAppDir())) {
                if (galleryCallback != null) {
                    galleryCallback.onRefresh(0);
                }
            }
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return doInBackground((Void[]) params);
                }

                @Override
                protected void onProgressUpdate(Object[] progresses) {
                    onProgressUpdate((Integer[]) progresses);
                }

                @Override
                protected void onPostExecute(Object deleted) {
                    onPostExecute((ArrayList) deleted);
                }

                protected void onProgressUpdate(Integer... progresses) {
                    // Each processed file adds 1, against a maximum equal to the number of
                    // selected photos.
                    progressDialog.setProgress(progressDialog.getProgress() + progresses[0]);
                    super.onProgressUpdate(progresses);
                }

                protected ArrayList<ThumbnailBean> doInBackground(Void... params) {
                    final ArrayList<ThumbnailBean> alLDelete = new ArrayList<>();
                    MediaQueries.deleteMedia(activity, FileListUtils.toList(selected), new MediaCallback<ThumbnailBean>() {
                        @Override
                        public void onItemProcessed(ThumbnailBean bean, boolean success) {
                            // Every processed file moves the bar by 1, whether or not it was
                            // deleted.
                            publishProgress(new Integer[]{1});
                            if (success) {
                                // Only files whose deletion succeeded are returned. Failed ones
                                // stay in the folder's list and stay visible.
                                alLDelete.add(bean);
                            }
                        }

                        @Override
                        public void onFinished(boolean success) {
                        }
                    }, false);
                    // The returned list holds only the successful deletions, which are removed
                    // from the cached photos afterwards.
                    return alLDelete;
                }

                protected void onPostExecute(ArrayList<ThumbnailBean> deleted) {
                    if (progressDialog.isShowing()) {
                        // The progress dialog is dismissed before the list is regrouped.
                        progressDialog.dismiss();
                    }
                    // The cached thumbnail list is edited in place and regrouped, so the view
                    // updates without a new query. needsLoad still requests a fresh load later.
                    photos.removeAll(deleted);
                    if (photos.size() == 0) {
                        ensureEmptyView().setVisibility(View.VISIBLE);
                    }
                    setNeedsLoad(true);
                    photoAdapter.clearSelection();
                    LinkedHashMap<String, Integer> pos = new LinkedHashMap<>(5, 1, false);
                    if (sortConfig == null) {
                        sortConfig = new DayDate();
                    }
                    ArrayList<Object> dd = activity.buildSections(photos, pos, sortConfig, columnCount);
                    // The photos are regrouped from the edited cache with the current sort
                    // reference.
                    photoAdapter.setItems(dd, pos, sortConfig.getTimeMillis());
                    // Edit mode ends after the view has its new items.
                    photoAdapter.setSelectionMode(false);
                    super.onPostExecute(deleted);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // One progress dialog is shared by both delete paths. It is created once;
                    // later runs dismiss it if it is showing, set the title and maximum again, and
                    // show it with progress back at 0.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        // For example, 4 selected photos give a maximum of 4, and four steps of 1
                        // fill the bar.
                        progressDialog.setMax(selected.size());
                        progressDialog.setTitle(R.string.doing_delete);
                        progressDialog.setProgress(0);
                        progressDialog.show();
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog.setTitle(R.string.doing_delete);
                        progressDialog.setMax(selected.size());
                        progressDialog.show();
                        progressDialog.setProgress(0);
                    }
                }
            }.executeOnExecutor(AsyncTask.EXECUTOR, new Void[0]);
        } else if (mode == 0) {
            final ArrayList<FolderBean> selected = folderAdapter.getSelectedFolders();
            int itemSize = selected.size();
            if (itemSize == 0) return;
            // The progress maximum is the sum of the selected folders' stored counts. For example,
            // folders of 10, 5 and 2 items give a maximum of 17.
            int total = 0;
            boolean appRelated = false;
            for (int i = 0; i < itemSize; i++) {
                FolderBean folder = selected.get(i);
                // One folder under the app's directory is enough to notify the callback once for
                // page 0.
                if (folder.getPath().startsWith(StoragePaths.getAppDir())) {
                    appRelated = true;
                }
                total += folder.getCount();
            }
            if (appRelated) {
                if (galleryCallback != null) {
                    galleryCallback.onRefresh(0);
                }
            }
            // Selection and edit mode are cleared before the task runs. The selected list was
            // already taken and stays captured for the task.
            folderAdapter.clearSelection();
            folderAdapter.setSelectMode(false);
            // A final copy of the total, for use inside the anonymous task.
            final int total2 = total;
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return doInBackground((Void[]) params);
                }

                @Override
                protected void onProgressUpdate(Object[] progresses) {
                    onProgressUpdate((Integer[]) progresses);
                }

                @Override
                protected void onPostExecute(Object deleted) {
                    onPostExecute((ArrayList) deleted);
                }

                protected void onProgressUpdate(Integer... progresses) {
                    progressDialog.setProgress(progressDialog.getProgress() + progresses[0]);
                    super.onProgressUpdate(progresses);
                }

                protected ArrayList<FolderBean> doInBackground(Void... params) {
                    int selectedSize = selected.size();
                    ArrayList<FolderBean> folderDeleted = new ArrayList<>(selectedSize);
                    for (int i = 0; i < selectedSize; i++) {
                        final FolderBean folder = selected.get(i);
                        // The stored count is read before deletion, and both the comparison and
                        // the remainder below use this value.
                        final int folderSize = folder.getCount();
                        int deleted = 0;
                        deleted = MediaQueries.deleteFolder(activity, folder, new MediaCallback<ThumbnailBean>() {
                            @Override
                            public void onItemProcessed(ThumbnailBean bean, boolean success) {
                                publishProgress(new Integer[]{1});
                            }

                            @Override
                            public void onFinished(boolean success) {
                                publishProgress(new Integer[]{folderSize});
                            }
                        });
                        // A folder counts as removed only when the number deleted reaches its
                        // stored count. Otherwise it keeps the remainder as its count and is
                        // marked dirty, so opening it re-queries. For example, 10 items with 7
                        // deleted leaves a count of 3.
                        if (deleted >= folderSize) {
                            folderDeleted.add(folder);
                        } else {
                            int left = folderSize - deleted;
                            folder.setCount(left);
                            folder.setDirty(true);
                        }
                    }
                    return folderDeleted;
                }

                protected void onPostExecute(ArrayList<FolderBean> deleted) {
                    super.onPostExecute(deleted);
                    // Only fully deleted folders leave the list. Partially deleted ones remain
                    // with reduced counts.
                    folders.removeAll(deleted);
                    if (folders.size() == 0) {
                        ensureEmptyView().setVisibility(View.VISIBLE);
                    }
                    // The adapter gets the edited list even when it is now empty.
                    folderAdapter.setFolders(folders);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The success toast appears only when every selected folder was removed
                    // completely.
                    if (deleted.size() == selected.size()) {
                        Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Same dialog setup as the photo path, with the summed folder counts as the
                    // maximum.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setProgress(0);
                        progressDialog.setMax(total2);
                        progressDialog.setTitle(R.string.doing_delete);
                        progressDialog.show();
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog.setTitle(R.string.doing_delete);
                        progressDialog.setMax(total2);
                        progressDialog.show();
                        progressDialog.setProgress(0);
                    }
                }
            }.executeOnExecutor(AsyncTask.EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, the activity shows its select panel. This is skipped
        // before onCreate has set the activity.
        if (isVisibleToUser) {
            if (activity != null) {
                activity.setSelectPanelVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
