/*
 * Shows a password-locked photo vault in which the user can import pictures from a picker, restore
 * them, and share or delete selected ones. Until the password controller reports a verified
 * password, only its keyboard is shown. Unlocking hides the keyboard, shows the list and calls
 * loadVault. loadVault reads each file in the vault directory, looks up the thumbnail record
 * stored under the digest of the file's original path, sorts the results newest first and hands
 * them to showThumbnails. Picker results go through importThumbnails, which stores a record per
 * picture, asks the cipher to encrypt the pictures and reloads. A broadcast receiver relocks the
 * vault when the user leaves the app or the screen turns on or off, and VaultPrefs flags tell
 * onResume and visibility changes when to reload or ask for the password again.
 */
package com.syneno.function.gallery.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.syneno.app.settings.VaultPrefs;
import com.syneno.bean.DayDate;
import com.syneno.bean.LocalThumbnailBean;
import com.syneno.bean.PhotoInfoCodec;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.view.MediaQueries;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.gallery.utils.ByteCipher;
import com.syneno.function.gallery.utils.EncryptCallback;
import com.syneno.function.gallery.utils.RecoverCallback;
import com.syneno.function.gallery.utils.VaultFileHelper;
import com.syneno.function.share.ShareHelper;
import com.syneno.function.share.ui.ShareAdapter;
import com.syneno.function.share.ui.ShareImageItem;
import com.syneno.media.MediaCallback;
import com.syneno.ui.flow.feed.FlowItem;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.CryptoUtils;
import com.syneno.utils.FileListUtils;
import com.syneno.utils.PasswordKeyboardController;
import com.syneno.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SecretVaultFragment extends BaseFragment {
    private PasswordKeyboardController passwordController;
    private View rootView;
    private LinearLayout keyboardContainer;
    private View keyboardView;
    /**
     * Wires the shade and pick button, then chooses the first screen: the keyboard while the
     * password is unverified, otherwise the photo list. It reads passwordController, so
     * onCreateView must build the controller before calling this.
     */
    private void initViews(View rootView) {
        this.container = rootView;
        shadeView = rootView.findViewById(R.id.shade);
        pickButton = rootView.findViewById(R.id.iv_pick);
        pickButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Request code 10001 is the one onActivityResult checks to import the picked
                // pictures.
                PickGalleryActivity.start(getActivity(), 10001);
            }
        });

        if (!passwordController.isPasswordVerified()) {
            setKeyboardVisible(true);
        } else {
            setListVisible(true);
        }
    }

    /**
     * The controller's content view is added to keyboardContainer only the first time it is shown;
     * later calls just toggle its visibility. The pick button is hidden whether the keyboard is
     * being shown or hidden.
     */
    private void setKeyboardVisible(boolean z) {
        if (z) {
            if (keyboardView == null) {
                keyboardView = passwordController.getContentView();
                keyboardContainer.addView(keyboardView);
            }
            keyboardView.setVisibility(View.VISIBLE);
        } else {
            if (keyboardView != null) {
                keyboardView.setVisibility(View.GONE);
            }
        }
        if (pickButton != null) {
            pickButton.setVisibility(View.GONE);
        }
    }

    /**
     * Re-prompts for the password and shows the keyboard. With setKeyboard true, the select panel
     * is hidden only while the activity title reads the vault title, so leaving from another tab
     * leaves that tab's panel alone; with false it is always hidden.
     */
    public void lockVault(boolean setKeyboard) {
        passwordController.showPasswordPrompt();
        setKeyboardVisible(true);
        if (galleryActivity != null) {
            if (setKeyboard) {
                if (galleryActivity.titleView.getText().equals(getString(R.string.album_select_secret_vault))) {
                    galleryActivity.setSelectPanelVisibility(LinearLayout.GONE);
                }
            } else {
                galleryActivity.setSelectPanelVisibility(LinearLayout.GONE);
            }
        }
    }

    /**
     * Root view that the lazily inflated stubs (list, empty view, share layer) are looked up in.
     */
    private View container;
    private View listContainer;
    private ListView listView;
    private GalleryActivity galleryActivity;
    private View shadeView;
    private View shareLayout;
    private GridView shareGridView;
    private ShareAdapter shareAdapter;
    private AlertDialog deleteDialog;
    private ProgressDialog progressDialog;
    /**
     * Date grouping config created on first use and reused for every section build, so its time
     * value stays the same between redraws.
     */
    private DayDate sortConfig;
    private ListGridAdapter adapter;
    private ArrayList<ThumbnailBean> thumbnails;
    private List<FlowItem> flowItems;
    /**
     * Rows built for the adapter: section headers mixed with grid rows of gridColumns cells.
     */
    private ArrayList<Object> displayItems;
    /**
     * Set to 2 by both constructors and onCreateView; getSelectedUris collects URIs only when it
     * equals 3.
     */
    private int mode;
    private View pickButton;
    private View emptyView;
    /**
     * Cells per grid row, passed to every section build and to the adapter.
     */
    private final int gridColumns = 4;
    private int selectedPosition = -1;
    /**
     * Cleared while a restore is running, so the restore dialog's confirm button does nothing
     * until onFinish or onError sets it back.
     */
    private boolean recoverEnabled = true;
    private ArrayList<PhotoInfoCodec> pendingItems = new ArrayList<>();
    // Locks the vault when the user leaves via home or recent apps, or the screen turns on or off.
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The system sends CLOSE_SYSTEM_DIALOGS with a "reason" extra; only the home key and
            // recent apps reasons relock, and a missing reason is ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        lockVault(true);
                        galleryActivity.resetVaultState();
                        galleryActivity.vaultOpened = false;
                    } else if (reason.equals("recentapps")) {
                        lockVault(true);
                        galleryActivity.resetVaultState();
                        galleryActivity.vaultOpened = false;
                    }
                }
            }
            // Screen on and screen off both relock and return at once; any other action falls
            // through with no effect.
            if (action.equals("android.intent.action.SCREEN_ON")) {
                lockVault(true);
                galleryActivity.resetVaultState();
                galleryActivity.vaultOpened = false;
                return;
            } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                lockVault(true);
                galleryActivity.resetVaultState();
                galleryActivity.vaultOpened = false;
                return;
            }
        }
    };
    /**
     * Paths of the vault files loadVault could parse, in directory order.
     */
    ArrayList<String> pathList = new ArrayList<>();
    /**
     * Parsed vault entries; recoverPicture searches this list to find the encrypted file for a
     * tapped thumbnail.
     */
    ArrayList<PhotoInfoCodec> photoItems = new ArrayList<>();
    /**
     * Thumbnails rebuilt by loadVault, without duplicates, and sorted newest first before display.
     */
    ArrayList<ThumbnailBean> thumbnailList = new ArrayList<>();

    public SecretVaultFragment() {
        thumbnails = new ArrayList<>();
        displayItems = new ArrayList<>();
        mode = 2;
        flowItems = new ArrayList<>();
    }

    /**
     * Same defaults as the no-argument constructor, and also keeps the host, which becomes the
     * adapter's selection listener, and the callback that receives load and refresh notices.
     */
    public SecretVaultFragment(GalleryHost galleryHost, GalleryCallback galleryCallback) {
        thumbnails = new ArrayList<>();
        displayItems = new ArrayList<>();
        mode = 2;
        flowItems = new ArrayList<>();
        this.galleryHost = galleryHost;
        this.galleryCallback = galleryCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the hosting activity is a GalleryActivity; many methods below use this
        // reference.
        galleryActivity = (GalleryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The root view is inflated once and kept. When the view is recreated, it is first
        // detached from its old parent, because Android throws if a view that already has a parent
        // is added to another one.
        if (this.rootView != null) {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
            rootView = this.rootView;
        } else {
            rootView = this.rootView = inflater.inflate(R.layout.fragment_secret_vault, container, false);
        }

        keyboardContainer = rootView.findViewById(R.id.id_pwd_keyboard_view_container);
        if (passwordController == null) {
            // onUnlocked hides the keyboard, shows the select panel, persists the unlocked flag,
            // and only then shows the list and loads the vault, so the list exists before
            // showThumbnails sets its adapter.
            passwordController = new PasswordKeyboardController(galleryActivity.getHandler(), new PasswordKeyboardController.PasswordKeyboardListener() {
                @Override
                public void onUnlocked() {
                    setKeyboardVisible(false);
                    galleryActivity.setSelectPanelVisibility(View.VISIBLE);
                    VaultPrefs.setVaultUnlocked(true);
                    setListVisible(true);
                    loadVault();
                }
            });
            // setUp() runs only when the controller is first built, not on each view recreation.
            passwordController.setUp();
        }

        initViews(rootView);
        // Runs on every view creation; onDestroy unregisters the receiver once.
        registerReceiver();
        viewReady = true;
        mode = 2;
        setNeedsLoad(true);
        if (galleryCallback != null) {
            // Tells the host that this page has loaded, passing 1, which is also the value used
            // for every onRefresh call in this class.
            galleryCallback.onLoaded(1);
        }
        return rootView;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onCancelClick(View v) {
        if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);
            shadeView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            if (adapter.isSelectionMode()) {
                galleryActivity.clearAdapterChecked(adapter);
            } else {
                galleryActivity.finish();
            }
        } else {
            galleryActivity.finish();
        }
    }

    @Override
    public void onDoubleClick(View v) {
        // The share grid needs shareGridView, which showShareLayer inflates, so the layer must be
        // shown before the grid is filled.
        showShareLayer();
        updateShareGrid(galleryActivity.getSelectedSegmentCount(), galleryActivity.getSelectedBaseCount());
    }

    @Override
    public void onDeleteClick(View v) {
        showDeleteDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A detached fragment reports the key as unhandled.
        if (!isAdded()) {
            return false;
        }
        // Back first closes the share layer, then leaves selection mode, returning true to consume
        // the key; in every other case it returns false so the caller handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
                shareLayout.setVisibility(View.GONE);
                shadeView.setVisibility(View.GONE);
                return true;
            }
            if (adapter != null && adapter.isSelectionMode()) {
                galleryActivity.clearAdapterChecked(adapter);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 101 carries a "need_refresh" code. Codes 1, 4 and 5 mark the page for reloading
        // and clear the selection, and 4 and 5 also ask the callback to refresh. A missing extra
        // reads as 0 and does nothing.
        if (requestCode == 101) {
            if (data != null) {
                int refreshType = data.getIntExtra("need_refresh", 0);
                if (refreshType == 1) {
                    setNeedsLoad(true);
                    clearSelection();
                } else if (refreshType == 5) {
                    setNeedsLoad(true);
                    clearSelection();
                    if (galleryCallback != null) {
                        galleryCallback.onRefresh(1);
                    }
                } else if (refreshType == 4) {
                    setNeedsLoad(true);
                    clearSelection();
                    if (galleryCallback != null) {
                        galleryCallback.onRefresh(1);
                    }
                }
            }
        } else if (requestCode == 10001) {
            // Each picked bean is marked as type 1 and given a vault path made from the vault
            // directory and the digest of its original path. The same picture path therefore
            // always maps to the same vault file name.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                ArrayList<ThumbnailBean> items = (ArrayList) bundle.get("pick_data");
                for (int j = 0; j < items.size(); j++) {
                    items.get(j).setType(1);
                    items.get(j).setVaultPath(new File(ByteCipher.INSTANCE.getVaultDir(),
                            CryptoUtils.digest(items.get(j).getPath())).getPath());
                }
                importThumbnails(items);
            }
        }
    }

    /**
     * Does nothing for a null or empty pick. For each bean converted by the cipher, it stores the
     * record under the digest of the bean's path, the same key loadVault and recoverPicture use.
     * Only beans whose record was stored are queued for encryption, each with its file length,
     * date and path.
     */
    private void importThumbnails(ArrayList<ThumbnailBean> items) {
        if (items != null && items.size() > 0) {
            pendingItems.clear();
            for (LocalThumbnailBean bean : ByteCipher.INSTANCE.toLocalBeans(items)) {
                if (VaultFileHelper.putObject(galleryActivity, CryptoUtils.digest(bean.getPath()), bean)) {
                    // The note starts empty; encrypt sets it to the vault file's path, which
                    // recoverPicture matches on.
                    pendingItems.add(new PhotoInfoCodec(new File(bean.getPath()).length(),
                            bean.getDate(), bean.getPath(), ""));
                }
            }
            // pendingItems holds this import only: earlier imports are no longer in the gallery.
            ByteCipher.INSTANCE.encrypt(pendingItems, new EncryptCallback() {
                @Override
                public void onDataChanged() {
                    galleryActivity.showSavingAnimation();
                }

                @Override
                public void onListsChanged(List<PhotoInfoCodec> successList, List<PhotoInfoCodec> errorList) {
                    // On success, the picked beans not already present (by equals) are added to
                    // the current thumbnails. loadVault then rebuilds from the vault directory,
                    // and the field it leaves behind is shown again.
                    galleryActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            galleryActivity.hideSavingAnimation();
                            for (ThumbnailBean bean : items) {
                                if (!thumbnails.contains(bean)) {
                                    thumbnails.add(bean);
                                }
                            }
                            loadVault();
                            showThumbnails(thumbnails);
                        }
                    });
                }

                @Override
                public void onListsLoaded(List<PhotoInfoCodec> successList, List<PhotoInfoCodec> errorList) {
                    // Here onListsLoaded is handled as the failure path: the animation stops, the
                    // vault is reloaded from disk, and an encryption-failed toast is shown.
                    galleryActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            galleryActivity.hideSavingAnimation();
                            loadVault();
                            ToastUtils.show(getString(R.string.album_select_secret_vault_encryption_failed));
                        }
                    });
                }
            });
        }
    }

    @Override
    public ListGridAdapter getGridAdapter() {
        return adapter;
    }

    @Override
    public void refresh() {
        // Acts only while the fragment is attached; clearSelection itself has an empty body.
        if (isAdded()) {
            clearSelection();
        }
    }

    @Override
    public void onThumbnailClick(ThumbnailBean bean, int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dirty flag lets another screen ask for a reload when this page comes back to the
        // front.
        if (VaultPrefs.isVaultDirty()) {
            loadVault();
        }
    }

    /**
     * Empties every list that loadVault refills. Because showThumbnails may have made the
     * thumbnails field point at thumbnailList, both names can refer to one list.
     */
    public void clearLists() {
        pathList.clear();
        thumbnails.clear();
        photoItems.clear();
        displayItems.clear();
        thumbnailList.clear();
    }

    /**
     * Rebuilds the vault listing from the files on disk. The dirty flag is cleared first, so a
     * resume during the reload does not trigger a second one.
     */
    public void loadVault() {
        VaultPrefs.setVaultDirty(false);
        clearLists();

        File vaultDir = new File(ByteCipher.INSTANCE.getVaultDir());
        // The lists were just cleared, so the size check only skips the scan when the directory is
        // empty; a missing directory also skips it and shows the empty view.
        if (vaultDir.exists() && thumbnailList.size() < vaultDir.listFiles().length) {
            for (File file : vaultDir.listFiles()) {
                PhotoInfoCodec codec = new PhotoInfoCodec();
                // Files that PhotoInfoCodec cannot read are skipped entirely and get no thumbnail.
                if (codec.readFile(file.getPath())) {
                    if (!photoItems.contains(file.getPath())) {
                        pathList.add(file.getPath());
                        photoItems.add(codec);
                    }
                    // The record is found by the digest of the original path that the vault file
                    // stores, which is the key importThumbnails wrote. A file whose record is
                    // missing or of another type gets no thumbnail but stays in photoItems.
                    Object fileObj = VaultFileHelper.getObject(galleryActivity, CryptoUtils.digest(codec.getOriginalPath()));
                    if (fileObj instanceof LocalThumbnailBean) {
                        LocalThumbnailBean local = (LocalThumbnailBean) fileObj;
                        ThumbnailBean thumb = ByteCipher.INSTANCE.toThumbnailBean(local);
                        // Two vault files that map to equal thumbnails appear once.
                        if (!thumbnailList.contains(thumb)) {
                            thumbnailList.add(thumb);
                        }
                    }
                }
            }
        }
        // The files come in directory order; the date groups want the newest first.
        thumbnailList.sort((a, b) -> Long.compare(b.getDate(), a.getDate()));
        showThumbnails(thumbnailList);
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    public void setNeedsLoad(boolean needsLoad) {
        this.needsLoad = needsLoad;
    }

    @Override
    public int getSelectionCount() {
        return thumbnails.size();
    }

    /**
     * The list is inflated from its ViewStub the first time. Once inflated, the stub is gone from
     * the hierarchy, so later lookups fall back to the inflated layout's id. Showing or hiding the
     * list both make the pick button visible.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            if (listView == null) {
                ViewStub stub = container.findViewById(R.id.photo_list_viewstub_id);
                if (stub == null) {
                    listContainer = container.findViewById(R.id.photo_list_layout_id);
                } else {
                    listContainer = stub.inflate();
                }
                listView = listContainer.findViewById(R.id.list);
            }
            listContainer.setVisibility(View.VISIBLE);
        } else {
            if (listContainer != null) {
                listContainer.setVisibility(View.GONE);
            }
        }
        if (pickButton != null) {
            pickButton.setVisibility(View.VISIBLE);
        }
    }

    private void showThumbnails(ArrayList<ThumbnailBean> thumbnails) {
        // An empty or null list shows the empty view and empties the list.
        if (thumbnails == null || thumbnails.size() == 0) {
            getEmptyView().setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setItems(new ArrayList<Object>(), new LinkedHashMap<String, Integer>(), 0);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            // The field now holds the caller's list, so later changes to thumbnails (import,
            // delete) act on that same list.
            this.thumbnails = thumbnails;
            for (ThumbnailBean bean : this.thumbnails) {
                bean.setType(1);
            }
            // Insertion order is kept, with access order off, so the section positions the
            // activity writes stay in the order they were built.
            LinkedHashMap<String, Integer> indexMap = new LinkedHashMap<>(5, 1.0f, false);
            if (sortConfig == null) {
                sortConfig = new DayDate();
            }
            // The activity groups the thumbnails into dated sections of gridColumns cells,
            // inserting flowItems, and fills indexMap with the section positions.
            displayItems = galleryActivity.buildSectionsWithFlow(this.thumbnails, indexMap, sortConfig, gridColumns, flowItems);
            // The adapter is created once, with grid position 2 and the host as its selection
            // listener; later calls only swap its items.
            if (adapter == null) {
                adapter = new ListGridAdapter(displayItems, indexMap, gridColumns, galleryActivity, sortConfig.getTimeMillis());
                adapter.setGridPosition(2);
                adapter.setSelectionListener(galleryHost);
            } else {
                adapter.setItems(displayItems, indexMap, sortConfig.getTimeMillis());
            }

            // Replaced on each redraw. Tapping a cell opens a dialog asking whether to restore it;
            // cancel does nothing.
            adapter.setOnItemClickListener(new GalleryItemClickListener() {
                @Override
                public void onItemClick(GalleryCellItem item, ThumbnailBean thumbnail, int itemType) {
                    new AlertDialog.Builder(galleryActivity)
                            .setMessage(R.string.create_widget_content_recover_private_album)
                            .setNegativeButton(R.string.jump_setting_dialog_default_cancel_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(R.string.start_secret_recover, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (recoverEnabled) {
                                        recoverPicture(thumbnail, itemType);
                                    }
                                }
                            }).show();
                }
            });

            // The list is null until setListVisible has inflated it, so data loaded earlier
            // reaches the screen only on a later redraw.
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * The tapped thumbnail is matched to its vault entry by comparing the entry's note with the
     * thumbnail's vault path. Only the first match is restored, and a thumbnail with no match does
     * nothing.
     */
    private void recoverPicture(ThumbnailBean thumbnail, int itemType) {
        for (PhotoInfoCodec item : photoItems) {
            if (item.getNote().equals(thumbnail.getVaultPath())) {
                ByteCipher.INSTANCE.recover(item, new RecoverCallback() {
                    @Override
                    public void onStart() {
                        // Blocks further restore requests until this one ends.
                        recoverEnabled = false;
                        galleryActivity.showSavingAnimation();
                    }

                    @Override
                    public void onFinish() {
                        galleryActivity.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                galleryActivity.hideSavingAnimation();
                                // After a successful restore, the stored record for the original
                                // path is overwritten with null, so the next reload no longer
                                // lists it.
                                VaultFileHelper.putObject(galleryActivity, CryptoUtils.digest(thumbnail.getPath()), null);
                                loadVault();
                            }
                        });
                        // This runs right after posting, so restores are allowed again before the
                        // posted reload has run.
                        recoverEnabled = true;
                    }

                    @Override
                    public void onError(String error) {
                        galleryActivity.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                galleryActivity.hideSavingAnimation();
                            }
                        });
                        // The toast and the flag reset run on the callback's own thread; only
                        // hiding the animation is posted.
                        ToastUtils.show(getString(R.string.album_select_secret_vault_recover_failed));
                        recoverEnabled = true;
                    }
                });
                break;
            }
        }
    }

    /**
     * Built on first use from its stub, or found by id once the stub is gone. The titles are set
     * only when the view is first found, and the button is made visible with a click handler that
     * does nothing.
     */
    private View getEmptyView() {
        if (emptyView == null) {
            ViewStub stub = container.findViewById(R.id.empty_gallery_viewstub_id);
            if (stub != null) {
                emptyView = stub.inflate();
            } else {
                emptyView = container.findViewById(R.id.empty_gallery_layout_id);
            }
            if (emptyView != null) {
                TextView title = emptyView.findViewById(R.id.empty_title);
                TextView content = emptyView.findViewById(R.id.empty_content);
                View btn = emptyView.findViewById(R.id.empty_bt);
                title.setText(R.string.gallery_empty_title);
                content.setText(R.string.album_select_secret_vault_gallery_empty_content);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        return emptyView;
    }

    /**
     * The share layer is inflated and wired once; later calls only make the layer and the shade
     * visible.
     */
    private void showShareLayer() {
        if (shareLayout == null) {
            ViewStub stub = container.findViewById(R.id.share_iamge_viewstub_id);
            if (stub == null) {
                shareLayout = container.findViewById(R.id.share_iamge_layout_id);
            } else {
                shareLayout = stub.inflate();
            }

            shareGridView = shareLayout.findViewById(R.id.share_gridview);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareGridView.getLayoutParams();
            // The grid takes two thirds of the screen height minus the title bar, using integer
            // math: with a 1920 px screen and a 150 px dimension, 1920 * 2 / 3 = 1280, and 1280 -
            // 150 = 1130 px.
            params.height =  MediaQueries.screenHeight * 2 / 3 - galleryActivity.getResources().getDimensionPixelSize(R.dimen.share_textview_height);
            shareGridView.setLayoutParams(params);
            shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only ShareImageItem cells can share. If the target app is available, sharing
                    // is tried, and whatever the outcome, selection mode ends and the layer
                    // closes; a failed share or a missing app shows the not-installed toast.
                    if (view instanceof ShareImageItem) {
                        ShareImageItem.ShareItemData data = ((ShareImageItem) view).getItemData();
                        if (ShareHelper.isAvailable(galleryActivity, data.getPackageName())) {
                            boolean success = ShareHelper.share(galleryActivity, data.getPackageName(),
                                    data.getClassName(), getSelectedUris(), galleryActivity.getSelectedSegmentCount(), galleryActivity.getSelectedBaseCount());
                            adapter.setSelectionMode(false);
                            shareLayout.setVisibility(View.GONE);
                            shadeView.setVisibility(View.GONE);
                            if (!success) {
                                Toast.makeText(galleryActivity, R.string.not_install, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(galleryActivity, R.string.not_install, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Any touch on the shade closes the share layer and is consumed, so it does not reach
            // the list below.
            shadeView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    shareLayout.setVisibility(View.GONE);
                    shadeView.setVisibility(View.GONE);
                    return true;
                }
            });
        }
        shareLayout.setVisibility(View.VISIBLE);
        shadeView.setVisibility(View.VISIBLE);
    }

    /**
     * The share targets are rebuilt on every call from the two values passed in. The adapter is
     * created on the first call and refreshed in place afterwards.
     */
    private void updateShareGrid(int width, int margin) {
        if (shareAdapter == null) {
            shareAdapter = new ShareAdapter(galleryActivity, ShareHelper.getShareItems(galleryActivity, width, margin));
            shareGridView.setAdapter(shareAdapter);
        } else {
            shareAdapter.setItems(ShareHelper.getShareItems(galleryActivity, width, margin));
            shareAdapter.notifyDataSetChanged();
        }
    }

    // Uris of the selected items; only collected in mode 3, otherwise null.
    private ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> uris = null;
        if (mode == 3) {
            ArrayList<ThumbnailBean> thumbnails = adapter.getSelectedThumbnails();
            int size = thumbnails.size();
            uris = new ArrayList<>(size);
            for (int i = 0; i < size; ++i) {
                uris.add(thumbnails.get(i).getUri());
            }
        }
        return uris;
    }

    public void hideShareLayer() {
        // Acts only when the shade is visible, since the shade and the share layer are always
        // shown and hidden together.
        if (shadeView != null && shadeView.getVisibility() == View.VISIBLE) {
            if (shareLayout != null) {
                shareLayout.setVisibility(View.GONE);
            }
            if (shadeView != null) {
                shadeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks or unchecks every cell, depending on the argument.
     */
    public void setSelectable(boolean selectable) {
        if (adapter != null) {
            adapter.setAllSelected(selectable);
        }
    }

    public void exitSelectMode() {
        if (adapter != null) {
            galleryActivity.clearAdapterChecked(adapter);
        }
    }

    public int getMode() {
        return mode;
    }

    public void showDeleteDialog() {
        // The dialog is built once and reused. It can be cancelled with back but not by touching
        // outside it, and confirm runs deleteSelected before dismissing.
        if (deleteDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(galleryActivity);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.gallery_delete_dialog_message);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelected();
                    deleteDialog.dismiss();
                }
            });
            deleteDialog = builder.create();
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        } else {
            deleteDialog.show();
        }
    }

    private void deleteSelected() {
        // Nothing happens when no cell is checked; otherwise the deletion runs on the thread pool
        // with a progress dialog.
        final ArrayList<ThumbnailBean> selected = adapter.getSelectedThumbnails();
        final int total = selected.size();
        if (total != 0) {
            new AsyncTask<Void, Integer, ArrayList<ThumbnailBean>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The progress dialog is created once. On reuse it is dismissed, given a new
                    // maximum, shown again and reset to 0, so a previous run's progress does not
                    // carry over.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(galleryActivity, ProgressDialog.THEME_HOLO_LIGHT);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMax(selected.size());
                        progressDialog.setTitle(R.string.doing_delete);
                        progressDialog.setProgress(0);
                        progressDialog.show();
                    } else {
                        dismissProgress();
                        progressDialog.setTitle(R.string.doing_delete);
                        progressDialog.setMax(selected.size());
                        progressDialog.show();
                        progressDialog.setProgress(0);
                    }
                }

                @Override
                protected ArrayList<ThumbnailBean> doInBackground(Void... params) {
                    final ArrayList<ThumbnailBean> deleted = new ArrayList<>();
                    MediaQueries.deleteMedia(galleryActivity, FileListUtils.toList(selected), new MediaCallback<ThumbnailBean>() {
                        @Override
                        public void onItemProcessed(ThumbnailBean bean, boolean success) {
                            // One step is published per processed item, whether or not it was
                            // deleted, so the bar reaches its maximum even when some deletions
                            // fail.
                            publishProgress(new Integer[]{1});
                            if (success) {
                                deleted.add(bean);
                            }
                        }

                        @Override
                        public void onFinished(boolean b) {
                        }
                    }, true);
                    return deleted;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    // Adds the published step to the current value: with 3 selected items the bar
                    // goes 0, 1, 2, 3.
                    progressDialog.setProgress(progressDialog.getProgress() + values[0]);
                    super.onProgressUpdate(values);
                }

                @Override
                protected void onPostExecute(ArrayList<ThumbnailBean> result) {
                    dismissProgress();
                    // Success is reported only when every selected item was deleted. For example,
                    // 3 selected and 2 deleted shows the failure toast.
                    if (result.size() == total) {
                        Toast.makeText(galleryActivity, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(galleryActivity, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    }
                    if (galleryCallback != null) {
                        galleryCallback.onRefresh(1);
                    }
                    // Only the items actually deleted are removed. The sections are then rebuilt
                    // without flow items, and selection mode ends.
                    thumbnails.removeAll(result);
                    if (thumbnails.size() == 0) {
                        getEmptyView().setVisibility(View.VISIBLE);
                    }
                    adapter.clearSelection();
                    LinkedHashMap<String, Integer> indexMap = new LinkedHashMap<>(5, 1.0f, false);
                    if (sortConfig == null) {
                        sortConfig = new DayDate();
                    }
                    ArrayList<Object> displayItems = galleryActivity.buildSections(thumbnails, indexMap, sortConfig, gridColumns);
                    adapter.setItems(displayItems, indexMap, sortConfig.getTimeMillis());
                    adapter.setSelectionMode(false);
                    super.onPostExecute(result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Any Throwable from checking or dismissing the dialog is ignored, so a failed dismiss does
     * not stop post-execute.
     */
    private void dismissProgress() {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the lock state is checked again.
        if (isVisibleToUser) {
            checkVaultState();
        }
    }

    /**
     * With a password set and no reset pending, an unverified controller relocks with the select
     * panel always hidden, and a verified one shows the panel. Otherwise the reset flag is
     * cleared, and the keyboard is shown with a reset controller and the panel hidden.
     */
    private void checkVaultState() {
        if (galleryActivity != null) {
            if (!VaultPrefs.needsPasswordReset() && !VaultPrefs.getVaultPassword().isEmpty()) {
                if (!passwordController.isPasswordVerified()) {
                    lockVault(false);
                } else {
                    galleryActivity.setSelectPanelVisibility(View.VISIBLE);
                }
            } else {
                VaultPrefs.setNeedsPasswordReset(false);
                setKeyboardVisible(true);
                passwordController.reset();
                if (galleryActivity != null) {
                    galleryActivity.setSelectPanelVisibility(LinearLayout.GONE);
                }
            }
        }
    }

    /**
     * Listens for the system-dialog, screen-on, screen-off and user-present broadcasts, registered
     * through the activity so that the activity delivers them to screenReceiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        if (galleryActivity != null) {
            galleryActivity.registerReceiver(screenReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // The controller is released and the receiver removed before the base class tears down the
        // fragment.
        passwordController.release();
        if (galleryActivity != null) {
            galleryActivity.unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }
}
