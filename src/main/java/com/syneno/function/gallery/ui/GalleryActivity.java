/*
 * Hosts a three-page media browser (gallery, album list, vault). Depending on the launching
 * intent, it also shows a multi-select tray that feeds a collage screen or returns picked media to
 * the caller. parseIntent sets entranceType and mimeType first; initViews reads them to choose
 * panels, then builds the fixed three-entry pageList and the pager's pages list, which drops the
 * vault while it is hidden. Pages report back through pageCallback and galleryListener, which
 * update the shared header, buttons and currentPage. addSelectedThumbnail, the chip listeners and
 * updateSelectionPanel keep selectedBitmaps, selectedItems and the tray views in step, while
 * buildSectionsWithFlow turns a date-sorted thumbnail list into headers, fixed-width rows and
 * inserted flow items.
 */
package com.syneno.function.gallery.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.absbase.AppContext;
import com.android.absbase.receiver.ScreenStatusBroadcastReceiver;
import com.android.absbase.ui.widget.RippleTextView;
import com.android.absbase.utils.DimenUtils;
import com.android.absbase.utils.PriorityRunnable;
import com.android.permissions.compat.PermissionCallbacks;
import com.android.permissions.compat.PermissionHelper;
import com.android.permissions.compat.PermissionManager;
import com.syneno.R;
import com.syneno.ads.RangeSpecList;
import com.syneno.ads.TaskGate;
import com.syneno.app.AppState;
import com.syneno.app.Base2Activity;
import com.syneno.app.BaseFragment;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.DateGroup;
import com.syneno.bean.DayDate;
import com.syneno.bean.ThumbnailBean;
import com.syneno.billing.BillingActivity;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.function.edit.ui.SavingVideoAnimationView;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.gallery.ui.adapter.FolderListAdapter;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.gallery.ui.adapter.PageFragmentAdapter;
import com.syneno.function.gallery.utils.ByteCipher;
import com.syneno.function.guide.GuideHelper;
import com.syneno.function.store.StoreManager;
import com.syneno.function.view.MediaQueries;
import com.syneno.glide.ImageLoader;
import com.syneno.media.MediaChecker;
import com.syneno.media.MediaUtils;
import com.syneno.storage.StoragePaths;
import com.syneno.ui.activity.SettingsActivity;
import com.syneno.ui.flow.feed.FlowItem;
import com.syneno.ui.view.SecretVaultGuideView;
import com.syneno.utils.FontUtils;
import com.syneno.utils.ToastUtils;
import com.galtevik.scanner.function.billing.BillingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GalleryActivity extends Base2Activity implements PermissionCallbacks {
    private static final String TAG = GalleryActivity.class.getSimpleName();
    /**
     * Date-group labels are read from app resources when the class loads. onStart overwrites them
     * with the activity's current strings, and buildSectionsWithFlow uses them both as header text
     * and as indexMapping keys.
     */
    public static String todayLabel = AppContext.get().getString(R.string.today);
    public static String yesterdayLabel = AppContext.get().getString(R.string.yesterday);
    public static String thisMonthLabel = AppContext.get().getString(R.string.this_month);
    /**
     * Key parts for indexMapping. Each flow item placed between groups is stored as sponsored_N
     * mapped to 0, and each group's count of inserted flow cells sits under its label followed by
     * _ad.
     */
    public static String sponsoredKey = "sponsored";
    public static String adKey = "ad";
    public GalleryViewPager viewPager;
    private boolean withData;
    /**
     * Fragments the pager actually shows. Unlike pageList, this list loses the vault while it is
     * hidden. Pager positions still line up with pageList indices because the vault is only ever
     * removed from the end or appended to it.
     */
    private ArrayList<BaseFragment> pages;
    private View selectBanner;
    private RelativeLayout contentLayout;
    private StoreScreenReceiver storeReceiver;
    private View lineBottom;
    private TextView myAlbumTab;
    private String entranceMain;
    private int defaultColor;
    private ArrayList<ThumbnailBean> thumbnails;
    /**
     * Always holds the gallery, album list and vault at indices 0, 1 and 2. Every currentPage
     * lookup and every cast to a page type in this class depends on that fixed order.
     */
    private ArrayList<BaseFragment> pageList;
    public TextView titleView;
    private ImageView deleteButton;
    private HorizontalScrollView selectScroll;
    private String collageLayout;
    private View numLayout;
    private float leftMargin;
    private PageFragmentAdapter pagerAdapter;
    private ImageView settingsButton;
    private int unselectedColor;
    private TextView otherAlbumTab;
    public SavingVideoAnimationView savingVideoView;
    private TabScrollListener pageListener;
    private View checkedTopPanel;
    private SecretVaultFragment secretVaultPage;
    private TextView selectCountView;
    private ImageView superscriptView;
    private Animation[] slideAnimations;
    private LinearLayout selectedContainer;
    private int collageCount;
    private int selectedColor;
    private String collageTitle;
    private LinearLayout selectLayout;
    private View tabLine;
    private ContentObserver mediaObserver;
    private TextView numText;
    private TextView selectTipsView;
    private ImageView backButton;
    /**
     * Holds one entry per chip in the tray and is created on the first chip. Each entry ties a
     * chip to its bean, its source thumbnail and the page whose adapter must redraw when it is
     * removed.
     */
    private List<SelectedItem> selectedItems;
    private AlertDialog dialog;
    private int bottomPadding;
    private RippleTextView nextButton;
    private String collageKey;
    private ImageView crownButton;
    /**
     * Time of the last back press that showed the exit toast; onBackPressed compares against it.
     */
    private long lastBackTime;
    private ImageView shareButton;
    private RippleTextView deleteAllButton;
    private RelativeLayout guideLayout;
    private TaskGate taskGate;
    private ImageView cancelButton;
    private AlertDialog progressDialog;
    private SecretVaultGuideView secretVaultGuide;
    private TextView secretVaultTab;
    private View topPanel;
    /**
     * Index into pageList of the page on screen. Both the tab-button path and the swipe path set
     * it, so it stays equal to the pager's current item.
     */
    private int currentPage = 0;
    /**
     * Limits checked by canAddMedia: at most 30 items in the tray, of which at most 4 may be
     * videos or GIFs.
     */
    public int maxSelectCount = 30;
    public int maxVideoCount = 4;
    /**
     * Candidate bottom paddings for the pager. The taller one applies while the tray shows chips,
     * the shorter one when only the bottom bar is visible. updateSelectionPanel swaps
     * bottomPadding between them.
     */
    private int selectPanelHeight = DimenUtils.dpToPx(169.0F);
    private int bottomPanelHeight = DimenUtils.dpToPx(70.0F);
    private BillingManager billingManager = BillingManager.INSTANCE;
    /**
     * Set when the title's multi-click reveals the hidden vault, so the reveal runs once. onResume
     * clears it after the vault setting has changed.
     */
    public boolean navigationPending = false;
    private String todayText = GalleryActivity.todayLabel;
    private String yesterdayText = GalleryActivity.yesterdayLabel;
    private String thisMonthText = GalleryActivity.thisMonthLabel;
    private boolean checkedMode = false;
    private boolean savingVisible = false;
    private int entranceType = 0;
    private String mimeType = null;
    private int selectedIndex = -1;
    /**
     * Counts reported by pages through galleryListener; getSelectedSegmentCount returns their
     * difference.
     */
    private int selectedBase = 0;
    private int selectedCount = 0;
    private ArrayList<BitmapBean> selectedBitmaps = new ArrayList<>();
    /**
     * Read only by getMediaQueryType for entrances 15 and 16, where false narrows the query to
     * type 4.
     */
    private boolean canSelect = true;
    /**
     * parseIntent clears this for entrances 1, 2, 5, 15 and 16, and shouldTrack then returns
     * false.
     */
    private boolean swipeEnabled = true;
    private String pendingTag = "";
    private boolean fromSecretVault = false;
    private PermissionHelper permissionHelper = PermissionManager.Companion.getInstance();
    /**
     * onStart requests permissions unless both of these are granted. StoreManager preloading needs
     * only the write permission.
     */
    private String[] storagePermissions = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    /**
     * onLoaded switches to a page only if it is the one already showing. A background page that
     * finishes loading therefore never pulls the pager away.
     */
    private GalleryCallback pageCallback = new GalleryCallback() {
        @Override
        public void onLoaded(int page) {
            if (page == currentPage) {
                switchToPage(currentPage);
            }
        }

        @Override
        public void onRefresh(int page) {
            if (page == 1) {
                AlbumListPage albumPage = (AlbumListPage) pageList.get(1);
                if (albumPage.getMode() == 1) {
                    albumPage.setCheckedState(true);
                } else {
                    albumPage.setNeedsLoad(true);
                }
            }
            if (page == 2) {
                SecretVaultFragment secretPage = (SecretVaultFragment) pageList.get(2);
                if (secretPage.getMode() != 3) {
                    secretPage.setNeedsLoad(true);
                }
            } else {
                BaseFragment basePage = pageList.get(page);
                basePage.setNeedsLoad(true);
            }

        }
    };
    /**
     * Drives the header panels, the selection counter and the enabled state of share and delete
     * from what the pages report.
     */
    private GalleryHost galleryListener = new GalleryHost() {
        @Override
        public void setCheckedState(boolean visible) {
            // INVISIBLE keeps the normal top panel's space in the layout while the checked panel
            // shows. GONE removes the checked panel from the layout entirely.
            if (visible) {
                topPanel.setVisibility(View.INVISIBLE);
                checkedTopPanel.setVisibility(View.VISIBLE);
            } else {
                topPanel.setVisibility(View.VISIBLE);
                checkedTopPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void setCheckedState(boolean visible, int baseCount) {
            selectedBase = baseCount;
        }

        @Override
        public void setSelectedState(boolean visible, int selectedCount) {
            // Shows "selected/total" and greys share and delete to alpha 0.6 when nothing is
            // chosen. Example: 3 of 40 on page 0 gives "3/40" with both buttons active; dropping
            // to 0 also ends the grid's selection mode. Album mode 1 and vault mode 3 treat share
            // like the gallery does. In their other modes only delete is touched, since
            // updateTabTitles hides share there, and a count of 0 hands control back through
            // showActions or exitSelectMode.
            GalleryActivity.this.selectedCount = selectedCount;
            numText.setText(selectedCount + "/" + pageList.get(currentPage).getSelectionCount());
            if (currentPage == 0) {
                if (selectedCount == 0) {
                    shareButton.setAlpha(0.6f);
                    shareButton.setEnabled(false);
                    deleteButton.setAlpha(0.6f);
                    deleteButton.setEnabled(false);
                    ListGridAdapter adapter = pageList.get(currentPage).getGridAdapter();
                    if (adapter != null) {
                        clearAdapterChecked(adapter);
                    }
                } else {
                    shareButton.setAlpha(1.0f);
                    deleteButton.setAlpha(1.0f);
                    shareButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
            } else if (currentPage == 1) {
                AlbumListPage albumPage = (AlbumListPage) pageList.get(currentPage);
                if (albumPage.getMode() == 1) {
                    if (selectedCount == 0) {
                        shareButton.setAlpha(0.6f);
                        shareButton.setEnabled(false);
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        albumPage.showActions();
                    } else {
                        shareButton.setAlpha(1.0f);
                        deleteButton.setAlpha(1.0f);
                        shareButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                } else {
                    if (selectedCount == 0) {
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        albumPage.showActions();
                    } else {
                        deleteButton.setAlpha(1.0f);
                        deleteButton.setEnabled(true);
                    }
                }
            } else if (currentPage == 2) {
                SecretVaultFragment secretPage = (SecretVaultFragment) pageList.get(currentPage);
                if (secretPage.getMode() == 3) {
                    if (selectedCount == 0) {
                        shareButton.setAlpha(0.6f);
                        shareButton.setEnabled(false);
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        secretPage.exitSelectMode();
                    } else {
                        shareButton.setAlpha(1.0f);
                        deleteButton.setAlpha(1.0f);
                        shareButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                } else {
                    if (selectedCount == 0) {
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        secretPage.exitSelectMode();
                    } else {
                        deleteButton.setAlpha(1.0f);
                        deleteButton.setEnabled(true);
                    }
                }
            }

        }

        @Override
        public void setSelectedState(boolean visible) {
            // Only records the flag; onNumLayoutClicked toggles it and passes it to
            // applyCheckedState.
            GalleryActivity.this.checkedMode = visible;
        }
    };
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-status broadcasts share this receiver's filter but are ignored. Only
            // action_refresh_gallery reaches pageCallback, which marks all three pages for reload.
            if (!intent.getAction().equals(ScreenStatusBroadcastReceiver.getScreenStatusAction())) {
                if (intent.getAction().equals("action_refresh_gallery")) {
                    pageCallback.onRefresh(0);
                    pageCallback.onRefresh(1);
                    pageCallback.onRefresh(2);
                }
            }
        }
    };
    /**
     * Starts true so that the first updateSelectionPanel, called with an empty list, takes the
     * collapse branch: it sets the shorter padding and hides the chip strip. After that it flips
     * only when the list crosses between empty and non-empty.
     */
    private boolean hasSelection = true;

    /**
     * Opens the gallery as a collage picker, which parseIntent maps to entrance 4. When the intent
     * arrives through onNewIntent, handleSecretVaultIntent reads the vault flag from it.
     */
    public static void startForSelectCollage(Context context, String entranceMain, boolean fromSecretVault) {
        Intent intent = new Intent("intent_action_select_image_to_collage");
        intent.setComponent(new ComponentName(context, GalleryActivity.class));
        intent.setType("image/*");
        intent.putExtra("form_secret_vault_setting", fromSecretVault);
        intent.putExtra("entrance_main", entranceMain);
        // With singleTop, a gallery under the caller gets this intent in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Entrance 5: the caller gets back one image inside a Bundle under "images", with RESULT_OK
     * for requestCode.
     */
    public static void startChangeImageForCollage(Activity context, int requestCode) {
        Intent intent = new Intent("intent_action_change_image_to_collage");
        intent.setComponent(new ComponentName(context, GalleryActivity.class));
        intent.setType("image/*");
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * GET_CONTENT is sent directly to this activity, so it becomes entrance 2. The pick returns
     * the image's uri as the result data, with a read grant.
     */
    public static void startPickImage(Activity context, int requestCode) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setComponent(new ComponentName(context, GalleryActivity.class));
        intent.setType("image/*");
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getContentResolver().unregisterContentObserver(this.mediaObserver);

        try {
            this.unregisterReceiver(this.screenReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ButterKnife.unbind(this);
        if(this.taskGate != null) {
            this.taskGate.release();
        }

        if(this.selectLayout != null) {
            this.selectLayout.animate().cancel();
        }

        ByteCipher.INSTANCE.release();
        this.billingManager.getMonthlyDiscountPrice();

        this.unregisterReceiver(this.storeReceiver);
    }

    @Override
    public void onBackPressed() {
        // While the saving overlay shows, back only dismisses it and removes any vault guide view;
        // it never leaves the screen.
        if (savingVisible) {
            this.hideSavingAnimation();
            if(this.secretVaultGuide != null) {
                this.secretVaultGuide.cancelAnimations();
                this.guideLayout.removeView(this.secretVaultGuide);
                this.secretVaultGuide = null;
            }
        } else {
            Intent intent = getIntent();
            // A collage that asked to change one image expects control back at once, so this
            // entrance skips the press-again-to-exit toast.
            if(intent != null && TextUtils.equals(intent.getAction(), "intent_action_change_image_to_collage")) {
                super.onBackPressed();
                return;
            }

            // Two presses within 2000 ms exit. Example: a press at t=0 shows the toast and stores
            // 0; a press at t=1500 exits; a press at t=2500 would instead show the toast again and
            // restart the window.
            if(System.currentTimeMillis() - this.lastBackTime < 2000L) {
                super.onBackPressed();
            } else {
                Toast.makeText(this.getBaseContext(), R.string.click_again_to_exit, 0).show();
                this.lastBackTime = System.currentTimeMillis();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means fragments saved by the framework are
        // not restored; initViews always builds fresh page instances.
        super.onCreate((Bundle)null);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);
        StoragePaths.setPending(false);
        // parseIntent must run before initViews, which reads entranceType to choose panels and
        // button texts.
        parseIntent();
        initViews();
        initSettingsStub();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ScreenStatusBroadcastReceiver.getScreenStatusAction());
        filter.addAction("action_refresh_gallery");
        registerReceiver(this.screenReceiver, filter);
        // This must come after initViews, because it needs the tab views, the pages list and the
        // adapter created there.
        checkSecretVaultAvailability();
        if (permissionHelper.hasPermissions(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            StoreManager.getInstance().preload();
        }

        // A second receiver for SCREEN_OFF and USER_PRESENT pauses and resumes StoreManager;
        // onDestroy unregisters it.
        storeReceiver = new StoreScreenReceiver();
        IntentFilter storeFilter = new IntentFilter();
        storeFilter.addAction("android.intent.action.SCREEN_OFF");
        storeFilter.addAction("android.intent.action.USER_PRESENT");
        registerReceiver(storeReceiver, storeFilter);
    }

    private void initSettingsStub() {
    }

    public String getMediaQueryType() {
        int type = 1;
        if (isPickEntrance()) {
            if (!isEntranceMode10()) {
                if (isEntranceMode5()) {
                    type = 4;
                } else if (isEntranceMode16() || isEntranceMode15()) {
                    if (!canSelect) {
                        type = 4;
                    }
                } else if (isEntranceMode6() || isEntranceMode7()) {
                    if (Build.VERSION.SDK_INT >= 18) {
                        type = 3;
                    }
                } else if (!isEntranceMode11()) {
                    if (isEntranceMode4()) {
                        type = 0;
                    } else if (!isEntranceMode14() && !isEntranceMode13()) {
                        String mimeType = getMimeType();
                        if (!TextUtils.isEmpty(mimeType)) {
                            if (!mimeType.equalsIgnoreCase("image/*")
                                    && !MediaChecker.isImageType(MediaUtils.getMediaType(mimeType))) {
                                if (mimeType.equalsIgnoreCase("video/*")
                                        || MediaChecker.isVideo(MediaUtils.getMediaType(mimeType))) {
                                    type = 2;
                                } else {
                                    type = 0;
                                }
                            }
                        } else {
                            type = 0;
                        }
                    }
                }
            }
        } else {
            type = 0;
        }

        return String.valueOf(type);
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isPickEntrance() {
        // True for every entranceType from 1 through 16, and false for 0 or any other value.
        return this.entranceType == 2 || this.entranceType == 1 || this.entranceType == 3 || this.entranceType == 4 || this.entranceType == 14 || this.entranceType == 5 || this.entranceType == 6 || this.entranceType == 7 || this.entranceType == 8
                || this.entranceType == 9 || this.entranceType == 12 || this.entranceType == 10 || this.entranceType == 11 || this.entranceType == 13 || this.entranceType == 15 || this.entranceType == 16;
    }

    public boolean isEntranceMode3() {
        return this.entranceType == 3;
    }

    public boolean isEntranceMode6() {
        return this.entranceType == 6;
    }

    public boolean isEntranceMode10() {
        return this.entranceType == 10;
    }

    public boolean isEntranceMode11() {
        return this.entranceType == 11;
    }

    public boolean isEntranceMode7() {
        return this.entranceType == 7;
    }

    public boolean isEntranceMode4() {
        return this.entranceType == 4;
    }

    public boolean isEntranceMode14() {
        return this.entranceType == 14;
    }

    public boolean isEntranceMode13() {
        return this.entranceType == 13;
    }

    public boolean isEntranceMode15() {
        return this.entranceType == 15;
    }

    public boolean isEntranceMode5() {
        return this.entranceType == 5;
    }

    public boolean isEntranceMode16() {
        return this.entranceType == 16;
    }

    public boolean isEntranceMode8() {
        return this.entranceType == 8;
    }

    public boolean isEntranceMode9() {
        return this.entranceType == 9;
    }

    public boolean isEntranceMode12() {
        return this.entranceType == 12;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    protected boolean shouldTrack() {
        // When swiping is disabled, tracking is switched off; otherwise the base class decides.
        return !this.swipeEnabled ? false : super.shouldTrack();
    }

    private void parseIntent() {
        Intent i = getIntent();
        String action = i.getAction();
        // Four actions are recognised: GET_CONTENT gives entrance 2, PICK gives 1, collage select
        // gives 4 and collage change gives 5. Any other action gives 0 and clears the MIME type.
        // The extras below are read whatever the action.
        if("android.intent.action.GET_CONTENT".equals(action)) {
            entranceType = 2;
            mimeType = i.getType();
            getMediaQueryType();
        } else if("android.intent.action.PICK".equals(action)) {
            entranceType = 1;
            mimeType = i.getType();
            getMediaQueryType();
        } else if("intent_action_select_image_to_collage".equals(action)) {
            entranceType = 4;
            mimeType = i.getType();
        } else if("intent_action_change_image_to_collage".equals(action)) {
            entranceType = 5;
            mimeType = i.getType();
        } else {
            entranceType = 0;
            mimeType = null;
        }

        entranceMain = i.getStringExtra("entrance_main");
        fromSecretVault = i.getBooleanExtra("form_secret_vault_setting", false);
        // Swiping is turned off for entrances 1, 2, 5, 15 and 16.
        if(entranceType == 1 || entranceType == 2 || entranceType == 15 || entranceType == 5 || entranceType == 16) {
            swipeEnabled = false;
        }

    }

    public void showSavingAnimation() {
        savingVideoView.setVisibility(View.VISIBLE);
        savingVideoView.showAnimation();
        savingVideoView.setEstimatedDuration(6000L);
        // onBackPressed reads this flag, so while the overlay shows, back dismisses it instead of
        // leaving.
        savingVisible = true;
    }

    public void hideSavingAnimation() {
        savingVideoView.hide();
        savingVisible = false;
    }

    private void initViews() {
        // Order matters here. pageListener is created before currentPage is read from the intent,
        // the pages are built before the adapter, and updateTabs runs last because it needs the
        // title and tab views.
        this.savingVideoView = this.findViewById(R.id.saving_video_anim_view);
        this.savingVideoView.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryActivity.this.hideSavingAnimation();
            }
        });
        this.defaultColor = this.getResources().getColor(R.color.default_btn_color_filter);
        this.leftMargin = this.getResources().getDimension(R.dimen.album_margin_left);
        this.contentLayout = this.findViewById(R.id.content);
        this.viewPager = this.findViewById(R.id.viewpager);
        this.titleView = this.findViewById(R.id.title);
        this.titleView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A multi-click on the title reveals the hidden vault and jumps to it.
                // navigationPending keeps this from repeating until onResume resets it.
                if(AppState.instance.isSecretVaultHidden() && !GalleryActivity.this.navigationPending) {
                    GalleryActivity.this.navigationPending = true;
                    GalleryActivity.this.showSecretVaultTab(true);
                }

            }
        });
        this.backButton = this.findViewById(R.id.back);
        this.guideLayout = this.findViewById(R.id.guide_layout);
        this.topPanel = this.findViewById(R.id.top_panel);
        if(this.entranceType == 0) {
        }

        this.selectBanner = this.findViewById(R.id.select_banner);
        this.checkedTopPanel = this.findViewById(R.id.checked_top_panel);
        this.cancelButton = this.findViewById(R.id.cancel);
        this.settingsButton = this.findViewById(R.id.btn_settings);
        this.crownButton = this.findViewById(R.id.btn_crown);
        // The crown shows only for users who are not VIP while billing is enabled.
        if(!AppState.instance.isVip() && BillingManager.INSTANCE.isEnabled()) {
            this.crownButton.setVisibility(View.VISIBLE);
        } else {
            this.crownButton.setVisibility(View.GONE);
        }

        this.numLayout = this.findViewById(R.id.num_layout);
        this.numText = this.findViewById(R.id.num);
        this.superscriptView = this.findViewById(R.id.superscript);
        this.shareButton = this.findViewById(R.id.share);
        this.deleteButton = this.findViewById(R.id.delete);
        this.selectLayout = this.findViewById(R.id.select_layout);
        this.lineBottom = this.findViewById(R.id.line_bottom);
        this.selectScroll = this.findViewById(R.id.scrollView);
        this.selectedContainer = this.findViewById(R.id.scrollView_layout);
        this.selectTipsView = this.findViewById(R.id.select_tips);
        this.nextButton = this.findViewById(R.id.select_next);
        this.selectCountView = this.findViewById(R.id.select_count);
        FontUtils.applyBoldFont(this.nextButton);
        this.selectTipsView.setText(this.getString(R.string.album_select_photos_tips, new Object[] {Integer.valueOf(this.maxSelectCount)}));
        // Entrances 4 and 8, and entrances 13, 14 and 15, show the selection tray; 8 and 15 also
        // relabel the next button. Other pick entrances hide the tray and settings and show a
        // tinted back button. Entrance 0 keeps the layout's defaults.
        if(!this.isEntranceMode4() && !this.isEntranceMode8()) {
            if(!this.isEntranceMode14() && !this.isEntranceMode15() && !this.isEntranceMode13()) {
                if(this.isPickEntrance()) {
                    this.selectLayout.setVisibility(View.GONE);
                    this.lineBottom.setVisibility(View.GONE);
                    this.backButton.setVisibility(View.VISIBLE);
                    this.backButton.setColorFilter(this.defaultColor);
                    this.settingsButton.setVisibility(View.GONE);
                }
            } else {
                this.selectLayout.setVisibility(View.VISIBLE);
                this.lineBottom.setVisibility(View.VISIBLE);
                if(this.isEntranceMode15()) {
                    this.nextButton.setText(R.string.set_custom_lock_background);
                }
            }
        } else {
            this.selectLayout.setVisibility(View.VISIBLE);
            this.lineBottom.setVisibility(View.VISIBLE);
            if(this.isEntranceMode8()) {
                this.nextButton.setText(R.string.set_custom_lock_background);
            }
        }

        this.deleteAllButton = this.findViewById(R.id.select_delete_all);
        FontUtils.applyDefaultFont(this.deleteAllButton);
        this.myAlbumTab = this.findViewById(R.id.my_album);
        this.otherAlbumTab = this.findViewById(R.id.other_album);
        this.secretVaultTab = this.findViewById(R.id.secret_vault);
        this.tabLine = this.findViewById(R.id.line_layout);
        this.pageListener = new TabScrollListener();
        this.viewPager.setOnPageChangeListener(this.pageListener);
        this.selectedColor = this.getResources().getColor(R.color.gallery_select_banner_selected_text_color);
        this.unselectedColor = this.getResources().getColor(R.color.gallery_select_banner_text_color);
        // All three pages share the same two callbacks. pageList indexes them 0, 1 and 2 whatever
        // the pager currently shows.
        GalleryFragment galleryPage = new GalleryFragment(this.galleryListener, this.pageCallback);
        AlbumListPage albumPage = new AlbumListPage(this.galleryListener, this.pageCallback);
        this.secretVaultPage = new SecretVaultFragment(this.galleryListener, this.pageCallback);
        this.pageList = new ArrayList<>();
        this.pageList.add(galleryPage);
        this.pageList.add(albumPage);
        this.pageList.add(this.secretVaultPage);
        this.pages = new ArrayList<>();
        this.pages.add(galleryPage);
        this.pages.add(albumPage);
        // The pager gets the vault only while it is not hidden; showSecretVaultTab and
        // checkSecretVaultAvailability add or remove it later.
        if(!AppState.instance.isSecretVaultHidden()) {
            this.pages.add(this.secretVaultPage);
        }

        this.pagerAdapter = new PageFragmentAdapter(this.getSupportFragmentManager(), this.pages);
        // An offscreen limit of one less than the page count keeps every page alive, so switching
        // tabs does not rebuild fragments.
        this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount() - 1);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCanScroll(true);
        this.viewPager.setPadding(0, 0, 0, this.bottomPanelHeight);
        Intent intent = this.getIntent();
        // The type extra picks the starting page, and its value is used directly as a pageList
        // index.
        this.currentPage = intent.getIntExtra("type", 0);
        this.withData = intent.getBooleanExtra("with_data", false);
        // with_data carries one BitmapBean, which is copied field by field into a single
        // ThumbnailBean. If the parcel is missing, the flag is cleared.
        if(this.withData) {
            this.thumbnails = new ArrayList<>(1);
            BitmapBean dataBean = (BitmapBean)intent.getParcelableExtra("data");
            if(dataBean != null) {
                ThumbnailBean tb = new ThumbnailBean();
                tb.setUri(dataBean.uri);
                tb.setType(dataBean.type);
                tb.setDate(dataBean.date);
                tb.setPath(dataBean.path);
                tb.setDegree(dataBean.degree);
                this.thumbnails.add(tb);
            } else {
                this.withData = false;
                this.thumbnails = null;
            }
        }

        // The list is still empty and hasSelection is true, so this closes the tray.
        this.updateSelectionPanel();
        FontUtils.applyDefaultFonts(this.myAlbumTab, this.otherAlbumTab, this.secretVaultTab, this.titleView);
        FontUtils.applyBoldFonts(this.numText, this.selectTipsView);
        this.updateTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with entrance_main equal to main empties the tray through clearSelections.
        // Every new intent then re-reads the vault flag and shows the matching guide.
        this.entranceMain = intent.getStringExtra("entrance_main");
        if(TextUtils.equals(this.entranceMain, "main")) {
            this.clearSelections();
        }

        this.handleSecretVaultIntent(intent);
    }

    @OnClick({2131689766})
    void onNumLayoutClicked() {
        // Share layers and panels on all pages are closed before select-all is toggled on the
        // current page.
        this.resetPagesSelection();
        this.checkedMode = !this.checkedMode;
        this.applyCheckedState(this.checkedMode);
    }

    @OnClick({2131689535})
    void onBackBtnClicked() {
        // The page's onLongClick is asked first, with the back button as argument; the activity
        // finishes only when that returns false.
        if(!this.pageList.get(this.currentPage).onLongClick(this.backButton)) {
            this.finish();
        }

    }

    @OnClick({2131689765})
    void onCancelBtnClicked() {
        this.pageList.get(this.currentPage).onCancelClick(this.cancelButton);
    }

    @OnClick({2131689769})
    void onShareBtnClicked() {
        // Share is handed to the current page's onDoubleClick with the share button.
        this.pageList.get(this.currentPage).onDoubleClick(this.shareButton);
    }

    @OnClick({2131689770})
    void onDeleteBtnClicked() {
        // Share layers and panels are closed before the page handles delete.
        this.resetPagesSelection();
        this.pageList.get(this.currentPage).onDeleteClick(this.deleteButton);
    }

    @OnClick({2131689773})
    void onAlbumBtnClicked() {
        // Tapping the tab of the page already showing does nothing, so its selection is kept.
        if(this.currentPage != 0) {
            this.switchToPage(0);
        }
    }

    @OnClick({2131689762})
    void onAlbumBtnCrown() {
        BillingActivity.start(this, "gallery-crown");
    }

    @OnClick({2131689763})
    void onAlbumBtnSettins() {
        // Inside a folder (album mode 1) or in vault mode 3, updateSettingsIcon shows a back icon,
        // so this button acts as back through the page's onLongClick. Otherwise it opens settings
        // with a custom enter animation.
        if(this.currentPage == 1 && ((AlbumListPage)this.pageList.get(1)).getMode() == 1) {
            this.pageList.get(this.currentPage).onLongClick(this.backButton);
        } else if(this.currentPage == 2 && ((SecretVaultFragment)this.pageList.get(2)).getMode() == 3) {
            this.pageList.get(this.currentPage).onLongClick(this.backButton);
        } else {
            SettingsActivity.start(this);
            this.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }

    }

    @OnClick({2131689774})
    void onOtherAlbumBtnClicked() {
        if(this.currentPage != 1) {
            this.resetPagesSelection();
            this.switchToPage(1);
        }
    }

    @OnClick({2131689775})
    void onSecretVaultBtnClicked() {
        if(this.currentPage != 2) {
            this.switchToPage(2);
        }
    }

    public void setSelectPanelVisibility(int visibility) {
        if(viewPager != null && selectLayout != null) {
            // 0 is View.VISIBLE: the tray returns to its resting position and the pager gets
            // bottomPadding. Any other value removes the padding.
            if(visibility == 0) {
                selectLayout.setTranslationY(0.0F);
                viewPager.setPadding(0, 0, 0, bottomPadding);
            } else {
                viewPager.setPadding(0, 0, 0, 0);
            }

            selectLayout.setVisibility(visibility);
        }
    }

    /** Whether the vault was opened; the vault page clears it when it locks. */
    public boolean vaultOpened;

    /**
     * After the vault locks, its share layer and selection mode close, and the header shows the
     * vault's title when it is on screen.
     */
    public void resetVaultState() {
        this.secretVaultPage.hideShareLayer();
        this.secretVaultPage.exitSelectMode();
        if (this.currentPage == 2) {
            this.updateTabTitles(2);
        }
    }

    @OnClick({2131689785})
    void onSelectNextBtnClicked() {
        // Passes the tray's contents on according to the entrance, going through finishWithAction
        // so a gate may hold the action. With an empty tray, only a toast shows.
        if(this.selectedBitmaps != null && this.selectedBitmaps.size() > 0) {
            this.finishWithAction(new PriorityRunnable(1) {
                @Override
                public void run() {
                    // Entrance 13 with a template key: when there are fewer images than the
                    // template needs, the last image repeats. Example: collageCount 4 and tray [A,
                    // B] give [A, B, B, B]. Requests 106 and 108 both make onActivityResult finish
                    // this screen on RESULT_OK.
                    if(GalleryActivity.this.isEntranceMode13()) {
                        if (TextUtils.isEmpty(collageKey)) {
                            CollageActivity.startWithImages(GalleryActivity.this, selectedBitmaps, 108, entranceMain);
                        } else if (selectedBitmaps.size() == collageCount) {
                            CollageActivity.startWithTemplate(GalleryActivity.this, selectedBitmaps, collageKey, 108, entranceMain);
                        } else {
                            BitmapBean lastBitmap = selectedBitmaps.get(selectedBitmaps.size() - 1);
                            ArrayList<BitmapBean> filledBitmaps = new ArrayList<>(collageCount);
                            filledBitmaps.addAll(selectedBitmaps);
                            for (int i = selectedBitmaps.size(); i < collageCount; i++) {
                                filledBitmaps.add(lastBitmap);
                            }
                            CollageActivity.startWithTemplate(GalleryActivity.this, filledBitmaps, collageKey, 108, entranceMain);
                        }

                    } else if(!GalleryActivity.this.isEntranceMode14()) {
                        if (GalleryActivity.this.isEntranceMode5()) {
                            // The collage that asked for one image reads it from the bundle.
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("images", selectedBitmaps.get(0));
                            GalleryActivity.this.setResult(RESULT_OK, new Intent().putExtra("images", bundle));
                            GalleryActivity.this.finish();
                        } else if (entranceType == 1 || entranceType == 2) {
                            Intent result = new Intent().setData(selectedBitmaps.get(0).uri);
                            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            GalleryActivity.this.setResult(RESULT_OK, result);
                            GalleryActivity.this.finish();
                        } else if(GalleryActivity.this.isEntranceMode15()) {
                            Intent intent = GalleryActivity.this.getIntent();
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("images", selectedBitmaps);
                            intent.putExtra("images", bundle);
                            GalleryActivity.this.setResult(RESULT_OK, intent);
                            GalleryActivity.this.finish();
                        } else if (collageTitle != null) {
                            CollageActivity.startWithLayout(GalleryActivity.this, selectedBitmaps, collageTitle, collageLayout, 106);
                        } else {
                            CollageActivity.startWithImages(GalleryActivity.this, selectedBitmaps, 106, entranceMain);
                        }
                    }

                }
            });
        } else {
            ToastUtils.show(R.string.at_least_one_photo);
        }

    }

    public void finishWithAction(PriorityRunnable action) {
        // The action runs at once unless a gate exists and intercepts it under the "gallery" tag;
        // in that case the gate decides when it runs.
        if(this.taskGate == null || !this.taskGate.intercept(action, "gallery")) {
            action.execute();
        }

    }

    private void updateSelectionPanel() {
        // The count badge and the delete-all button always update. The slide animation, the
        // backgrounds and the pager padding change only on the edge between empty and non-empty,
        // which hasSelection tracks. Example: the first item opens the strip with bottom_in and
        // selectPanelHeight; removing the last item closes it with bottom_out.
        ArrayList<BitmapBean> selected = this.selectedBitmaps;
        if(selected != null) {
            if(this.maxSelectCount == 1) {
            }

            if(this.selectCountView != null) {
                this.selectCountView.setText("" + selected.size());
            }

            // Delete-all shows from two items on.
            if(this.deleteAllButton != null) {
                this.deleteAllButton.setVisibility(selected.size() < 2 ? View.GONE : View.VISIBLE);
            }

            if(selected.size() > 0) {
                if(!this.hasSelection) {
                    this.bottomPadding = this.selectPanelHeight;
                    this.hasSelection = true;
                    this.selectScroll.setVisibility(View.VISIBLE);
                    this.nextButton.setBackgroundResource(R.drawable.default_button_bg);
                    this.selectCountView.setBackgroundResource(R.drawable.circle_button_bg);
                    this.selectScroll.startAnimation(this.getSlideAnimation(true));
                    if(this.selectLayout != null) {
                        this.selectLayout.setVisibility(View.VISIBLE);
                    }

                    this.viewPager.setPadding(0, 0, 0, this.bottomPadding);
                }
            } else if(this.hasSelection) {
                this.bottomPadding = this.bottomPanelHeight;
                this.hasSelection = false;
                this.nextButton.setBackgroundResource(R.drawable.default_button_notselect_bg);
                this.selectCountView.setBackgroundResource(R.drawable.circle_button_noselect_bg);
                this.selectScroll.startAnimation(this.getSlideAnimation(false));
                this.selectScroll.setVisibility(View.GONE);
                this.viewPager.setPadding(0, 0, 0, this.bottomPadding);
            }
        }

    }

    public Animation getSlideAnimation(boolean isIn) {
        // One animation is cached per direction, slot 0 for in and slot 1 for out; a cached
        // animation is reset so it replays from the start.
        if(this.slideAnimations == null) {
            this.slideAnimations = new Animation[] {null, null};
        }

        if(isIn) {
            if(this.slideAnimations[0] == null) {
                this.slideAnimations[0] = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            } else {
                this.slideAnimations[0].reset();
            }

            return this.slideAnimations[0];
        } else {
            if(this.slideAnimations[1] == null) {
                this.slideAnimations[1] = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            } else {
                this.slideAnimations[1].reset();
            }

            return this.slideAnimations[1];
        }
    }

    @OnClick({2131689784})
    void onSelectDeleteAllBtnClick() {
        // Empties the tray and zeroes the selected count on every thumbnail that got a chip, then
        // tells each page's grid adapter to redraw its badges. The panel sync runs even when the
        // tray was already empty.
        if(this.selectedBitmaps != null && this.selectedBitmaps.size() > 0) {
            this.selectedBitmaps.clear();
            this.selectedContainer.removeAllViews();
            this.deleteAllButton.setVisibility(View.GONE);
            Iterator<SelectedItem> iterator = this.selectedItems.iterator();

            while(iterator.hasNext()) {
                SelectedItem item = iterator.next();
                item.thumbnail.setSelectedCount(0);
            }

            if(this.pageList != null && this.pageList.get(0) != null && this.pageList.get(0).getGridAdapter() != null) {
                this.pageList.get(0).getGridAdapter().notifyDataSetChanged();
            }

            if(this.pageList != null && this.pageList.get(1) != null && this.pageList.get(1).getGridAdapter() != null) {
                this.pageList.get(1).getGridAdapter().notifyDataSetChanged();
            }

            if(this.pageList != null && this.pageList.get(2) != null && this.pageList.get(2).getGridAdapter() != null) {
                this.pageList.get(2).getGridAdapter().notifyDataSetChanged();
            }
        }

        this.updateSelectionPanel();
    }

    private void resetPagesSelection() {
        // Closes the gallery and vault share layers and the album list's panels; the casts rely on
        // pageList's fixed order.
        GalleryFragment galleryPage = (GalleryFragment)this.pageList.get(0);
        galleryPage.hideShareLayer();
        AlbumListPage albumPage = (AlbumListPage)this.pageList.get(1);
        albumPage.hidePanels();
        SecretVaultFragment secretPage = (SecretVaultFragment)this.pageList.get(2);
        secretPage.hideShareLayer();
    }

    public void clearAdapterChecked(ListGridAdapter adapter) {
        // Leaves selection mode on a grid and clears the activity's flag to match.
        this.checkedMode = false;
        adapter.setSelectionMode(false);
    }

    public void clearFolderAdapterChecked(FolderListAdapter adapter) {
        this.checkedMode = false;
        adapter.setSelectMode(false);
    }

    private void applyCheckedState(boolean checked) {
        // Page 1 selects its folders and then, like page 0, its grid adapter. Page 2 toggles the
        // vault's selectable state instead.
        if(this.currentPage == 1) {
            AlbumListPage fragment = (AlbumListPage)this.pageList.get(1);
            fragment.setAllSelected(checked);
        }

        if(this.currentPage == 2) {
            SecretVaultFragment secretFragment = (SecretVaultFragment)this.pageList.get(2);
            secretFragment.setSelectable(checked);
        } else {
            ListGridAdapter adapter = this.pageList.get(this.currentPage).getGridAdapter();
            if(adapter != null) {
                adapter.setAllSelected(checked);
            }
        }

    }

    private boolean canReadStorage() {
        // Any exception while resolving or probing external storage counts as unreadable.
        boolean readable = false;
        try {
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            readable = new File(absolutePath).canRead();
        } catch (Throwable ignored) {
        }
        return readable;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Storage and camera are requested if either is missing. On API 23 or lower, where storage
        // can stay unreadable despite the grants, app settings are offered instead.
        if(!this.permissionHelper.hasPermissions(this, this.storagePermissions)) {
            this.requestStoragePermission();
        } else if(Build.VERSION.SDK_INT <= 23 && !this.canReadStorage()) {
            this.permissionHelper.showAppSettingsDialog(this);
        }

        // The labels are reloaded and copied to the static fields, so section headers and
        // indexMapping keys follow the current locale.
        this.todayText = this.getString(R.string.today);
        this.yesterdayText = this.getString(R.string.yesterday);
        this.thisMonthText = this.getString(R.string.this_month);
        GalleryActivity.todayLabel = this.todayText;
        GalleryActivity.yesterdayLabel = this.yesterdayText;
        GalleryActivity.thisMonthLabel = this.thisMonthText;
        // The visible page reloads on every start, and dialogs left from before are closed.
        this.pageList.get(this.currentPage).refresh();
        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if(this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        this.refreshCrownState();
        if(!GuideHelper.showVideoGuide(this, this.guideLayout) && this.secretVaultGuide == null) {
        }

    }

    private void refreshCrownState() {
        long currentTime = System.currentTimeMillis();
        // Only on the first launch, and only when billing has a countdown or is disabled, the
        // annual discount price is requested.
        if(AppState.instance.getLaunchCount() == 1 && (BillingManager.INSTANCE.hasCountdown() || !BillingManager.INSTANCE.isEnabled())) {
            this.billingManager.getAnnualDiscountPrice();
        }

    }

    private void handleSecretVaultIntent(Intent intent) {
        // A null intent keeps the current flag. When it is set, the vault guide is kept so
        // onBackPressed can remove it; otherwise the video guide shows.
        if(intent != null) {
            this.fromSecretVault = intent.getBooleanExtra("form_secret_vault_setting", false);
        }

        if(this.fromSecretVault) {
            this.secretVaultGuide = GuideHelper.showSecretVaultGuide(this, this.guideLayout);
        } else {
            GuideHelper.showVideoGuide(this, this.guideLayout);
        }

    }

    private void requestStoragePermission() {
        this.permissionHelper.requestPermissions(this, this.getResources().getString(R.string.tips_ration_storate), 1, this.storagePermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the helper lets it call back onPermissionsGranted or onPermissionsDenied
        // on this activity.
        this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The visible page reloads now that storage access may have changed.
        this.pageList.get(this.currentPage).refresh();
        if(this.permissionHelper.hasPermissions(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            StoreManager.getInstance().preload();
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Once a permission is permanently denied, only the settings dialog can restore it.
        if(this.permissionHelper.somePermissionPermanentlyDenied(this, this.storagePermissions)) {
            this.permissionHelper.showAppSettingsDialog(this);
        }

    }

    public void pickThumbnail(ThumbnailBean item) {
        BaseFragment fragment = this.pageList.get(this.currentPage);
        // 101 is the request code onActivityResult routes back to the current page.
        fragment.onThumbnailClick(item, 101);
    }

    public void switchToPage(int page) {
        // Tab-button path: it ends grid selection on the old page, resets the album and vault
        // sub-modes, moves the tab line, and then moves the pager without smooth scrolling. Values
        // other than 0, 1 and 2 still reset that state but do not change the page.
        ListGridAdapter adapter = this.pageList.get(this.currentPage).getGridAdapter();
        if(adapter != null) {
            this.clearAdapterChecked(adapter);
        }

        AlbumListPage alPage = (AlbumListPage)this.pageList.get(1);
        alPage.showActions();
        SecretVaultFragment secretPage = (SecretVaultFragment)this.pageList.get(2);
        secretPage.exitSelectMode();
        this.pageListener.scrollToTab(page);
        if(page == 0) {
            this.currentPage = 0;
            this.viewPager.setCurrentItem(this.currentPage, false);
            this.pageList.get(this.currentPage).clearSelection();
            this.updateTabTitles(page);
        } else if(page == 1) {
            this.currentPage = 1;
            this.viewPager.setCurrentItem(this.currentPage, false);
            this.pageList.get(this.currentPage).clearSelection();
            this.updateTabTitles(page);
        } else if(page == 2) {
            this.currentPage = 2;
            this.viewPager.setCurrentItem(this.currentPage, false);
            this.pageList.get(this.currentPage).clearSelection();
            this.updateTabTitles(page);
        }

    }

    private void switchPageFromSwipe(int page) {
        // Swipe path: the pager has already moved and the listener drives the tab line, so only
        // the activity's state and titles change here.
        ListGridAdapter adapter = this.pageList.get(this.currentPage).getGridAdapter();
        if(adapter != null) {
            this.clearAdapterChecked(adapter);
        }

        AlbumListPage albumPage = (AlbumListPage)this.pageList.get(1);
        albumPage.showActions();
        SecretVaultFragment secretPage = (SecretVaultFragment)this.pageList.get(2);
        secretPage.exitSelectMode();
        if(page == 0) {
            this.currentPage = 0;
            this.pageList.get(this.currentPage).clearSelection();
            this.updateTabTitles(page);
        } else if(page == 1) {
            this.currentPage = 1;
            this.pageList.get(this.currentPage).clearSelection();
            this.updateTabTitles(page);
        } else if(page == 2) {
            this.currentPage = 2;
            this.pageList.get(this.currentPage).clearSelection();
            this.updateTabTitles(page);
        }

    }

    private void updateTabTitles(int tab) {
        // Sets the title, the share button's visibility and the tab colours for a page and its
        // sub-mode, then the settings icon. Page 0 passes mode -1, which gets the settings icon.
        // Vault mode 3 keeps whatever title was shown before.
        int mode = -1;
        if(tab == 0) {
            this.titleView.setText(R.string.gallery);
            this.shareButton.setVisibility(View.VISIBLE);
            this.myAlbumTab.setTextColor(this.selectedColor);
            this.otherAlbumTab.setTextColor(this.unselectedColor);
            this.secretVaultTab.setTextColor(this.unselectedColor);
        } else if(tab == 1) {
            AlbumListPage albumPage = (AlbumListPage)this.pageList.get(1);
            mode = albumPage.getMode();
            if(mode == 0) {
                this.titleView.setText(R.string.other_gallery);
                this.shareButton.setVisibility(View.GONE);
                this.myAlbumTab.setTextColor(this.unselectedColor);
                this.otherAlbumTab.setTextColor(this.selectedColor);
                this.secretVaultTab.setTextColor(this.unselectedColor);
            } else if(mode == 1) {
                this.titleView.setText(albumPage.getFolderName(albumPage.getSelectedFolder()));
                this.shareButton.setVisibility(View.VISIBLE);
                this.myAlbumTab.setTextColor(this.unselectedColor);
                this.otherAlbumTab.setTextColor(this.selectedColor);
                this.secretVaultTab.setTextColor(this.unselectedColor);
            }
        } else if(tab == 2) {
            mode = ((SecretVaultFragment)this.pageList.get(2)).getMode();
            if(mode == 2) {
                this.titleView.setText(R.string.secret_vault);
                this.shareButton.setVisibility(View.GONE);
                this.myAlbumTab.setTextColor(this.unselectedColor);
                this.otherAlbumTab.setTextColor(this.unselectedColor);
                this.secretVaultTab.setTextColor(this.selectedColor);
            } else if(mode == 3) {
                this.shareButton.setVisibility(View.VISIBLE);
                this.myAlbumTab.setTextColor(this.unselectedColor);
                this.otherAlbumTab.setTextColor(this.unselectedColor);
                this.secretVaultTab.setTextColor(this.selectedColor);
            }
        }

        this.updateSettingsIcon(tab, mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 101 and 10001 belong to the current page. Collage results 106 and 108, and
        // request 107, close the gallery on RESULT_OK; any other code is ignored.
        if(requestCode == 101) {
            BaseFragment fragment = this.pageList.get(this.currentPage);
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == 10001) {
            BaseFragment fragment = this.pageList.get(this.currentPage);
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if((requestCode == 106 || requestCode == 108) && resultCode == RESULT_OK) {
            this.finish();
        } else if(requestCode == 107 && resultCode == RESULT_OK) {
            this.finish();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key code 4 is back. An open guide is closed first and the key consumed; next the page
        // may consume it; otherwise the base class handles it.
        if(keyCode == 4) {
            if(this.guideLayout != null && this.guideLayout.getChildCount() > 0) {
                this.guideLayout.removeAllViews();
                return true;
            }

            boolean consumed = this.pageList.get(this.currentPage).onKeyDown(keyCode, event);
            if(consumed) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is registered once per instance, on the image and video collections, and
        // removed in onDestroy. Any change notifies every page, shown or not.
        if(this.mediaObserver == null) {
            this.mediaObserver = new ContentObserver(this.getHandler()) {
                @Override
                public void onChange(boolean selfChange) {
                    if(GalleryActivity.this.pageList != null) {
                        Iterator<BaseFragment> iterator = GalleryActivity.this.pageList.iterator();

                        while(iterator.hasNext()) {
                            BaseFragment fragment = iterator.next();
                            fragment.onSelectionChanged();
                        }
                    }

                }
            };
            ContentResolver resolver = this.getContentResolver();
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this.mediaObserver);
            resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, this.mediaObserver);
        }

        // When the vault setting has changed elsewhere, the flag is consumed and the album list
        // returns to its folders. navigationPending is cleared so the title reveal works again,
        // and the vault tab is shown or hidden to match.
        if(AppState.instance.isSecretVaultChanged()) {
            AppState.instance.setSecretVaultChanged(false);
            AlbumListPage albumPage = (AlbumListPage)this.pagerAdapter.getFragments().get(1);
            albumPage.showFolders();
            this.navigationPending = false;
            this.checkSecretVaultAvailability();
        }

    }

    public void checkSecretVaultAvailability() {
        // When the vault is hidden, it is removed from the pager and the adapter is set again so
        // the positions refresh; if it was on screen, the gallery shows instead. Otherwise the tab
        // and page are made present without navigating.
        if(AppState.instance.isSecretVaultHidden()) {
            this.secretVaultTab.setVisibility(View.GONE);
            if(this.pages != null && this.pages.contains(this.secretVaultPage)) {
                this.pages.remove(this.secretVaultPage);
                this.pagerAdapter.setFragments(this.pages);
                this.pagerAdapter.notifyDataSetChanged();
                this.viewPager.setAdapter(this.pagerAdapter);
            }

            if(this.currentPage == 2) {
                this.switchToPage(0);
            }
        } else {
            this.showSecretVaultTab(false);
        }

    }

    private void showSecretVaultTab(boolean navigateToTab) {
        // Appending keeps the vault at pager position 2, matching pageList.
        this.secretVaultTab.setVisibility(View.VISIBLE);
        if(this.pages != null && !this.pages.contains(this.secretVaultPage)) {
            this.pages.add(this.secretVaultPage);
            this.pagerAdapter.setFragments(this.pages);
            this.pagerAdapter.notifyDataSetChanged();
            this.viewPager.setAdapter(this.pagerAdapter);
        }

        if(navigateToTab) {
            this.switchToPage(2);
        }

    }

    public void onTabChanged(int page, int mode) {
        // The argument is a sub-mode. 0 and 1 are the album list's folder view and a folder whose
        // name comes from mode; 2 and 3 are vault states. 1 and 3 show share and a back icon,
        // while 0 and 2 hide share and show the settings icon. 3 leaves the title unchanged.
        if(page == 0) {
            this.titleView.setText(R.string.other_gallery);
            this.shareButton.setVisibility(View.GONE);
            this.updateSettingsIcon(1, page);
        } else if(page == 1) {
            this.shareButton.setVisibility(View.VISIBLE);
            AlbumListPage alPage = (AlbumListPage)this.pageList.get(1);
            this.titleView.setText(alPage.getFolderName(mode));
            this.updateSettingsIcon(1, page);
        } else if(page == 2) {
            this.titleView.setText(R.string.secret_vault);
            this.shareButton.setVisibility(View.GONE);
            this.updateSettingsIcon(2, page);
        } else if(page == 3) {
            this.shareButton.setVisibility(View.VISIBLE);
            SecretVaultFragment secretPage = (SecretVaultFragment)this.pageList.get(2);
            this.updateSettingsIcon(2, page);
        }

    }

    private void updateSettingsIcon(int currentPage, int currentSubPage) {
        // Album page with sub-mode 1, and vault with sub-mode 3, get the back icon; every other
        // pair gets the settings icon. The same tint applies in every case.
        if(currentPage == 1 && currentSubPage == 1) {
            this.settingsButton.setImageResource(R.drawable.guide_icon_black_back);
            this.settingsButton.setColorFilter(this.defaultColor);
        } else if(currentPage == 1 && currentSubPage == 0) {
            this.settingsButton.setImageResource(R.drawable.icon_setting);
            this.settingsButton.setColorFilter(this.defaultColor);
        } else if(currentPage == 2 && currentSubPage == 3) {
            this.settingsButton.setImageResource(R.drawable.guide_icon_black_back);
            this.settingsButton.setColorFilter(this.defaultColor);
        } else {
            this.settingsButton.setImageResource(R.drawable.icon_setting);
            this.settingsButton.setColorFilter(this.defaultColor);
        }

    }

    public int getSelectedSegmentCount() {
        // The selected count minus the base set through setCheckedState(visible, baseCount).
        return this.selectedCount - this.selectedBase;
    }

    public int getSelectedBaseCount() {
        return this.selectedBase;
    }

    public void updateTabs() {
        int tabCount = this.selectedContainer.getChildCount();

        for(int i = 0; i < tabCount; ++i) {
        }

        // Refreshes the header for whichever page is current.
        this.updateTabTitles(this.currentPage);
    }

    public ArrayList<Object> buildSections(ArrayList<ThumbnailBean> thumbnails, HashMap<String, Integer> indexMapping, DayDate today, int numColumns) {
        // Same grouping with an empty flow list, so only headers and thumbnails appear.
        return this.buildSectionsWithFlow(thumbnails, indexMapping, today, numColumns, new ArrayList<FlowItem>());
    }

    public ArrayList<Object> buildSectionsWithFlow(ArrayList<ThumbnailBean> thumbnails, HashMap<String, Integer> indexMapping, DayDate today, int numColumns, List<FlowItem> flowItems) {
        // Expects thumbnails newest first: the pass moves only forward, from today through
        // yesterday, day groups within 7 days, this month and older months, and never back. The
        // output holds DateGroup headers, rows of up to numColumns cells, and flow items placed
        // inside rows or as their own entries. An empty list returns an empty result and leaves
        // the map and today untouched.
        ArrayList<Object> sections = new ArrayList<>();
        int size = thumbnails.size();
        if(size != 0) {
            ThumbnailBean first = thumbnails.get(0);
            DayDate itemDate = new DayDate(first.getDate());
            int flowIndex = 0;
            // today is reset to now; yesterday is exactly 24 hours earlier.
            today.setTimeMillis(System.currentTimeMillis());
            DayDate yesterday = new DayDate(today.getTimeMillis() - 86400000L);
            FlowItem headFlowItem = getFlowItemAt(flowItems, 0);
            // A flow item whose policy start is 1 goes before the first header and is recorded as
            // sponsored_0.
            if(headFlowItem != null && headFlowItem.canLoad() && headFlowItem.getPolicy().getStart() - 1 == 0) {
                sections.add(headFlowItem);
                indexMapping.put(sponsoredKey + "_0", 0);
                flowIndex = 1;
            }

            boolean isYesterday = false;
            boolean endedAfterToday = false;
            boolean isWithinWeek;
            boolean isToday;
            // The first thumbnail's date picks the first header and which stage of the pass fills
            // its group.
            if(itemDate.isSameOrAfter(today)) {
                sections.add(new DateGroup(this.todayText, GalleryActivity.todayLabel));
                isWithinWeek = false;
                isToday = true;
            } else if(itemDate.isSameOrAfter(yesterday)) {
                sections.add(new DateGroup(this.yesterdayText, GalleryActivity.yesterdayLabel));
                isYesterday = true;
                isWithinWeek = false;
                isToday = false;
            } else if(itemDate.isWithinDaysOf(today, 7)) {
                sections.add(new DateGroup(itemDate.formatMonthDay()));
                isWithinWeek = true;
                isToday = false;
            } else if(itemDate.isSameMonth(today)) {
                sections.add(new DateGroup(this.thisMonthText, GalleryActivity.thisMonthLabel));
                isWithinWeek = false;
                isToday = false;
            } else {
                sections.add(new DateGroup(itemDate.formatYearMonth()));
                isWithinWeek = false;
                isToday = false;
            }

            // Each group opens with a row holding its first thumbnail, and fillSectionRow
            // continues that row.
            ArrayList<Object> row = new ArrayList<>();
            sections.add(row);
            row.add(first);
            // index is the next thumbnail to place. groupIndex counts groups from 1 and is
            // compared with the flow policies' start values.
            int index = 1;
            int groupIndex = 1;
            if(isToday) {
                // Group mode 1 ends today's group at the first thumbnail that is not on or after
                // itemDate's day.
                int[] result = this.fillSectionRow(thumbnails, indexMapping, itemDate, numColumns, flowItems, sections, 1, 1, flowIndex, 1);
                index = result[0];
                flowIndex = result[2];
                indexMapping.put(todayLabel, result[1]);
                indexMapping.put(todayLabel + "_" + adKey, result[3]);
                // If thumbnails remain, the next one opens the following group, whose header is
                // chosen from yesterday onward.
                if(index < size) {
                    itemDate = new DayDate(thumbnails.get(index).getDate());
                    if(itemDate.isSameOrAfter(yesterday)) {
                        isYesterday = true;
                        sections.add(new DateGroup(this.yesterdayText, GalleryActivity.yesterdayLabel));
                    } else if(itemDate.isWithinDaysOf(today, 7)) {
                        isWithinWeek = true;
                        sections.add(new DateGroup(itemDate.formatMonthDay()));
                        isYesterday = false;
                    } else if(itemDate.isSameMonth(today)) {
                        sections.add(new DateGroup(this.thisMonthText, GalleryActivity.thisMonthLabel));
                        isYesterday = false;
                    } else {
                        sections.add(new DateGroup(itemDate.formatYearMonth()));
                        isYesterday = false;
                    }

                    row = new ArrayList<>();
                    sections.add(row);
                    row.add(thumbnails.get(index));
                    ++index;
                    groupIndex = 2;
                } else {
                    // No thumbnails are left after today, so every later stage is skipped.
                    endedAfterToday = true;
                }
            }

            boolean endedAfterYesterday;
            // Yesterday's group, whether first or after today; whatever follows it can only be
            // within the week, this month or an older month.
            if(isYesterday) {
                int[] result = this.fillSectionRow(thumbnails, indexMapping, itemDate, numColumns, flowItems, sections, groupIndex, index, flowIndex, 1);
                index = result[0];
                flowIndex = result[2];
                indexMapping.put(yesterdayLabel, result[1]);
                indexMapping.put(yesterdayLabel + "_" + adKey, result[3]);
                if(index < size) {
                    itemDate = new DayDate(thumbnails.get(index).getDate());
                    if(itemDate.isWithinDaysOf(today, 7)) {
                        isWithinWeek = true;
                        sections.add(new DateGroup(itemDate.formatMonthDay()));
                    } else if(itemDate.isSameMonth(today)) {
                        sections.add(new DateGroup(this.thisMonthText, GalleryActivity.thisMonthLabel));
                    } else {
                        sections.add(new DateGroup(itemDate.formatYearMonth()));
                    }

                    row = new ArrayList<>();
                    sections.add(row);
                    row.add(thumbnails.get(index));
                    ++index;
                    ++groupIndex;
                    endedAfterYesterday = false;
                } else {
                    endedAfterYesterday = true;
                }
            } else {
                endedAfterYesterday = false;
            }

            boolean endedAfterWeek;
            weekGroups: {
                // Each pass fills one day group within the last 7 days. When the next thumbnail
                // falls outside that window, a this-month or year-month header opens its group,
                // and control leaves the block with endedAfterWeek false so the month stage fills
                // it. Running out of thumbnails sets endedAfterWeek to true.
                if(!endedAfterYesterday && isWithinWeek) {
                    int next;
                    for(; index < size; index = next + 1) {
                        int[] result = this.fillSectionRow(thumbnails, indexMapping, itemDate, numColumns, flowItems, sections, groupIndex, index, flowIndex, 1);
                        next = result[0];
                        flowIndex = result[2];
                        indexMapping.put(itemDate.formatMonthDay(), result[1]);
                        indexMapping.put(itemDate.formatMonthDay() + "_" + adKey, result[3]);
                        if(next < size) {
                            itemDate = new DayDate(thumbnails.get(next).getDate());
                            if(!itemDate.isWithinDaysOf(today, 7)) {
                                if(itemDate.isSameMonth(today)) {
                                    sections.add(new DateGroup(this.thisMonthText, GalleryActivity.thisMonthLabel));
                                    row = new ArrayList<>();
                                    sections.add(row);
                                    row.add(thumbnails.get(next));
                                    index = next + 1;
                                    endedAfterWeek = false;
                                    ++groupIndex;
                                    break weekGroups;
                                }

                                sections.add(new DateGroup(itemDate.formatYearMonth()));
                                row = new ArrayList<>();
                                sections.add(row);
                                row.add(thumbnails.get(next));
                                index = next + 1;
                                endedAfterWeek = false;
                                ++groupIndex;
                                break weekGroups;
                            }

                            // Still within the week: a new day header and row are added, and the
                            // next pass fills them.
                            sections.add(new DateGroup(itemDate.formatMonthDay()));
                            row = new ArrayList<>();
                            sections.add(row);
                            row.add(thumbnails.get(next));
                            ++groupIndex;
                        }
                    }

                    endedAfterWeek = true;
                } else {
                    endedAfterWeek = false;
                }
            }

            // Month stage, group mode 2: a group runs while thumbnails share itemDate's month. The
            // key is this month's label for the current month, otherwise the year-month text.
            // Example: 3 columns and 5 thumbnails from one older month give rows [a, b, c] and [d,
            // e], and map that month to 5.
            if(!endedAfterToday && !endedAfterYesterday && !endedAfterWeek) {
                int next;
                for(; index < size; index = next + 1) {
                    int[] result = this.fillSectionRow(thumbnails, indexMapping, itemDate, numColumns, flowItems, sections, groupIndex, index, flowIndex, 2);
                    next = result[0];
                    flowIndex = result[2];
                    String groupKey;
                    if(itemDate.isSameMonth(today)) {
                        groupKey = GalleryActivity.thisMonthLabel;
                    } else {
                        groupKey = itemDate.formatYearMonth();
                    }

                    indexMapping.put(groupKey, result[1]);
                    indexMapping.put(groupKey + "_" + adKey, result[3]);
                    if(next < size) {
                        itemDate = new DayDate(thumbnails.get(next).getDate());
                        sections.add(new DateGroup(itemDate.formatYearMonth()));
                        row = new ArrayList<>();
                        sections.add(row);
                        row.add(thumbnails.get(next));
                        ++groupIndex;
                    }
                }

                // index equals size only when the last group holds just its head thumbnail and was
                // never filled; otherwise its count is already mapped.
                if(index == size && itemDate.isSameMonth(today)) {
                    indexMapping.put(GalleryActivity.thisMonthLabel, 1);
                } else if(index == size) {
                    indexMapping.put(itemDate.formatYearMonth(), 1);
                }
            }

            // If no flow item was placed anywhere, the first one may go at the very end as
            // sponsored_0.
            if(sections.size() != 0 && flowIndex == 0) {
                FlowItem tailFlowItem = getFlowItemAt(flowItems, flowIndex);
                if(tailFlowItem != null && tailFlowItem.canLoad()) {
                    sections.add(tailFlowItem);
                    indexMapping.put(sponsoredKey + "_" + flowIndex, 0);
                }
            }
        }

        return sections;
    }

    // Fills the rows of one date group, inserting flow items at their policy positions.
    // Returns {next index, group item count, flow index, inserted flow item count}.
    @SuppressWarnings("unchecked")
    private int[] fillSectionRow(ArrayList<ThumbnailBean> thumbnails, HashMap<String, Integer> indexMapping, DayDate groupDate, int numColumns, List<FlowItem> flowItems, ArrayList<Object> sections, int groupIndex, int startIndex, int flowIndex, int groupMode) {
        FlowItem flowItem = getFlowItemAt(flowItems, flowIndex);
        Object lastSection = sections.get(sections.size() - 1);
        // The caller's last entry is normally the group's open row, so new cells continue it.
        ArrayList<Object> row = lastSection instanceof ArrayList ? (ArrayList<Object>) lastSection : new ArrayList<Object>();
        int count = thumbnails.size();
        // groupCount and rowCount start at 1 because the caller has already put the head thumbnail
        // in the row.
        int groupCount = 1;
        int rowCount = 1;
        int insertedCount = 0;
        int index = startIndex;

        for(; index < count; ++index) {
            RangeSpecList.RangeSpec policy;
            // A flow item is placed inside the group once its start equals groupIndex and the
            // group's cells, inserted flow cells included, reach its end value. Example: start 2,
            // end 3, 3 columns: after the head and two more thumbnails the count is 3, and at the
            // next step the flow item opens a new row.
            if(flowItem != null && flowItem.canShow() && (policy = flowItem.getPolicy()).getStart() == groupIndex && policy.getEnd() <= groupCount + insertedCount) {
                if(rowCount < numColumns) {
                    row.add(flowItem);
                } else {
                    row = new ArrayList<>();
                    rowCount = 0;
                    sections.add(row);
                    row.add(flowItem);
                }

                ++rowCount;
                ++insertedCount;
                // index steps back so the same thumbnail is examined again on the next iteration.
                --index;
                ++flowIndex;
                flowItem = getFlowItemAt(flowItems, flowIndex);
            } else {
                DayDate date = new DayDate(thumbnails.get(index).getDate());
                // The group ends at a thumbnail that leaves it: in mode 1 when it is before
                // groupDate's day, in mode 2 when its month differs.
                if((groupMode != 1 || !date.isSameOrAfter(groupDate)) && (groupMode != 2 || !date.isSameMonth(groupDate))) {
                    // A flow item due in this group but never reached is added at the group's end,
                    // unless the last cell is already a flow item, and is consumed either way.
                    // Items whose start lies before this group are then skipped.
                    if(flowItem != null && flowItem.canShow()) {
                        if(flowItem.getPolicy().getStart() == groupIndex) {
                            if(!(row.get(rowCount - 1) instanceof FlowItem)) {
                                if(rowCount < numColumns) {
                                    row.add(flowItem);
                                } else {
                                    ArrayList<Object> newRow = new ArrayList<>();
                                    sections.add(newRow);
                                    newRow.add(flowItem);
                                }
                            }

                            ++flowIndex;
                            flowItem = getFlowItemAt(flowItems, flowIndex);
                        }

                        for(; flowItem != null && flowItem.getPolicy().getStart() < groupIndex; flowItem = getFlowItemAt(flowItems, flowIndex)) {
                            ++flowIndex;
                        }
                    }

                    // An item due at the start of the next group, with start one more than
                    // groupIndex, is placed as its own entry between the groups.
                    if(flowItem != null && flowItem.canLoad() && flowItem.getPolicy().getStart() - 1 == groupIndex) {
                        sections.add(flowItem);
                        indexMapping.put(sponsoredKey + "_" + flowIndex, 0);
                        ++flowIndex;
                        getFlowItemAt(flowItems, flowIndex);
                    }
                    // index now points at the next group's first thumbnail and is returned as is.
                    break;
                }

                // An ordinary thumbnail cell; a full row starts a new one.
                if(rowCount < numColumns) {
                    row.add(thumbnails.get(index));
                } else {
                    row = new ArrayList<>();
                    rowCount = 0;
                    sections.add(row);
                    row.add(thumbnails.get(index));
                }

                ++groupCount;
                ++rowCount;
            }
        }

        return new int[]{index, groupCount, flowIndex, insertedCount};
    }

    private FlowItem getFlowItemAt(List<FlowItem> flowItems, int index) {
        // Returns null for a null list or an index past the end, and callers read null as no more
        // flow items.
        return flowItems != null && flowItems.size() > index ? flowItems.get(index) : null;
    }

    public void addSelectedThumbnail(ThumbnailBean thumbnail, boolean fromCollage, int position, Bitmap bitmap) {
        // Adds one item to the tray if canAddMedia allows it. A bean is built from the thumbnail,
        // duplicates are rejected only when fromCollage is true, and the thumbnail's selected
        // count goes up. Plain picks then return at once; other entrances add a chip. position is
        // stored as the page index whose adapter the chip's remove listener refreshes. The panel
        // is synced at the end whether or not anything was added.
        if(this.canAddMedia(thumbnail.getType())) {
            BitmapBean bitmapBean = new BitmapBean();
            bitmapBean.uri = thumbnail.getUri();
            bitmapBean.type = thumbnail.getType();
            bitmapBean.path = thumbnail.getPath();
            bitmapBean.duration = thumbnail.getDuration();
            bitmapBean.rotation = thumbnail.getRotation();
            bitmapBean.setRotateMode(thumbnail.getRotateMode());
            // Rotate mode 1 takes the degree from the rotation value; other modes keep the
            // thumbnail's own degree.
            if(bitmapBean.getRotateMode() == 1) {
                bitmapBean.degree = thumbnail.getRotation();
            } else {
                bitmapBean.degree = thumbnail.getDegree();
            }

            // contains relies on BitmapBean's equals.
            if(fromCollage && this.selectedBitmaps.contains(bitmapBean)) {
                ToastUtils.show(R.string.slecet_duplicate_picture);
                return;
            }

            this.selectedBitmaps.add(bitmapBean);
            thumbnail.setSelectedCount(thumbnail.getSelectedCount() + 1);
            // A plain pick (another app's request, one collage image) goes back at once.
            if (this.entranceType == 1 || this.entranceType == 2 || this.isEntranceMode5()) {
                this.onSelectNextBtnClicked();
                return;
            }
            if(this.maxSelectCount != 1 && !this.isEntranceMode14() && !this.isEntranceMode15() && this.isEntranceMode13()) {
            }

            if(this.selectedItems == null) {
                this.selectedItems = new ArrayList<>();
            }

            SelectedItem selectedItem = new SelectedItem(bitmapBean, thumbnail, position);
            this.selectedItems.add(selectedItem);
            RelativeLayout itemLayout = new RelativeLayout(this);
            itemLayout.setTag(selectedItem);
            int size = this.getResources().getDimensionPixelSize(R.dimen.album_select_bitmap_size);
            int closeSize = this.getResources().getDimensionPixelSize(R.dimen.album_select_close_size);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Top and right margins of half the close icon's size let the icon overlap the image's
            // top-right corner.
            layoutParams.topMargin = closeSize / 2;
            layoutParams.rightMargin = closeSize / 2;
            itemLayout.addView(imageView, layoutParams);
            if(bitmap == null) {
                ImageLoader.load(this, bitmapBean.uri.toString(), R.drawable.album_icon_default, imageView);
            } else {
                imageView.setImageBitmap(bitmap);
            }

            ImageView closeImageView = new ImageView(this);
            closeImageView.setTag("close");
            closeImageView.setImageResource(R.drawable.album_icon_cancel);
            RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
            // Rules 10 and 11 with -1 are ALIGN_PARENT_TOP and ALIGN_PARENT_RIGHT set to true.
            closeLayoutParams.addRule(10, -1);
            closeLayoutParams.addRule(11, -1);
            itemLayout.addView(closeImageView, closeLayoutParams);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the image and its close icon remove the chip. The chip's layout tag
                    // gives the SelectedItem, whose bean, thumbnail count and page adapter are
                    // updated before the panel sync.
                    RelativeLayout selectItemLayout = (RelativeLayout)v.getParent();
                    SelectedItem item = (SelectedItem)selectItemLayout.getTag();
                    selectedBitmaps.remove(item.bitmap);
                    selectedContainer.removeView(selectItemLayout);
                    item.thumbnail.setSelectedCount(item.thumbnail.getSelectedCount() - 1);
                    ListGridAdapter adapter = pageList.get(item.pageIndex).getGridAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    updateSelectionPanel();
                }
            };
            imageView.setOnClickListener(listener);
            closeImageView.setOnClickListener(listener);
            int width = closeSize / 2 + size;
            int height = size + closeSize / 2;
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width, height);
            // Only chips after the first get a gap of half the album margin.
            if(this.selectedContainer.getChildCount() != 0) {
                layoutParams2.leftMargin = (int)this.leftMargin / 2;
            }

            this.selectedContainer.addView(itemLayout, layoutParams2);
            // The scroll is posted so it runs after the new chip is laid out, keeping the newest
            // chip in view.
            this.selectedContainer.post(new Runnable() {
                @Override
                public void run() {
                    selectScroll.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
        updateSelectionPanel();
    }

    public boolean canAddMedia(int mediaType) {
        // The total limit is checked first, so a full tray shows only the total toast. Types 1 and
        // 4 count against the video limit. Example: with 4 videos among 10 items, adding type 1
        // shows the video toast and returns false.
        boolean isAdd = true;
        if(this.selectedBitmaps.size() >= this.maxSelectCount) {
            ToastUtils.show(this.getString(R.string.album_select_photos_toast, new Object[] {Integer.valueOf(this.maxSelectCount)}));
            isAdd = false;
        } else if((mediaType == 1 || mediaType == 4) && this.countSelectedVideos() >= this.maxVideoCount) {
            ToastUtils.show(this.getString(R.string.album_select_videos_toast, new Object[] {Integer.valueOf(this.maxVideoCount)}));
            isAdd = false;
        }

        return isAdd;
    }

    public int countSelectedVideos() {
        // GIFs count as videos here.
        int result = 0;

        for(BitmapBean bitmapBean : this.selectedBitmaps) {
            result = bitmapBean.type != MediaUtils.TYPE_VIDEO && bitmapBean.type != MediaUtils.TYPE_GIF ? result : result + 1;
        }

        return result;
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void setScrollFromRow(GalleryRowItem galleryRowItem) {
        // Lets the row's parent intercept touches again and re-enables pager scrolling.
        ViewParent parent = galleryRowItem.getParent();
        if(parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }

        this.viewPager.setCanScroll(true);
    }

    private void clearSelections() {
        // Reuses the delete-all handler, so badges and adapters are reset as well.
        this.onSelectDeleteAllBtnClick();
    }

    private class StoreScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // StoreManager pauses when the screen turns off and resumes once the user unlocks.
            if("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                StoreManager.getInstance().pause();
            } else if("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                StoreManager.getInstance().resume();
            }

        }
    }

    /**
     * Stored as the chip layout's tag, so the remove listener can find what to undo.
     */
    static class SelectedItem {
        BitmapBean bitmap;
        ThumbnailBean thumbnail;
        int pageIndex;

        public SelectedItem(BitmapBean bitmap, ThumbnailBean thumbnail, int pageIndex) {
            this.bitmap = bitmap;
            this.thumbnail = thumbnail;
            this.pageIndex = pageIndex;
        }
    }

    /**
     * Moves the tab underline during swipes and snaps it when scrolling stops. onPageSelected
     * changes activity state only for a real page change.
     */
    class TabScrollListener implements ViewPager.OnPageChangeListener {
        /**
         * Created in initViews before currentPage is read from the intent, so these start from
         * page 0: tab 0, scrollingRight true, endX 0.
         */
        int currentTab = GalleryActivity.this.currentPage;
        boolean isDragging = false;
        boolean scrollingRight = GalleryActivity.this.currentPage == 0;
        /**
         * endX holds the previous offset in pixels. -1 marks that scrollToTab has just placed the
         * line, so the next scroll callback only records the offset.
         */
        int endX = !this.scrollingRight ? MediaQueries.screenWidth : 0;

        @Override
        public void onPageSelected(int position) {
            if(position != GalleryActivity.this.currentPage) {
                this.currentTab = position;
                GalleryActivity.this.switchPageFromSwipe(this.currentTab);
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a drag, comparing with the last offset tells the direction; equal offsets
            // keep the previous direction.
            if(this.isDragging && this.endX != -1) {
                if(this.endX > positionOffsetPixels) {
                    this.scrollingRight = false;
                } else if(this.endX < positionOffsetPixels) {
                    this.scrollingRight = true;
                }
            }

            if(this.endX != -1) {
                int[] tabLoc = new int[2];
                GalleryActivity.this.otherAlbumTab.getLocationInWindow(tabLoc);
                float screenWidth = DimenUtils.getScreenWidth();
                float startX = GalleryActivity.this.leftMargin;
                // ratio is the album tab's distance from the left margin as a fraction of screen
                // width. Example: tab at x 300, margin 20 and width 1080 give about 0.259, so an
                // offset of 540 px scrolls the line to -139.
                float ratio = ((float)tabLoc[0] - startX) / screenWidth;
                if(positionOffsetPixels != 0) {
                    if(position == 0) {
                        float offsetX = (float)(-positionOffsetPixels);
                        int targetX = (int)(offsetX * ratio);
                        GalleryActivity.this.tabLine.scrollTo(targetX, 0);
                    } else if(position == 1) {
                        float offsetX = (float)(-positionOffsetPixels);
                        int targetX = -tabLoc[0] + (int)(offsetX * ratio);
                        GalleryActivity.this.tabLine.scrollTo(targetX, 0);
                        // Swiping away from page 1 slides the tray down in step with the offset
                        // and removes the pager padding, unless the panel is pinned.
                        if(!AppState.instance.isSelectPanelPinned()) {
                            GalleryActivity.this.selectLayout.setTranslationY((float)GalleryActivity.this.selectLayout.getHeight() * positionOffset);
                            GalleryActivity.this.viewPager.setPadding(0, 0, 0, 0);
                        }
                    } else if(position == 2) {
                        float offsetX = (float)(-positionOffsetPixels);
                        // Page 2 reuses tabLoc for the vault tab's position but keeps the ratio
                        // taken from the album tab.
                        GalleryActivity.this.secretVaultTab.getLocationInWindow(tabLoc);
                        int targetX = -tabLoc[0] + (int)(offsetX * ratio);
                        GalleryActivity.this.tabLine.scrollTo(targetX, 0);
                    }
                }
            }

            this.endX = positionOffsetPixels;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is dragging. State 0 is idle, at which point the line snaps to currentPage.
            if(state == 1) {
                this.isDragging = true;
            } else {
                this.isDragging = false;
            }

            if(state == 0) {
                this.scrollToTab(GalleryActivity.this.currentPage);
            }

        }

        public void scrollToTab(int tab) {
            // A negative x in scrollTo shifts the line right. Pages 1 and 2 place it at the tab's
            // window x minus the left margin, and endX is set to -1 so the next scroll callback
            // does not move it.
            if(tab == 0) {
                this.currentTab = 0;
                GalleryActivity.this.tabLine.scrollTo(0, 0);
                this.endX = -1;
            } else if(tab == 1) {
                this.currentTab = 1;
                int[] loc = new int[2];
                GalleryActivity.this.otherAlbumTab.getLocationInWindow(loc);
                GalleryActivity.this.tabLine.scrollTo(-loc[0] + (int)GalleryActivity.this.leftMargin, 0);
                this.endX = -1;
            } else if(tab == 2) {
                this.currentTab = 2;
                int[] loc = new int[2];
                GalleryActivity.this.secretVaultTab.getLocationInWindow(loc);
                GalleryActivity.this.tabLine.scrollTo(-loc[0] + (int)GalleryActivity.this.leftMargin, 0);
                this.endX = -1;
            }

        }
    }
}
