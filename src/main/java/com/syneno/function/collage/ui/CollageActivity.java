/*
 * Runs the collage editor. It takes a list of BitmapBean media from the intent bundle, decodes
 * them off the main thread and hands the bitmaps to CollageRelativeLayout, which arranges them in
 * a template at a chosen aspect ratio. Each bottom tab opens a tool bar, most of them inflated
 * from a ViewStub on first use, and sets editMode; confirmOperation and cancelOperation later read
 * editMode to commit or roll back that tool's changes. bitmapBeans, collageBitmaps and beanBitmaps
 * are shared by the filter, replace, swap and delete paths, which keep them matched by index. A
 * save either writes a JPEG through an AsyncTask or, when a TYPE_VIDEO bean is present, exports a
 * video on a worker thread whose result returns as a Flagged EventBus event. On success both
 * routes can pass through the vault helpers before reaching shareSavedImage.
 */
package com.syneno.function.collage.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.absbase.AppContext;
import com.android.absbase.utils.DimenUtils;
import com.android.absbase.utils.FileHelper;
import com.android.absbase.utils.PendingTask;
import com.android.absbase.utils.executor.MainThreadExecutor;
import com.syneno.R;
import com.syneno.ads.AdFrequencyGate;
import com.syneno.ads.ImageEditAdHelper;
import com.syneno.analytics.Log2;
import com.syneno.app.AppApplication;
import com.syneno.app.settings.VaultPrefs;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.EmojiBean;
import com.syneno.bean.LocalThumbnailBean;
import com.syneno.bean.PhotoInfoCodec;
import com.syneno.bean.ThumbnailBean;
import com.syneno.billing.BillingActivity;
import com.syneno.db.bean.FilterBean;
import com.syneno.db.bean.FilterMeta;
import com.syneno.model.Flagged;
import com.syneno.event.RefreshFilterCategoryEvent;
import com.syneno.event.RefreshTemplateEvent;
import com.syneno.event.SortFilterCategoryEvent;
import com.syneno.event.StickerEvent;
import com.syneno.model.TextHolder;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.CollageLayouts;
import com.syneno.function.collage.layout.RatioChangeListener;
import com.syneno.function.collage.layout.ShapeGroup;
import com.syneno.function.edit.ImageLayer;
import com.syneno.function.edit.StickerItem;
import com.syneno.function.edit.TextSticker;
import com.syneno.function.edit.ui.BaseMediaEditActivity;
import com.syneno.function.edit.ui.CustomTabButton;
import com.syneno.function.edit.ui.DoodleBarView;
import com.syneno.function.edit.ui.EmojiBarView;
import com.syneno.function.edit.ui.MediaContainerView;
import com.syneno.function.edit.ui.SavingVideoAnimationView;
import com.syneno.function.edit.ui.StickerSettingTopView;
import com.syneno.function.edit.ui.StickerSettingView;
import com.syneno.function.edit.ui.TextBarView;
import com.syneno.function.filter.FilterFactory;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.utils.ByteCipher;
import com.syneno.function.gallery.utils.ItemActionListener;
import com.syneno.function.gallery.utils.VaultFileHelper;
import com.syneno.function.graffiti.GraffitoView;
import com.syneno.function.pattern.FreestyleLayoutHelper;
import com.syneno.function.share.ui.ShareActivity;
import com.syneno.function.sticker.emoji.StickerLoadListener;
import com.syneno.function.sticker.emoji.StickerLoadManager;
import com.syneno.function.sticker.emoji.ui.EmojiActions;
import com.syneno.function.sticker.emoji.ui.EmojiCallbacks;
import com.syneno.function.view.MediaQueries;
import com.syneno.glide.ImageLoader;
import com.syneno.storage.StoragePaths;
import com.syneno.media.MediaUtils;
import com.syneno.media.MediaUtils2;
import com.syneno.shell.MediaInfo;
import com.syneno.shell.VideoExporter;
import com.syneno.ui.view.BackgroundBarView2;
import com.syneno.ui.view.IndicativeHorizontalScrollView;
import com.syneno.ui.view.TextureVideoView;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.CacheManager;
import com.syneno.utils.CryptoUtils;
import com.syneno.utils.FileUtils;
import com.syneno.utils.FileUtils2;
import com.syneno.utils.FontUtils;
import com.syneno.utils.ToastUtils;
import com.syneno.utils.ViewRectUtils;
import com.galtevik.scanner.function.billing.BillingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the layout's operation, exchange and controller callbacks, plus the sticker container
 * and video playback callbacks. The collage, cover and sticker views therefore report drags,
 * swaps, selection, bean changes and playback completion straight back to this activity, which
 * owns all the shared lists and bar state.
 */
public class CollageActivity extends BaseMediaEditActivity implements View.OnClickListener, CollageRelativeLayout.OperationListener, CollageRelativeLayout.BitmapExchangeListener, CollageController, MediaContainerView.ContainerListener, EmojiCallbacks.ReadyListener, TextureVideoView.MediaPlayerCallback {
    private RelativeLayout contentLayout;
    /**
     * Source media from the intent. Replace and delete change this list at the same index as
     * collageBitmaps, so index i of both lists describes the same cell.
     */
    private ArrayList<BitmapBean> bitmapBeans;
    /**
     * Bitmaps for the collage cells. After loading it is the very same list object as beanBitmaps.
     * collectBitmaps later replaces both fields with separate lists read from the views.
     */
    public ArrayList<Bitmap> collageBitmaps;
    /**
     * Bitmaps for the freestyle items. applyFilterBitmaps gives the i-th ImageLayer in
     * freestyleBeans the i-th entry of this list.
     */
    public ArrayList<Bitmap> beanBitmaps;

    private RelativeLayout contentContainer;
    private CollageTemplateBarView templateBar;
    private BackgroundBarView2 backgroundBar;
    private TextBarView textBar;
    private StickerSettingView stickerSettingView;
    private StickerSettingTopView stickerTopView;
    private FrameBarView frameBar;
    private CollageFilterBarView2 filterBar;
    private DoodleBarView doodleBar;
    private EmojiBarView emojiBar;
    private IndicativeHorizontalScrollView ratioScrollView;
    private MediaContainerView stickerContainer;
    /**
     * Number of media in the collage. It selects the template set from CollageLayouts and drops by
     * one on each delete. At 1, the swap and delete menu items are hidden and singleBitmaps is
     * used as the layout source.
     */
    private int bitmapCount;
    /**
     * Holds the only bitmap when bitmapCount is 1, and is empty otherwise. setupLayout passes this
     * list instead of collageBitmaps in that case, and removeCurrentItem rebuilds it after each
     * delete.
     */
    private ArrayList<Bitmap> singleBitmaps;
    /**
     * Mode 0 is the template collage that most branches test for. initCollageViews sets it to 0,
     * and only the puzzle tab branch tests for 1.
     */
    private int collageMode = 0;
    private int tempIndex = 0;
    /**
     * True while the freestyle tab is active. Rotate, flip, mirror, replace, the filter touch lock
     * and the frame sliders then act on freestyleLayout instead of collageLayout.
     */
    private boolean freestyleMode = false;
    private StickerLoadManager stickerLoadManager;
    public CollageRelativeLayout collageLayout;
    private GraffitoView graffitiView;
    private MediaContainerView freestyleLayout;
    /**
     * Output of the last onFilterApplied for the cells and for the freestyle items. Both lists are
     * kept until the filter panel hides, and are then applied together.
     */
    private ArrayList<Bitmap> filteredBitmaps = new ArrayList<>();
    private ArrayList<Bitmap> filteredBeanBitmaps = new ArrayList<>();
    /**
     * Chooses what onEnter brings back when the pop menu closes: the tab bar when true, the
     * operation bar when false. setBottomBarVisible(true) sets it and setOperationBarVisible(true)
     * clears it, so it follows whichever bar was shown last.
     */
    private boolean restoreBottomBar = true;

    /**
     * Wraps one tab item layout (a container holding an icon, a label, a new flag and a crown) so
     * the bottom tabs and the pop menu items share one setup and one click target.
     */
    private static class BottomTab {
        private ViewGroup container;
        private ImageView icon;
        private TextView label;
        private ImageView newFlag;
        private ImageView crown;

        public TextView getLabel() {
            return label;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            container.setOnClickListener(listener);
        }

        public void setVisibility(int vis) {
            container.setVisibility(vis);
        }

        public void setIconResource(int resId) {
            icon.setImageResource(resId);
        }

        public void setLabelText(int resId) {
            label.setText(resId);
        }

        public void setCrownVisible(boolean state) {
            if (state) {
                crown.setVisibility(View.VISIBLE);
            } else {
                crown.setVisibility(View.GONE);
            }
        }

        /**
         * Finds the container by id in the activity, then its children by fixed ids inside that
         * container. The label and icon lookups must succeed, because both are styled here; the
         * crown must also exist for any tab whose setCrownVisible is called.
         */
        public static final BottomTab create(Activity contextObj, int id) {
            BottomTab tab = new BottomTab();
            tab.container = contextObj.findViewById(id);

            tab.icon = tab.container.findViewById(R.id.image_view);
            tab.label = tab.container.findViewById(R.id.text_view);
            tab.newFlag = tab.container.findViewById(R.id.newflag_view);
            tab.crown = tab.container.findViewById(R.id.iv_crown);

            int colorId = contextObj.getResources().getColor(R.color.edit_bottom_text_color);
            tab.label.setTextColor(colorId);

            colorId = contextObj.getResources().getColor(R.color.edit_bottom_btn_color_filter);
            tab.icon.setColorFilter(colorId);

            return tab;
        }
    }

    /**
     * Main tab bar items. Each one registers the activity as its click listener, so a click
     * arrives in onClick keyed by the container id.
     */
    private BottomTab puzzleTab;
    private BottomTab freestyleTab;
    private BottomTab ratioTab;
    private BottomTab frameTab;
    private BottomTab backgroundTab;
    private BottomTab stickerTab;
    private BottomTab filterTab;
    private BottomTab textTab;
    private BottomTab graffitiTab;
    private BottomTab videoModeTab;
    private BottomTab soundTab;

    /**
     * Menu shown for a selected cell or freestyle item. Its tag holds the selected view:
     * selectView compares against it to detect a second tap, and the voice and delete actions read
     * it back.
     */
    public View popMenuView;
    private BottomTab closeTab;
    private BottomTab replaceTab;
    private BottomTab rotateTab;
    private BottomTab mirrorTab;
    private BottomTab swapTab;
    private BottomTab flipTab;
    private BottomTab deleteTab;
    private BottomTab voiceTab;

    private View progressLayout;
    private TextView progressText;
    private CollageCoverView coverView;
    /**
     * Touch point where the current drag started, in collageLayout coordinates. onMove reports the
     * offset from it to the cover view.
     */
    private float dragStartX;
    private float dragStartY;
    private View loadingCover;
    private LottieAnimationView loadingAnimation;
    private ProgressBar loadingProgress;
    private SavingVideoAnimationView savingView;
    /**
     * Background photo and its bean for request 102. Both are decoded on a worker thread and read
     * on the main thread once decoding ends.
     */
    private Bitmap pendingBitmap;
    private BitmapBean pendingBean;

    private AsyncTask loadTask;
    private AlertDialog exitDialog;
    private AlertDialog deleteDialog;
    private View topLayout;
    private LinearLayout operationLayout;
    private LinearLayout operationView;
    private LinearLayout bottomLayoutOutside;
    private View bottomBarView;
    private ImageView exitButton;
    private TextView saveText;
    private TextView filterTitleText;
    /**
     * The last JPEG rendered by the save task. shareSavedImage reuses it for the share preview
     * instead of rendering the collage again.
     */
    private Bitmap savedBitmap;
    private Handler uiHandler;
    private GPUImage gpuImage;
    private ImageEditAdHelper adHelper;
    /**
     * Set when showAdThen hands a save action to the ad helper. finish then skips its default ad.
     */
    private boolean adPending;
    private String entranceMain;
    private String templatePackageName = "";
    private StickerItem selectedSticker;
    private FilterOperationListener filterListener;
    /**
     * Created on the first top bar change and reused after that. It slides the content, sticker
     * and doodle views by half the top bar height, so they follow the bar.
     */
    private ValueAnimator topAnimator;
    private int topHeight;
    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    private Animation topInAnim;
    private Animation topOutAnim;
    /**
     * Tool code set by switchTab and by the video tabs. confirmOperation and cancelOperation
     * branch on it to commit or undo the tool that is open.
     */
    private int editMode;
    /**
     * Id of the tab whose tool is open. onBeanReleased, onTouchDown and refreshSticker compare
     * against it before switching or collapsing panels.
     */
    private int selectedTabId = R.id.template_bar;
    /**
     * Records the last value passed to setBottomBarVisible, even when no change happened. The back
     * key uses it to choose between cancelling the open tool (false) and asking to exit (true).
     */
    private boolean bottomBarShown;
    private boolean soundEnabled = false;
    /**
     * True plays the media cells one after another, with each completion starting the next. False
     * plays them all at once. The value is also passed to the video exporter and to the duration
     * estimate.
     */
    private boolean inOrderVideo = true;
    /**
     * True from saveCollageOutput until the video save finishes, fails or is abandoned from the
     * exit dialog. While it is set, playback completion is ignored, onResume does not restart
     * playback, and deleteTempFile keeps the exported file.
     */
    private boolean saving = false;
    private boolean layoutEnabled = true;
    private boolean tipsEnabled = true;
    private boolean contentChanged = false;
    private boolean progressChanged = false;
    private int maxFreeCount = 15;
    /**
     * When the drag cover reports that its operation is hidden, the layout resets any child
     * changes made during the drag.
     */
    private CollageStateListener coverStateListener = new CollageStateListener() {
        @Override
        public void onStateChanged(boolean showOperation) {
            if (!showOperation) {
                collageLayout.resetChildChanges();
            }
        }
    };
    private TextView titleText;
    private View cancelView;
    private View doneView;
    private String backgroundName;
    private boolean operationBarShown;

    /**
     * Shared by the template bar and the ratio buttons. A ratio change updates both the layout and
     * the template bar, then pushes the new on-screen content rectangle to the freestyle, sticker
     * and doodle views so their items stay bounded by the collage area.
     */
    private RatioChangeListener ratioChangeListener = new RatioChangeListener() {
        @Override
        public void onShapeChanged(ShapeGroup shapeGroup) {
            collageLayout.setTemplet(shapeGroup);
            resetSelection();
        }

        @Override
        public void onRatioChanged(AspectRatio ratio) {
            // Only the first change in a ratio session records the old ratio, so cancelOperation
            // can return to the ratio from before the tool opened. Confirm and cancel both reset
            // it to null.
            if (previousRatio == null) {
                previousRatio = collageLayout.getRatio();
            }

            collageLayout.setRatio(ratio);
            templateBar.setRatio(ratio);
            resetSelection();

            // Read after setRatio, so the bounds reflect the new ratio.
            RectF r = collageLayout.getContentRectOfScreen();
            freestyleLayout.setBoundRect(r);
            stickerContainer.setBoundRect(r);
            graffitiView.setBoundRect(r);
        }
    };
    /**
     * Template and background list positions at the last confirm. cancelOperation reselects them
     * in the bars.
     */
    private int savedTemplatePosition = 0;
    private int savedBgPosition = 0;
    /**
     * True when any source bean has source type 1. The saved JPEG or video is then also recorded
     * through the vault helpers before it is shared.
     */
    private boolean fromSecretVault = false;
    /**
     * Snapshot of the freestyle items taken by collectBitmaps. It is applied again when freestyle
     * mode is entered with an empty view, and its ImageLayer entries are refilled whenever
     * filtered bitmaps are applied.
     */
    private LinkedList<StickerItem> freestyleBeans = new LinkedList<>();
    private AspectRatio previousRatio;
    /**
     * Icon for the filter bar's original entry, decoded from resources once and then reused.
     */
    private Bitmap originalFilterBitmap = null;
    /**
     * Sticker panel state carried from a StickerEvent to the emoji bar. onLoadFinished hands it
     * over after the next reload, then resets the strings to empty and the positions to -1.
     */
    private String selectedPakName = "";
    private String gifTitle = "";
    private int gifScrollPos = -1;
    private int stickerScrollPos = -1;

    /**
     * Reads the media list and the entry extras, then starts a background decode. The editor views
     * are only wired after that task succeeds, in initCollageViews. With no media the activity
     * finishes at once; the sticker loader, the EventBus registration and the ad helper are still
     * set up after that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Frees the image loader's memory before the full-size decodes below.
        ImageLoader.clearMemory();

        Bundle bundle = intent.getBundleExtra("images");
        gpuImage = new GPUImage(this);

        if (bundle != null) {
            bitmapBeans = bundle.getParcelableArrayList("images");
        }
        this.backgroundName = intent.getStringExtra("background_name");
        this.templatePackageName = intent.getStringExtra("template_packagename");
        entranceMain = intent.getStringExtra("entrance_main");
        if (bitmapBeans != null && bitmapBeans.size() != 0) {
            fromSecretVault = false;
            // A single vault bean is enough to route every later save through the vault.
            for (BitmapBean bean : bitmapBeans) {
                if (bean.getSourceType() == 1) {
                    fromSecretVault = true;
                    break;
                }
            }
            setContentView(R.layout.activity_collage);
            loadingAnimation = findViewById(R.id.animator_view);

            loadingCover = findViewById(R.id.loading_cover);
            savingView = findViewById(R.id.saving_video_anim_view);
            savingView.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExitDialog();
                    hideSavingAnimation();
                }
            });
            // The loading cover consumes every touch, so the editor can't be used while a decode
            // or save runs behind it.
            loadingCover.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            titleText = findViewById(R.id.collage_title);
            saveText = findViewById(R.id.save);
            filterTitleText = findViewById(R.id.tv_filter_title);

            // Non-premium users with billing enabled get a crown on Save when the collage would
            // hit the paywall in onClick, that is, any TYPE_VIDEO bean or more than maxFreeCount
            // items. In every other case the compound drawables are cleared.
            if (!BillingManager.INSTANCE.hasCountdown() && BillingManager.INSTANCE.isEnabled()) {
                boolean hasVideo = false;
                for (BitmapBean b : bitmapBeans) {
                    if (b.type == MediaUtils.TYPE_VIDEO) {
                        hasVideo = true;
                        break;
                    }
                }
                if (hasVideo || bitmapBeans.size() > maxFreeCount) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_crown);
                    // setCompoundDrawables uses the drawable's bounds as they are, so the bounds
                    // are set to the intrinsic size first; without them the icon would not show.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    saveText.setCompoundDrawables(drawable, null, null, null);
                    saveText.setCompoundDrawablePadding(DimenUtils.dpToPx(10.0F));
                }
            } else {
                saveText.setCompoundDrawables(null, null, null, null);
            }

            exitButton = findViewById(R.id.exit);
            exitButton.setColorFilter(getResources().getColor(R.color.edit_bottom_btn_color_filter));

            FontUtils.applyBoldFont(titleText);
            FontUtils.applyDefaultFont(saveText);

            // Created on the main thread inside onCreate, so it posts to the main looper.
            uiHandler = new Handler();
            // The initial decode. onPreExecute shows the busy cover, the background step prepares
            // paths and metadata and decodes the bitmaps, and onPostExecute either finishes the
            // activity or builds the editor.
            loadTask = new AsyncTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    onSave();
                }

                // Runs off the main thread and may rewrite bean.path. Paths containing spaces are
                // copied before decoding, and long videos are trimmed after it. The beans passed
                // in are the same objects as bitmapBeans, so the layout later sees the rewritten
                // paths.
                protected ArrayList<Bitmap> decodeInBackground(Object... params) {
                    ArrayList<BitmapBean> beans = (ArrayList<BitmapBean>) params[0];

                    // Each bean whose path contains a space is copied to a temp file, and the bean
                    // is pointed at the copy.
                    copySpacedVideos(beans);

                    ArrayList<Bitmap> bitmaps = MediaQueries.loadBitmaps(beans);

                    // Fills in the metadata the layout needs. Videos get their info refreshed, and
                    // GIFs without a positive duration get their image info read.
                    for (BitmapBean bean : beans) {
                        if (bean.type == MediaUtils.TYPE_VIDEO) {
                            MediaUtils2.updateMedia(bean);
                            // Media of type 4 longer than 30000 ms (30 s) is trimmed to its
                            // first 30 s.
                            if (bean.duration > 30000L) {
                                convertVideoBean(bean);
                            }
                        } else if (bean.type == MediaUtils.TYPE_GIF && bean.duration <= 0L) {
                            MediaUtils2.updateImageInfo(bean);
                        }

                        // A type 4 bean still without width or height makes the whole load
                        // fail. The activity then finishes.
                        if (bean.type == MediaUtils.TYPE_VIDEO && (bean.width == 0 || bean.height == 0)) {
                            bitmaps = null;
                            break;
                        }
                    }

                    return bitmaps;
                }

                @Override
                protected Object doInBackground(Object[] obj) {
                    return decodeInBackground(obj);
                }

                // The decoded list must hold exactly one bitmap per bean. A null or shorter list,
                // from a failed decode or a video without size, ends the activity instead of
                // building a partial collage.
                protected void onBitmapsLoaded(ArrayList<Bitmap> bitmaps) {
                    super.onPostExecute(bitmaps);

                    onRelease();

                    if (bitmaps == null || bitmaps.size() != bitmapBeans.size()) {
                        finish();
                        return;
                    }

                    // Both fields point at the same list here; collectBitmaps separates them
                    // later.
                    collageBitmaps = bitmaps;
                    beanBitmaps = bitmaps;
                    initCollageViews();
                }

                @Override
                protected void onPostExecute(Object obj) {
                    onBitmapsLoaded((ArrayList<Bitmap>) obj);
                }
            };
            // Runs on the fixed pool with the whole bean list as its only parameter, which the
            // background step reads back as params[0].
            loadTask.executeOnExecutor(AsyncTask.FIXED_POOL_EXECUTOR, bitmapBeans);
        } else {
            finish();
        }

        if (isEntranceRequest()) {
            titleText.setText(R.string.entrance_template);
        }

        stickerLoadManager = new StickerLoadManager(this);
        // When stickers finish loading, the pending package, GIF title and scroll positions from
        // the last StickerEvent are passed to the emoji bar once. They are then reset, so later
        // reloads do not scroll the bar again.
        stickerLoadManager.setListener(new StickerLoadListener() {
            @Override
            public void onLoadFinished() {
                if (emojiBar != null) {
                    emojiBar.setSelectPakName(selectedPakName);
                    emojiBar.setGifTitle(gifTitle);
                    emojiBar.setStickerAutoScrollPosition(stickerScrollPos);
                    emojiBar.setGifAutoScrollPosition(gifScrollPos);
                    stickerScrollPos = -1;
                    gifScrollPos = -1;
                    emojiBar.hideLoading();
                    emojiBar.refreshEmojis();
                    selectedPakName = "";
                    gifTitle = "";
                }
            }
        });
        // Registers the share, save-finished and sticker subscribers below; onDestroy unregisters
        // them.
        EventBus.getDefault().register(this);

        adHelper = new ImageEditAdHelper();
        adHelper.tryShow();
    }

    /**
     * Shows the export overlay and starts its progress at 1. Its cancel button opens the exit
     * dialog.
     */
    private void showSavingAnimation() {
        savingView.showAnimation();
        savingView.setProgress(1);
    }

    private void hideSavingAnimation() {
        savingView.hide();
    }

    private void showLoadingAnimation() {
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
    }

    private void hideLoadingAnimation() {
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
    }

    /**
     * Runs once, after the decode succeeds. It binds the tab and menu views, attaches the layout
     * callbacks and applies the first template at 1:1. It reads collageBitmaps, so it must not run
     * before onBitmapsLoaded has set that list.
     */
    private void initCollageViews() {
        topLayout = findViewById(R.id.rl_top_layout);

        contentContainer = findViewById(R.id.content);

        puzzleTab = BottomTab.create(this, R.id.bottom_tab_item_normal_puzzle_layout);
        freestyleTab = BottomTab.create(this, R.id.bottom_tab_item_freestyle_layout);
        ratioTab = BottomTab.create(this, R.id.bottom_tab_item_ratio_layout);
        // The ratio tab carries a crown for the same non-premium, billing-enabled case that
        // onClick sends to billing.
        if (!BillingManager.INSTANCE.hasCountdown() && BillingManager.INSTANCE.isEnabled()) {
            ratioTab.setCrownVisible(true);
        } else {
            ratioTab.setCrownVisible(false);
        }
        frameTab = BottomTab.create(this, R.id.bottom_tab_item_frame_layout);
        backgroundTab = BottomTab.create(this, R.id.bottom_tab_item_background_layout);
        stickerTab = BottomTab.create(this, R.id.bottom_tab_item_sticker_layout);
        filterTab = BottomTab.create(this, R.id.bottom_tab_item_filter_layout);
        textTab = BottomTab.create(this, R.id.bottom_tab_item_text_layout);
        graffitiTab = BottomTab.create(this, R.id.bottom_tab_item_graffiti_layout);
        videoModeTab = BottomTab.create(this, R.id.bottom_tab_item_video_mode_layout);
        soundTab = BottomTab.create(this, R.id.bottom_tab_item_video_sound_layout);

        FontUtils.applyBoldFonts(puzzleTab.getLabel(), freestyleTab.getLabel(), ratioTab.getLabel(), frameTab.getLabel(), backgroundTab.getLabel(), stickerTab.getLabel(), filterTab.getLabel(), textTab.getLabel(), graffitiTab.getLabel(), videoModeTab.getLabel(), soundTab.getLabel());
        puzzleTab.setLabelText(R.string.collage_template);
        freestyleTab.setLabelText(R.string.collage_freestyle);
        ratioTab.setLabelText(R.string.collage_ratio);
        filterTab.setLabelText(R.string.collage_filter);
        frameTab.setLabelText(R.string.collage_border);
        backgroundTab.setLabelText(R.string.collage_background);
        stickerTab.setLabelText(R.string.image_edit_sticker);
        textTab.setLabelText(R.string.image_preview_text);
        graffitiTab.setLabelText(R.string.image_edit_doodle);
        videoModeTab.setLabelText(R.string.collage_video_mode_inorder);
        soundTab.setLabelText(R.string.edit_bottom_soundson);

        puzzleTab.setOnClickListener(this);
        freestyleTab.setOnClickListener(this);
        ratioTab.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        frameTab.setOnClickListener(this);
        backgroundTab.setOnClickListener(this);
        stickerTab.setOnClickListener(this);
        textTab.setOnClickListener(this);
        graffitiTab.setOnClickListener(this);
        videoModeTab.setOnClickListener(this);
        soundTab.setOnClickListener(this);

        bottomBarView = findViewById(R.id.bottom_tab);
        operationLayout = findViewById(R.id.edit_operation_layout);
        operationView = findViewById(R.id.edit_operation_view);
        cancelView = findViewById(R.id.edit_operation_view_cancel);
        doneView = findViewById(R.id.edit_operation_view_done);

        bottomLayoutOutside = findViewById(R.id.bottom_layout_outside);
        templateBar = findViewById(R.id.template_bar);
        ratioScrollView = findViewById(R.id.ratio_scrollview);
        contentLayout = findViewById(R.id.image_content);
        collageLayout = findViewById(R.id.collage_layout);
        freestyleLayout = findViewById(R.id.freestyle_layout);
        collageLayout.setMediaPlayerCallback(this);
        collageLayout.setOnBitmapExchangeListener(this);
        collageLayout.setOnOperationListener(this);
        cancelView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        // Lifting a finger on empty content closes any selection, except in filter mode, where the
        // selection is kept. Returning true consumes the whole gesture.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!collageLayout.isFilterMode()) {
                        resetSelection();
                    }
                }
                return true;
            }
        });

        // Pop menu items share the BottomTab setup and the same click router as the tab bar.
        popMenuView = findViewById(R.id.pop_menu);
        closeTab = BottomTab.create(this, R.id.bottom_popmenu_item_close_layout);
        replaceTab = BottomTab.create(this, R.id.bottom_popmenu_item_replace_layout);
        rotateTab = BottomTab.create(this, R.id.bottom_popmenu_item_rotate_layout);
        mirrorTab = BottomTab.create(this, R.id.bottom_popmenu_item_mirror_layout);
        swapTab = BottomTab.create(this, R.id.bottom_popmenu_item_change_layout);
        flipTab = BottomTab.create(this, R.id.bottom_popmenu_item_flip_layout);
        deleteTab = BottomTab.create(this, R.id.bottom_popmenu_item_delete_layout);
        voiceTab = BottomTab.create(this, R.id.bottom_popmenu_item_voice_off_layout);

        closeTab.setOnClickListener(this);
        replaceTab.setOnClickListener(this);
        rotateTab.setOnClickListener(this);
        mirrorTab.setOnClickListener(this);
        swapTab.setOnClickListener(this);
        flipTab.setOnClickListener(this);
        deleteTab.setOnClickListener(this);
        voiceTab.setOnClickListener(this);

        closeTab.setLabelText(R.string.edit_bottom_back);
        replaceTab.setLabelText(R.string.edit_bottom_replace);
        rotateTab.setLabelText(R.string.edit_bottom_rotate);
        mirrorTab.setLabelText(R.string.edit_bottom_mirror);
        swapTab.setLabelText(R.string.edit_bottom_swap);
        flipTab.setLabelText(R.string.edit_bottom_flip);
        deleteTab.setLabelText(R.string.edit_bottom_delete);
        voiceTab.setLabelText(R.string.edit_bottom_soundsoff);

        progressLayout = findViewById(R.id.progress_layout);
        progressText = findViewById(R.id.progress_tv);
        FontUtils.applyDefaultFont(progressText);
        coverView = findViewById(R.id.collage_cover);
        loadingProgress = findViewById(R.id.loading_progress);
        coverView.setListener(coverStateListener);
        saveText.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        stickerContainer = findViewById(R.id.collage_container_view);
        stickerContainer.setContainerListener(this);
        stickerContainer.setStickerEditListener(this);

        // One-shot listener. After the first layout pass the collage content rectangle is known,
        // so in collage mode it is pushed to the freestyle and sticker views; the listener then
        // removes itself.
        contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (collageMode == 0) {
                    RectF r = collageLayout.getContentRectOfScreen();
                    freestyleLayout.setBoundRect(r);
                    stickerContainer.setBoundRect(r);
                } else {
                    MainThreadExecutor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 200L);
                }

                contentLayout.removeOnLayoutChangeListener(this);
            }
        });
        graffitiView = findViewById(R.id.graffiti_view);

        // The count drives template choice, and the 1-item case keeps its bitmap in singleBitmaps
        // for setupLayout.
        bitmapCount = collageBitmaps.size();
        singleBitmaps = new ArrayList<>();
        if (bitmapCount == 1) {
            singleBitmaps.add(collageBitmaps.get(0));
        }

        collageMode = 0;
        tempIndex = 0;
        AspectRatio ratio = AspectRatio.ONE_TO_ONE;
        if (collageMode == 0) {
            titleText.setText(R.string.entrance_collage);
            setupLayout(ratio);
        }

        updateBottomIcons(R.id.bottom_tab_item_normal_puzzle_layout);
        setPopMenuIcons();
        updateTabVisibility();

        // Delayed by 250 ms so the layout has been measured before getCollageBitmap is called.
        // Failures are only logged. Entrance requests skip this step.
        MainThreadExecutor.runDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isEntranceRequest()) {
                        onCollageBitmap(collageLayout.getCollageBitmap());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 250L);

        // Builds the ratio buttons and checks the current ratio before the tab bar is first shown,
        // without animation.
        setupRatioList();
        setBottomBarVisible(true, false);
    }

    /**
     * Offers the templates for bitmapCount. Locked ones are dropped when any bean has type 4
     * or 1. At least one template must remain, because the first one is applied.
     */
    private void setupLayout(AspectRatio ratio) {
        ArrayList<ShapeGroup> templates = new ArrayList<>();
        boolean hasMedia = hasMediaBean();
        for (ShapeGroup g : CollageLayouts.getLayout(bitmapCount)) {
            if (hasMedia && g.isLocked()) {
                continue;
            }
            templates.add(g);
        }
        // The ratio, source bitmaps and beans are set before the first template is applied.
        collageLayout.setRatio(ratio);
        if (bitmapCount == 1) {
            collageLayout.setSourceBitmaps(singleBitmaps);
        } else {
            collageLayout.setSourceBitmaps(collageBitmaps);
        }
        collageLayout.setSourceBitmapBeans(bitmapBeans);
        collageLayout.setTemplet(templates.get(0));
        // The layout restarts at distance 15, which is also the frame bar's starting value, with
        // its progress and child states cleared, so a delete rebuilds from a fresh layout.
        collageLayout.setDistanceProgress(15);
        collageLayout.resetProgressState();
        collageLayout.resetChildStates();
        // The template bar gets the same filtered list, so its positions match what the layout can
        // apply.
        templateBar.setTemplates(templates, ratio, ratioChangeListener);
    }

    /**
     * True if any bean is TYPE_VIDEO. This decides the filter tab, the frame items, the video
     * export path, the paywall and the crown.
     */
    private boolean hasVideoBean() {
        for (BitmapBean bean : bitmapBeans) {
            if (bean.type == MediaUtils.TYPE_VIDEO) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any bean is TYPE_VIDEO or TYPE_GIF. This decides the locked-template filter, the
     * video and sound tabs, the pending flag on save and the drawing cache used while dragging.
     */
    private boolean hasMediaBean() {
        for (BitmapBean bean : bitmapBeans) {
            if (bean.type == MediaUtils.TYPE_VIDEO || bean.type == MediaUtils.TYPE_GIF) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by the export to choose between the colour background and a snapshot as the base frame.
     */
    private boolean hasNonVideoBean() {
        for (BitmapBean bean : bitmapBeans) {
            if (bean.type != MediaUtils.TYPE_VIDEO) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches between the template collage and the freestyle view. Entering fills the freestyle
     * view once, installs a listener that opens the pop menu on a released item, and makes the
     * collage untouchable. Leaving hides the view and detaches both listeners.
     */
    private void setFreestyleMode(boolean isFreestyle) {
        freestyleMode = isFreestyle;
        collageLayout.clearSelection();
        if (isFreestyle) {
            freestyleLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.entrance_freestyle);
            // Only an empty freestyle view is filled, so going back to freestyle keeps its current
            // items. The bitmaps are used the first time and the freestyleBeans snapshot after
            // that.
            if (freestyleLayout.getBeanSize() == 0) {
                if (freestyleBeans.size() == 0) {
                    FreestyleLayoutHelper.Util.populate(freestyleLayout, collageBitmaps);
                } else {
                    freestyleLayout.setBeans(freestyleBeans);
                }
            }
            // A released item opens the pop menu with force set, so tapping the same item again
            // does not close it. A blank touch closes the menu.
            freestyleLayout.setContainerListener(new MediaContainerView.ContainerListener() {
                @Override
                public void onBeanReleased(StickerItem sticker, boolean selected) {
                    selectedSticker = sticker;
                    selectView(freestyleLayout, true);
                }

                @Override
                public void onTouchDown() {

                }

                @Override
                public void onBeanSelected(StickerItem sticker) {

                }

                @Override
                public void onBlankTouched() {
                    selectedSticker = null;
                    freestyleLayout.clearSelection();
                    resetSelection();
                }

                @Override
                public void onDragStarted() {

                }

                @Override
                public void onDragFinished() {

                }

                @Override
                public void onBeanAdded(StickerItem bean) {

                }

                @Override
                public void onBeanRemoved(int beansSize, StickerItem bean) {

                }
            });
            freestyleLayout.setStickerEditListener(new EmojiCallbacks.ReadyListener() {
                @Override
                public void onReady() {
                }
            });
            // Freestyle items follow the collage bounds and do not start in text mode.
            freestyleLayout.setFullTouchable(false);
            freestyleLayout.setDefaultTextMode(false, false);
            RectF bound = collageLayout.getContentRectOfScreen();
            freestyleLayout.setBoundRect(bound);
            collageLayout.setHideTemplate(true);
            collageLayout.setTouchAble(false);
            // Frame and background only apply to the template collage, so their tabs are hidden in
            // freestyle.
            backgroundTab.setVisibility(View.GONE);
            frameTab.setVisibility(View.GONE);
        } else {
            freestyleLayout.setVisibility(View.GONE);
            freestyleLayout.setContainerListener(null);
            freestyleLayout.setStickerEditListener(null);
            titleText.setText(R.string.entrance_collage);
            collageLayout.setHideTemplate(false);
            collageLayout.setTouchAble(true);
            backgroundTab.setVisibility(View.VISIBLE);
            frameTab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The video mode and sound tabs are only ever hidden here, never shown. The filter tab is
     * hidden when a type 4 bean is present in collage mode.
     */
    private void updateTabVisibility() {
        if (!hasMediaBean() || collageMode != 0) {
            videoModeTab.setVisibility(View.GONE);
            soundTab.setVisibility(View.GONE);
        }

        if (hasVideoBean() && collageMode == 0) {
            filterTab.setVisibility(View.GONE);
        } else {
            filterTab.setVisibility(View.VISIBLE);
        }

        if (hasMediaBean() && collageMode == 0) {
        }
    }

    /**
     * Sends the frame slider values to whichever layout is active. Only collage changes set
     * progressChanged, which cancelOperation clears.
     */
    public void setRoundProgress(int progress) {
        if (freestyleMode) {
            freestyleLayout.setRoundProgress(progress);
        } else if (collageLayout != null) {
            collageLayout.setRoundProgress(progress);
            progressChanged = true;
        }
    }

    public void setDistanceProgress(int progress) {
        if (freestyleMode) {
            freestyleLayout.setDistanceProgress(progress);
        } else if (collageLayout != null) {
            collageLayout.setDistanceProgress(progress);
            progressChanged = true;
        }
    }

    /**
     * Cancels the decode and releases the bitmaps and views. A failure in any release step is
     * swallowed, so the cache clear and the temp video cleanup below still run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (adHelper != null) {
            adHelper.resetSlot();
        }
        try {
            if (topAnimator != null) {
                topAnimator.removeAllUpdateListeners();
                topAnimator.cancel();
                topAnimator = null;
            }

            if (loadTask != null) {
                // Interrupts a decode still running, so its onPostExecute does not run on a
                // destroyed activity.
                loadTask.cancel(true);
            }
            if (collageBitmaps != null) {
                collageBitmaps.clear();
            }
            if (beanBitmaps != null) {
                beanBitmaps.clear();
            }
            if (filteredBitmaps != null) {
                filteredBitmaps.clear();
            }
            if (filteredBeanBitmaps != null) {
                filteredBeanBitmaps.clear();
            }
            if (singleBitmaps != null) {
                singleBitmaps.clear();
            }
            if (collageLayout != null) {
                collageLayout.clearChildSources();
            }
            if (freestyleLayout != null) {
                freestyleLayout.release();
            }
            if (filterBar != null) {
                filterBar.release();
            }
            if (stickerContainer != null) {
                stickerContainer.release();
            }
            if (graffitiView != null) {
                graffitiView.release();
            }
            if (stickerLoadManager != null) {
                stickerLoadManager.release();
            }
            System.gc();
        } catch (Throwable t) {
        }

        // Runs after the try block, so temp copies made by the decode are deleted even if a
        // release step failed.
        CacheManager.getInstance().clear();
        clearTempVideos();
    }

    public void setPopMenuIcons() {
        closeTab.setIconResource(R.drawable.gird_icon_back);
        replaceTab.setIconResource(R.drawable.gird_icon_replace);
        rotateTab.setIconResource(R.drawable.gird_icon_in_order);
        mirrorTab.setIconResource(R.drawable.gird_icon_mirror);
        swapTab.setIconResource(R.drawable.gird_icon_change);
        flipTab.setIconResource(R.drawable.gird_icon_flip);
        deleteTab.setIconResource(R.drawable.gird_icon_del_photo);
        voiceTab.setIconResource(R.drawable.gird_icon_sound_close);
    }

    /**
     * The three launch helpers share one bundle layout: the media list sits in a Bundle under
     * images, and that Bundle is stored in the intent under images, which is how onCreate reads
     * it. requestCode is also set as an extra so isEntranceRequest can read it.
     */
    public static void startWithImages(Activity activity, ArrayList<BitmapBean> beans, int requestCode, String entranceType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("images", beans);
        intent.putExtra("images", bundle);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("entrance_main", entranceType);
        intent.setClass(activity, CollageActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds background extras; onCreate reads only background_name from them.
     */
    public static void startWithLayout(Activity activity, ArrayList<BitmapBean> beans, String category, String filename, int requestCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("images", beans);
        intent.putExtra("images", bundle);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("background_category", category);
        intent.putExtra("background_name", filename);
        intent.setClass(activity, CollageActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithTemplate(Activity activity, ArrayList<BitmapBean> beans, String packageName, int requestCode, String entranceType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("images", beans);
        intent.putExtra("images", bundle);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("template_packagename", packageName);
        intent.putExtra("entrance_main", entranceType);
        intent.setClass(activity, CollageActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Closes the pop menu first, and onEnter restores the bar it had replaced. It then clears the
     * layout's selected cell in collage mode.
     */
    public void resetSelection() {
        onEnter();

        if (collageMode == 0) {
            collageLayout.clearSelection();
        }
    }

    /**
     * Back closes the pop menu if it is open. Otherwise, while a tool bar is open (the tab bar
     * hidden), it cancels that tool. Only from the plain tab bar does it ask to exit. Other keys
     * go to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popMenuView != null && popMenuView.getVisibility() == View.VISIBLE) {
                onEnter();
            } else if (!bottomBarShown) {
                cancelOperation();
            } else {
                showExitDialog();
            }
        } else {
            isHandled = super.onKeyUp(keyCode, event);
        }
        return isHandled;
    }

    /**
     * Single click router for the tab bar, the pop menu items, save, exit and the operation bar's
     * cancel and done buttons, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.save) {

            boolean hasVideo = false;
            for (BitmapBean b : bitmapBeans) {
                if (b.type == MediaUtils.TYPE_VIDEO) {
                    hasVideo = true;
                    break;
                }
            }

            // Non-premium users with billing enabled are sent to billing for more than 15 beans or
            // any type 4 bean. The crown in onCreate uses maxFreeCount (also 15) for the same
            // check, so the two limits must match.
            if ((bitmapBeans.size() > 15 || hasVideo) && (!BillingManager.INSTANCE.hasCountdown() && BillingManager.INSTANCE.isEnabled())) {
                BillingActivity.start(this, "collage-save");
                return;
            }

            // savePath is passed to saveBitmap as its first argument.
            final String savePath = FileUtils.generateFileName();
            // A collage with video or GIF media marks storage as pending before either save route
            // starts.
            if (collageMode == 0 && hasMediaBean()) {
                StoragePaths.setPending(true);
            }

            // Collages with a type 4 bean go through the video export. Everything else is
            // saved as a JPEG by the save task.
            if (collageMode == 0 && hasVideoBean()) {
                checkAndSave();
            } else {
                if (stickerContainer != null) {
                    stickerContainer.reportTextBeans();
                }
                // The JPEG file name is the current time formatted by MediaQueries. savePath and
                // filePath become params[0] and params[1] of the save task.
                final String filePath = FileUtils2.savePathPrefix + MediaQueries.formatTime(System.currentTimeMillis()) + ".jpg";

                AsyncTask saveTask = null;
                if (collageMode == 0) {
                    saveTask = createSaveTask();
                }
                if (saveTask != null) {
                    saveTask.execute(savePath, filePath);
                }
            }
        } else if (vId == R.id.exit) {
            showExitDialog();
        } else if (vId == R.id.confirm) {
            confirmEdit();
        } else if (vId == R.id.cancel) {
            cancelEdit();
        } else if (vId == R.id.bottom_tab_item_freestyle_layout) {
            selectedTabId = vId;
            switchTab(selectedTabId);
        } else if (vId == R.id.bottom_tab_item_ratio_layout) {
            // The ratio tool is behind the same paywall check as the ratio crown.
            if (!BillingManager.INSTANCE.hasCountdown() && BillingManager.INSTANCE.isEnabled()) {
                BillingActivity.start(this, "collage-crop");
                return;
            }

            selectedTabId = vId;
            switchTab(selectedTabId);
        } else if (vId == R.id.bottom_tab_item_frame_layout) {
            selectedTabId = vId;
            switchTab(selectedTabId);
            resetSelection();
        } else if (vId == R.id.bottom_tab_item_background_layout) {
            selectedTabId = vId;
            switchTab(selectedTabId);
            resetSelection();
        } else if (vId == R.id.bottom_tab_item_sticker_layout) {
            selectedTabId = vId;
            switchTab(selectedTabId);
            resetSelection();
        } else if (vId == R.id.bottom_tab_item_filter_layout) {
            selectedTabId = vId;
            switchTab(selectedTabId);
            resetSelection();
        } else if (vId == R.id.bottom_tab_item_text_layout) {
            selectedTabId = vId;
            switchTab(selectedTabId);
            resetSelection();
        } else if (vId == R.id.bottom_tab_item_graffiti_layout) {
            selectedTabId = vId;
            switchTab(selectedTabId);
            resetSelection();
        } else if (vId == R.id.bottom_popmenu_item_close_layout) {
            resetSelection();
        } else if (vId == R.id.edit_operation_view_cancel) {
            cancelOperation();
        } else if (vId == R.id.edit_operation_view_done) {
            confirmOperation();
        } else if (vId == R.id.bottom_popmenu_item_replace_layout) {
            // The picked replacement comes back in onActivityResult under request code 101.
            GalleryActivity.startChangeImageForCollage(this, 101);
        } else if (vId == R.id.bottom_popmenu_item_change_layout) {
            Toast.makeText(this, getString(R.string.swap_hint), Toast.LENGTH_SHORT).show();
            // Swap mode only exists in the template collage; in freestyle only the hint is shown.
            if (!freestyleMode && collageMode == 0) {
                collageLayout.enterSwapMode();
            }
        } else if (vId == R.id.bottom_popmenu_item_rotate_layout) {
            // Rotates the selected item by 90 degrees in whichever view is active.
            if (freestyleMode) {
                freestyleLayout.rotateCurrentBean(90.0F);
            } else if (collageMode == 0) {
                collageLayout.scrollSelectedChild(90);
            }
            // After any transform the current bitmaps are collected again and sent to the filter
            // bar and to both views, so later filters start from the transformed images.
            refreshAfterTransform();
        } else if (vId == R.id.bottom_popmenu_item_flip_layout) {
            if (freestyleMode) {
                freestyleLayout.setCurrentVisible(false);
            } else if (collageMode == 0) {
                collageLayout.flipSelected(false);
            }
            refreshAfterTransform();
        } else if (vId == R.id.bottom_popmenu_item_mirror_layout) {
            if (freestyleMode) {
                freestyleLayout.setCurrentVisible(true);
            } else if (collageMode == 0) {
                collageLayout.flipSelected(true);
            }
            refreshAfterTransform();
        } else if (vId == R.id.bottom_popmenu_item_delete_layout) {
            showDeleteDialog();
        } else if (vId == R.id.bottom_tab_item_normal_puzzle_layout) {
            // Returning from mode 1 shows the frame and background tabs again and pushes the
            // collage bounds to the overlay views before the template tool opens.
            if (collageMode == 1) {
                collageMode = 0;
                frameTab.setVisibility(View.VISIBLE);
                backgroundTab.setVisibility(View.VISIBLE);
                collageLayout.setVisibility(View.VISIBLE);
                RectF r = collageLayout.getContentRectOfScreen();
                freestyleLayout.setBoundRect(r);
                stickerContainer.setBoundRect(r);
                graffitiView.setBoundRect(r);
            }
            selectedTabId = vId;
            switchTab(selectedTabId);
            resetSelection();
        } else if (vId == R.id.bottom_popmenu_item_voice_off_layout) {
            // Toggles sound for the selected video cell only, then refreshes the menu's voice
            // item.
            Object obj = popMenuView.getTag();
            if (obj != null && obj instanceof CollageVideoView) {
                CollageVideoView vv = (CollageVideoView) obj;
                vv.setSoundEnabled(!vv.isSoundEnabled());
                updateVoiceButton(vv);
            }
        } else if (vId == R.id.bottom_tab_item_video_sound_layout) {
            // Flips the global sound flag and pushes it to the layout and to every
            // CollageVideoView child, overriding any per-cell choice.
            editMode = 9;

            if (collageLayout != null) {
                soundEnabled = !soundEnabled;
                collageLayout.setSoundEnabled(soundEnabled);
                if (soundEnabled) {
                    soundTab.setIconResource(R.drawable.gird_icon_sound);
                    soundTab.setLabelText(R.string.edit_bottom_soundson);
                } else {
                    soundTab.setIconResource(R.drawable.gird_icon_sound_close);
                    soundTab.setLabelText(R.string.edit_bottom_soundsoff);
                }

                for (int i = 0; i < collageLayout.getChildCount(); i++) {
                    View child = collageLayout.getChildAt(i);
                    if (child instanceof CollageVideoView) {
                        CollageVideoView vv = (CollageVideoView) child;
                        vv.setSoundEnabled(soundEnabled);
                    }
                }
            }
        } else if (vId == R.id.bottom_tab_item_video_mode_layout) {
            // Flips the playback mode and relabels the tab.
            editMode = 10;
            inOrderVideo = !inOrderVideo;
            if (inOrderVideo) {
                videoModeTab.setLabelText(R.string.collage_video_mode_inorder);
                videoModeTab.setIconResource(R.drawable.gird_icon_in_order);
            } else {
                videoModeTab.setLabelText(R.string.collage_video_mode_playall);
                videoModeTab.setIconResource(R.drawable.gird_icon_play_all);
            }

            // setPlaybackEnabled takes the inverse: in-order mode passes false and play-all passes
            // true.
            if (collageMode == 0) {
                collageLayout.setPlaybackEnabled(!inOrderVideo);
            }
        }
    }

    /**
     * Used by rotate, flip and mirror so the filter base and both views stay in step with the
     * transformed bitmaps.
     */
    private void refreshAfterTransform() {
        collectBitmaps();
        getFilterBar().setBaseFilterBitmaps(collageBitmaps);
        applyFilterBitmaps(collageBitmaps, beanBitmaps);
    }

    /**
     * Pushes filtered or original bitmaps to both views. The i-th ImageLayer in freestyleBeans
     * takes beanBitmaps.get(i), so beanBitmaps must be at least as long as freestyleBeans. The
     * collage gets its list whole.
     */
    public void applyFilterBitmaps(ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> beanBitmaps) {
        if (freestyleLayout != null) {
            // Indices of freestyleBeans and beanBitmaps match because collectBitmaps builds both
            // from the same freestyle items in order.
            for (int i = 0; i < freestyleBeans.size(); i++) {
                if (freestyleBeans.get(i) instanceof ImageLayer) {
                    ((ImageLayer) freestyleBeans.get(i)).setContent(beanBitmaps.get(i));
                }
            }
            freestyleLayout.setBeans(freestyleBeans);
        }
        if (collageLayout != null) {
            collageLayout.setFilterBitmaps(bitmaps);
        }
    }

    private void pickImage() {
        GalleryActivity.startPickImage(this, 102);
    }

    private void confirmEdit() {
    }

    private void cancelEdit() {
    }

    /**
     * Hides every tool bar inside operationView and undoes the modes left by the previous tool
     * (filter mode, text mode, doodle touch), then opens the bar for resId and sets editMode.
     * Unknown ids return after those reset steps but before any bar opens. Every handled id ends
     * by hiding the tab bar and showing the operation bar.
     */
    private void switchTab(int resId) {
        int count = operationView.getChildCount();
        for (int i = 0; i < count; ++i) {
            operationView.getChildAt(i).setVisibility(View.GONE);
        }

        // Only the filter tool puts the layout in filter mode, which also stops empty-area taps
        // from clearing the selection.
        if (resId == R.id.bottom_tab_item_filter_layout) {
            collageLayout.setIsFilter(true);
        } else {
            collageLayout.setIsFilter(false);
        }

        // Any tool other than text makes the sticker container partially touchable again and
        // leaves text mode.
        if (resId != R.id.bottom_tab_item_text_layout) {
            stickerContainer.setFullTouchable(false);
            stickerContainer.setDefaultTextMode(false, false);
        }

        // Leaving the doodle tool hands touches back to the stickers and to whichever layout is
        // active.
        if (resId != R.id.bottom_tab_item_graffiti_layout && graffitiView.isEnabled()) {
            graffitiView.setEnabled(false);
            stickerContainer.setTouchable(true);
            if (!freestyleMode) {
                collageLayout.setTouchAble(true);
            } else {
                freestyleLayout.setTouchable(true);
            }
        }

        // Sticker selection survives only when moving between the sticker, text and
        // sticker-setting tools.
        if (resId != R.id.bottom_tab_item_sticker_layout && resId != R.id.bottom_tab_item_text_layout && resId != R.id.sticker_setting_stub) {
            stickerContainer.clearSelection();
        }

        // Only the sticker tool lets the keyboard resize the window; every other tool keeps the
        // layout fixed.
        if (resId == R.id.bottom_tab_item_sticker_layout) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        if (resId == R.id.bottom_tab_item_ratio_layout) {
            editMode = 1;
            ratioScrollView.setVisibility(View.VISIBLE);
            updateBottomIcons(R.id.bottom_tab_item_ratio_layout);
        } else if (resId == R.id.bottom_tab_item_freestyle_layout) {
            // Freestyle shares the background bar and its editMode is 12.
            setFreestyleMode(true);
            editMode = 12;
            getBackgroundBar().setVisibility(View.VISIBLE);
            updateBottomIcons(R.id.bottom_tab_item_background_layout);
        } else if (resId == R.id.bottom_tab_item_background_layout) {
            editMode = 3;
            getBackgroundBar().setVisibility(View.VISIBLE);
            updateBottomIcons(R.id.bottom_tab_item_background_layout);
        } else if (resId == R.id.bottom_tab_item_frame_layout) {
            editMode = 2;
            getFrameBar().setVisibility(View.VISIBLE);
            updateBottomIcons(R.id.bottom_tab_item_frame_layout);
        } else if (resId == R.id.bottom_tab_item_normal_puzzle_layout) {
            setFreestyleMode(false);
            editMode = 0;
            getTemplateBar().setVisibility(View.VISIBLE);
            updateBottomIcons(R.id.bottom_tab_item_normal_puzzle_layout);
        } else if (resId == R.id.bottom_tab_item_sticker_layout) {
            editMode = 4;
            showStickerBar();
            updateBottomIcons(resId);
        } else if (resId == R.id.bottom_tab_item_filter_layout) {
            editMode = 13;
            showFilterBar();
            updateBottomIcons(resId);
        } else if (resId == R.id.bottom_tab_item_text_layout) {
            editMode = 7;
            showTextBar();
            updateBottomIcons(resId);
        } else if (resId == R.id.bottom_tab_item_graffiti_layout) {
            editMode = 8;
            showGraffitiBar();
            updateBottomIcons(resId);
        } else if (resId != R.id.sticker_setting_stub) {
            return;
        } else {
            editMode = 5;
            showStickerSetting();
        }
        // Tool open: the tab bar slides out and the operation bar, with cancel and done, slides
        // in, which also hides the top bar.
        setBarsVisible(false, true);
    }

    /**
     * Inflates the frame bar from its stub on first use. The sliders start at distance 15 and
     * round 0, matching setupLayout, and report through setDistanceProgress and setRoundProgress.
     */
    private View getFrameBar() {
        if (frameBar == null) {
            ViewStub stub = findViewById(R.id.progress_bar_stub);
            frameBar = (FrameBarView) stub.inflate();

            // Later opens reuse the bar with whatever values it holds; cancelOperation writes the
            // previous values back.
            frameBar.setProgress(15, 0);
            frameBar.setOnProgressListener(new FrameBarView.ProgressListener() {
                @Override
                public void onFrameProgress(int progress) {
                    setDistanceProgress(progress);
                }

                @Override
                public void onFilletProgress(int progress) {
                    setRoundProgress(progress);
                }
            });
            // With a type 4 bean, only the first frame item is offered. onActivityResult
            // enables both again once no such bean is left.
            if (hasVideoBean()) {
                frameBar.setAvailableItems(true, false);
            }
        }

        return frameBar;
    }

    private View getTemplateBar() {
        return templateBar;
    }

    /**
     * Looks up the filter bar once and reuses it on later calls.
     */
    private CollageFilterBarView2 getFilterBar() {
        if (filterBar == null) {
            filterBar = findViewById(R.id.filter_bar);
        }

        setFilterName(FilterFactory.originalName);

        return filterBar;
    }

    /**
     * Refreshes the shared lists from the views. freestyleBeans becomes the freestyle view's items
     * and beanBitmaps a new list of their bitmaps. collageBitmaps becomes the layout's current
     * bitmaps, which are also returned as the filter base.
     */
    public ArrayList<Bitmap> collectBitmaps() {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        // This replaces the field, so edits made in freestyle survive leaving and re-entering
        // freestyle mode.
        freestyleBeans = freestyleLayout.getBeans();
        for (StickerItem stickerItem : freestyleBeans) {
            bitmaps.add(stickerItem.getBitmap());
        }
        beanBitmaps = bitmaps;

        // From here on collageBitmaps and beanBitmaps are different lists.
        collageBitmaps = collageLayout.getCurrentBitmapsNotCup();

        return collageBitmaps;
    }

    /**
     * Inflates the background bar on first use. A chosen background goes straight to the layout,
     * and the photo option opens the gallery under request 102.
     */
    private BackgroundBarView2 getBackgroundBar() {
        if (backgroundBar == null) {
            ViewStub stub = findViewById(R.id.background_bar_stub);
            backgroundBar = (BackgroundBarView2) stub.inflate();
            backgroundBar.setOnClickListener(new BackgroundBarView2.BackgroundClickListener() {
                @Override
                public void onBackgroundChanged(FilterMeta bean) {
                    if (collageLayout != null) {
                        collageLayout.setBackgroundBean(bean);
                    }
                }

                @Override
                public void onColorClicked() {
                }

                // The picked photo is decoded and applied in onActivityResult.
                @Override
                public void onPhotoClicked() {
                    pickImage();
                }
            });
        }

        return backgroundBar;
    }

    /**
     * Connects filter bar events to the two bitmap lists. A filter is rendered over both lists
     * with GPUImage, the results wait in filteredBitmaps and filteredBeanBitmaps, and they are
     * applied when the panel hides.
     */
    class FilterOperationListener implements CollageFilterBarView2.CollageFilterBarListener {

        /**
         * Each source bitmap is filtered into a new bitmap. The source lists are left alone, so
         * choosing position 0 can bring the originals back.
         */
        @Override
        public void onFilterApplied(GPUImageFilter filter) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (Bitmap bmp : collageBitmaps) {
                bitmaps.add(gpuImage.getExternalBitmapWithFilterApplied(bmp, filter));
            }
            filteredBitmaps = bitmaps;

            bitmaps = new ArrayList<>();
            for (Bitmap bmp : beanBitmaps) {
                bitmaps.add(gpuImage.getExternalBitmapWithFilterApplied(bmp, filter));
            }
            filteredBeanBitmaps = bitmaps;
        }

        @Override
        public void onPanelHidden() {
            // Nothing is applied until a filter has produced output at least once.
            if (filteredBitmaps.size() > 0) {
                applyFilterBitmaps(filteredBitmaps, filteredBeanBitmaps);
            }
        }

        @Override
        public void onFilterClicked(AdapterView<?> adapterView, View view, int position, long id, FilterBean customFilterBean) {
            // Position 0 restores the unfiltered bitmaps. Any other position builds a filter from
            // the bean, stores it on the bar with an intensity from FilterFactory.interpolate(100,
            // 0f, 1f) and asks the bar to update. A null filter leaves the current one in place.
            if (position == 0) {
                applyFilterBitmaps(collageBitmaps, beanBitmaps);
            } else {
                GPUImageFilter filter = FilterFactory.createFilter(CollageActivity.this, customFilterBean);
                if (filter != null) {
                    CollageActivity.this.getFilterBar().filter = filter;
                    CollageActivity.this.getFilterBar().filter.setIntensity(FilterFactory.interpolate(100, 0f, 1f));

                    CollageActivity.this.getFilterBar().requestFilterUpdate();
                }
            }
        }

        @Override
        public void onFilterNameChanged(String name) {
            filterTitleText.setVisibility(View.VISIBLE);
            filterTitleText.setText(name);
        }
    }

    /**
     * Starts a drag. The cover view shows the cell's bitmap and animates it to a rectangle scaled
     * 1.1 times around the touch point.
     */
    @Override
    public void dragItem(CollageItem item, float pointX, float pointY) {
        if (coverView == null || item == null) {
            return;
        }

        dragStartX = pointX;
        dragStartY = pointY;
        RectF fromRect = ViewRectUtils.getViewRect((View) item);
        Matrix m = new Matrix();
        RectF viewRect = collageLayout.getViewRect();
        // With the layout at the screen origin, a 200 by 200 cell at (0,0) touched at (100,100)
        // grows to (-10,-10,210,210).
        m.postScale(1.1f, 1.1f, viewRect.left + pointX, viewRect.top + pointY);
        RectF toRect = new RectF();
        m.mapRect(toRect, fromRect);
        Bitmap bmp = item.getBitmapAt(200);
        coverView.setImageBitmap(bmp);
        coverView.startShowAnimation(fromRect, toRect, fromRect);
    }

    /**
     * Like dragItem, but it starts from the cell offset by (dx,dy) and animates to a rectangle of
     * the same size centred on the touch point. The cell's own rectangle is passed as the third
     * argument.
     */
    @Override
    public void transformItem(CollageItem item, float pointX, float pointY, float dx, float dy) {
        if (coverView == null || item == null) {
            return;
        }

        dragStartX = pointX;
        dragStartY = pointY;

        RectF fromRect = ViewRectUtils.getViewRect((View) item);
        RectF toRect = new RectF(fromRect);
        toRect.offset(dx, dy);
        float w = toRect.width();
        float h = toRect.height();
        RectF viewRect = collageLayout.getViewRect();
        // For example, w 200 and h 100 at point (300,250) give (200,200,400,300); with the layout
        // at (0,100) the offset makes it (200,300,400,400) on screen.
        RectF touchRect = new RectF(pointX - w / 2f, pointY - h / 2f, pointX + w / 2f, pointY + h / 2f);
        touchRect.offset(viewRect.left, viewRect.top);

        Bitmap bmp = item.getBitmapAt(200);
        coverView.setImageBitmap(bmp);
        coverView.startShowAnimation(toRect, touchRect, fromRect);
    }

    /**
     * Reports the offset from the drag start. dragItem or transformItem must have run first to set
     * that start point.
     */
    @Override
    public void onMove(float pointX, float pointY) {
        float dx = pointX - dragStartX;
        float dy = pointY - dragStartY;
        coverView.setCoverSize(dx, dy);
    }

    @Override
    public void onExit() {
        if (coverView != null) {
            coverView.setShow(false);
        }
    }

    @Override
    public void onCancel() {
        if (coverView != null) {
            coverView.startHideAnimation();
        }
    }

    /**
     * Swaps two cells with remove and add. For [A,B,C] with from 0 and to 2: fromBitmap is C and
     * toBitmap is A. The list becomes [B,C], then [C,B,C], then [C,B], then [C,B,A]. The same
     * steps hold when from is greater than to.
     */
    @Override
    public void onBitmapExchanged(int from, int to) {
        Bitmap fromBitmap = collageBitmaps.get(to);
        Bitmap toBitmap = collageBitmaps.remove(from);

        collageBitmaps.add(from, fromBitmap);
        collageBitmaps.remove(to);
        collageBitmaps.add(to, toBitmap);
    }

    /**
     * The generic busy cover for the load, replace, background and save tasks. Each onSave must be
     * followed by onRelease, or the cover keeps blocking touches.
     */
    @Override
    public void onSave() {
        loadingCover.setVisibility(View.VISIBLE);
        showLoadingAnimation();
    }

    @Override
    public void onRelease() {
        loadingCover.setVisibility(View.GONE);
        hideLoadingAnimation();
    }

    @Override
    public void select(CollageItem item) {
        selectView((View) item, false);
    }

    /**
     * A second tap on the already selected view closes the menu unless force is set. Otherwise the
     * menu is refreshed for the new view, tagged with it, and slid in over the tab and operation
     * bars when it was hidden.
     */
    private void selectView(View view, boolean force) {
        if (stickerContainer != null) {
            stickerContainer.clearSelection();
        }
        // The tag holds the view itself, so this compares object identity.
        if (popMenuView.getVisibility() == View.VISIBLE && popMenuView.getTag() == view && !force) {
            resetSelection();
        } else {
            updateViewState(view);
            popMenuView.setTag(view);
            if (popMenuView.getVisibility() != View.VISIBLE) {
                setBottomBarVisible(false, true);
                setOperationBarVisible(false);
                popMenuView.setVisibility(View.VISIBLE);
                popMenuView.startAnimation(getBottomInAnim());
            }
        }
    }

    /**
     * Sets the menu items for the selected view. With one item or in freestyle mode, swap and
     * delete are hidden; video cells swap the geometry actions for the voice toggle.
     */
    private void updateViewState(View view) {
        if (bitmapCount == 1) {
            swapTab.setVisibility(View.GONE);
            deleteTab.setVisibility(View.GONE);
        } else {
            swapTab.setVisibility(View.VISIBLE);
            deleteTab.setVisibility(View.VISIBLE);
        }

        // Freestyle hides swap and delete regardless of the item count.
        if (freestyleMode) {
            swapTab.setVisibility(View.GONE);
            deleteTab.setVisibility(View.GONE);
        }

        updateVoiceButton(view);
        updateTabVisibility();
    }

    /**
     * bottomBarShown is recorded even when nothing changes; the animation runs only on a real
     * change of visibility.
     */
    private void setBottomBarVisible(boolean visible, boolean anim) {
        if (bottomBarView != null) {
            bottomBarShown = visible;
            int curVis = bottomBarView.getVisibility();
            if (visible) {
                if (curVis != View.VISIBLE) {
                    bottomBarView.setVisibility(View.VISIBLE);
                    if (anim) {
                        bottomBarView.startAnimation(getBottomInAnim());
                    }

                    // Each time the bar goes from hidden to shown, the freestyle tab is offered
                    // only if FreestyleLayoutHelper accepts the current bitmaps.
                    if (FreestyleLayoutHelper.Util.hasFreestyleLayout(collageBitmaps)) {
                        freestyleTab.setVisibility(View.VISIBLE);
                    } else {
                        freestyleTab.setVisibility(View.GONE);
                    }
                }
                restoreBottomBar = true;
            } else {
                if (curVis != View.GONE) {
                    bottomBarView.setVisibility(View.GONE);
                    if (anim) {
                        bottomBarView.startAnimation(getBottomOutAnim());
                    }
                }
            }
        }
    }

    /**
     * operationBarShown is recorded on every call, and the slide animation plays only on a real
     * change.
     */
    private void setOperationBarVisible(boolean visible) {
        if (operationLayout != null) {
            operationBarShown = visible;
            int curVis = operationLayout.getVisibility();
            if (visible) {
                if (curVis != View.VISIBLE) {
                    operationLayout.setVisibility(View.VISIBLE);
                    operationLayout.startAnimation(getBottomInAnim());
                }

                restoreBottomBar = false;
            } else {
                if (curVis != View.GONE) {
                    operationLayout.setVisibility(View.GONE);
                    operationLayout.startAnimation(getBottomOutAnim());
                }
            }

            // The top bar always takes the opposite state, so the title and save button are hidden
            // while a tool's cancel and done are visible.
            setTopBarVisible(!visible);
        }
    }

    /**
     * Changes the top bar's visibility and, only on a real change, animates the content views by
     * half the bar height, so two calls with the same value animate once.
     */
    private void setTopBarVisible(boolean visible) {
        boolean changed = false;

        int curVis = topLayout.getVisibility();
        if (visible) {
            if (curVis != View.VISIBLE) {
                topLayout.setVisibility(View.VISIBLE);
                topLayout.startAnimation(getTopInAnim());
                changed = true;
            }
        } else {
            if (curVis != View.GONE) {
                topLayout.setVisibility(View.GONE);
                topLayout.startAnimation(getTopOutAnim());
                changed = true;
            }
        }

        // The height is read once when the animator is first built.
        if (changed) {
            if (topAnimator == null) {
                topHeight = getResources().getDimensionPixelSize(R.dimen.image_eidt_top_height);
                topAnimator = new ValueAnimator();
                topAnimator.setDuration(300L);
                topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        // With topHeight 120, hiding animates the views from 0 to -60 px and
                        // showing animates them from -60 back to 0.
                        float desY = value / 2f;
                        contentLayout.setTranslationY(desY);
                        stickerContainer.setTranslationY(desY);
                        graffitiView.setTranslationY(desY);
                    }
                });
            }

            if (visible) {
                topAnimator.setFloatValues(-topHeight, 0.0F);
            } else {
                topAnimator.setFloatValues(0.0F, -topHeight);
            }

            topAnimator.start();
        }
    }

    /**
     * Non-video views show mirror, rotate and flip. Video cells show the voice toggle instead,
     * with its icon and label taken from the cell's current sound state.
     */
    private void updateVoiceButton(View view) {
        if (view == null || !(view instanceof CollageVideoView)) {
            voiceTab.setVisibility(View.GONE);

            mirrorTab.setVisibility(View.VISIBLE);
            rotateTab.setVisibility(View.VISIBLE);
            flipTab.setVisibility(View.VISIBLE);
        } else {
            CollageVideoView vv = (CollageVideoView) view;

            boolean enabled = vv.isSoundEnabled();
            voiceTab.setVisibility(View.VISIBLE);
            voiceTab.setIconResource(enabled ? R.drawable.gird_icon_sound : R.drawable.gird_icon_sound_close);
            voiceTab.setLabelText(enabled ? R.string.edit_bottom_soundson : R.string.edit_bottom_soundsoff);

            mirrorTab.setVisibility(View.GONE);
            rotateTab.setVisibility(View.GONE);
            flipTab.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only while the menu is visible. It hides the menu, brings back the bar chosen by
     * restoreBottomBar and clears the tag, so the next tap counts as a new selection.
     */
    @Override
    public void onEnter() {
        if (popMenuView != null && popMenuView.getVisibility() == View.VISIBLE) {
            popMenuView.setVisibility(View.GONE);
            popMenuView.startAnimation(getBottomOutAnim());
            // A menu opened from the tab bar returns to it; a menu opened while a tool was active
            // returns to the operation bar.
            if (restoreBottomBar) {
                setBottomBarVisible(true, true);
            } else {
                setOperationBarVisible(true);
            }

            popMenuView.setTag(null);
        }
    }

    public void setBarsVisible(boolean bottomBar, boolean operationBar) {
        setBottomBarVisible(bottomBar, true);
        setOperationBarVisible(operationBar);
    }

    /**
     * Loaded once and reset on reuse, so each start plays from the beginning. One instance is
     * shared by every view that slides in from the bottom, and the three getters below follow the
     * same pattern.
     */
    public Animation getBottomInAnim() {
        if (bottomInAnim == null) {
            bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        } else {
            bottomInAnim.reset();
        }
        return bottomInAnim;
    }

    public Animation getBottomOutAnim() {
        if (bottomOutAnim == null) {
            bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        } else {
            bottomOutAnim.reset();
        }
        return bottomOutAnim;
    }

    public Animation getTopInAnim() {
        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(this, R.anim.top_in);
        } else {
            topInAnim.reset();
        }
        return topInAnim;
    }

    public Animation getTopOutAnim() {
        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(this, R.anim.top_out);
        } else {
            topOutAnim.reset();
        }
        return topOutAnim;
    }

    /**
     * Built on first call and shown again after that. The custom layout is set on the dialog's
     * window only after show() has run.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .create();
            // Shown before the window's content is replaced below.
            exitDialog.show();
            final Window window = exitDialog.getWindow();
            window.setContentView(R.layout.layout_alert_dialog);

            TextView title = window.findViewById(R.id.title);
            TextView detail = window.findViewById(R.id.detail);
            TextView cancel = window.findViewById(R.id.btn_cancel);
            TextView done = window.findViewById(R.id.btn_ok);

            title.setText(R.string.edit_exit_dialog_title);
            detail.setText(R.string.edit_exit_dialog_message);
            cancel.setText(R.string.edit_exit_dialog_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });

            done.setText(R.string.edit_exit_dialog_save);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing saving makes a running export delete its temp file instead of
                    // posting its result; see deleteTempFile.
                    saving = false;

                    if (adHelper != null) {
                        adHelper.onEvent(8);
                    }
                    exitActivity();
                }
            });

            // Set attributes.
            exitDialog.setCancelable(true);
            // Back can close the dialog, but a tap outside it cannot.
            exitDialog.setCanceledOnTouchOutside(false);

            FontUtils.setupActivityFont(exitDialog);
        } else {
            exitDialog.show();
        }
    }

    /**
     * Built once like the exit dialog. Its confirm button removes the cell tagged on the pop menu
     * and then dismisses the dialog.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this)
                    .create();
            deleteDialog.show();
            final Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.layout_alert_dialog);

            TextView title = window.findViewById(R.id.title);
            TextView detail = window.findViewById(R.id.detail);
            TextView cancel = window.findViewById(R.id.btn_cancel);
            TextView done = window.findViewById(R.id.btn_ok);

            title.setText(R.string.edit_delete_collage_dialog_title);
            detail.setText(R.string.edit_delete_collage_dialog_message);
            cancel.setText(R.string.edit_delete_collage_dialog_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });

            done.setText(R.string.edit_delete_collage_dialog_save);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // removeCurrentItem reads the pop menu tag, so the menu must still hold the
                    // selected cell at this point.
                    removeCurrentItem();
                    deleteDialog.dismiss();
                }
            });

            // Set attributes.
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(false);

            FontUtils.setupActivityFont(deleteDialog);
        } else {
            deleteDialog.show();
        }
    }

    /**
     * Renders the collage and then paints the overlays into the same bitmap, scaled by output
     * width over the on-screen child area width.
     */
    private Bitmap buildCollageBitmap() {
        Bitmap result = collageLayout.getCollageBitmap();
        drawOverlays(result, collageLayout.getAllChildRect().width());
        return result;
    }

    /**
     * The scale maps view coordinates to output pixels; a 1080 px output over a 540 px wide child
     * area draws the overlays at 2x. Drawing order puts freestyle items first, then the doodle,
     * then stickers on top.
     */
    private Bitmap drawOverlays(Bitmap result, float rectWidth) {
        Canvas canvas = new Canvas(result);
        // Freestyle items are drawn only in freestyle mode, because in that mode the collage
        // render hides its template.
        if (freestyleMode) {
            freestyleLayout.renderBeans(canvas, result.getWidth() / rectWidth, 0);
        }
        graffitiView.drawPaintedContent(canvas, result.getWidth() / rectWidth);
        stickerContainer.renderBeans(canvas, result.getWidth() / rectWidth, 0);
        return result;
    }

    /**
     * The JPEG save route. It shows the busy cover, renders and writes the collage off the main
     * thread, then shows a toast and bumps the saved count. A failed save finishes the activity.
     */
    private AsyncTask createSaveTask() {
        AsyncTask task = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                onSave();
            }

            protected Boolean saveInBackground(Object... params) {
                final Bitmap result = buildCollageBitmap();

                FileUtils.SaveCallback callback = new FileUtils.SaveCallback() {
                    @Override
                    public void onSaved(String filePath, Uri filePathUri, int currentPos) {
                        // Kept so the share preview can reuse this render instead of drawing
                        // again.
                        savedBitmap = result;

                        handleSavedImage(filePathUri, filePath, 0);
                    }
                };
                // Returns the write result, which finishSave reads as a Boolean.
                return MediaQueries.saveBitmap(CollageActivity.this, result, (String) params[0], (String) params[1], callback);
            }

            @Override
            protected Object doInBackground(Object[] obj) {
                return saveInBackground(obj);
            }

            protected void finishSave(Boolean result) {
                onRelease();
                Log2.setDebugEnabled(result.booleanValue());
                // Success counts toward the saved-image total before the toast.
                if (result) {
                    StoragePaths.setSavedCount(StoragePaths.getSavedCount() + 1);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_fail), Toast.LENGTH_SHORT).show();
                    CollageActivity.this.finish();
                }
            }

            @Override
            protected void onPostExecute(Object obj) {
                finishSave((Boolean) obj);
            }
        };

        return task;
    }

    /**
     * Runs after the save ad, or at once when there is no ad helper. It either records the file in
     * the vault and shares once the vault reports the item, or releases the cover and shares
     * directly.
     */
    private void handleSavedImage(final Uri contentUri, final String filePath, final int currentPos) {
        PendingTask action = new PendingTask(1) {
            @Override
            public void run() {
                saving = false;
                // The vault record is named by the digest of the file path and points at that name
                // inside the vault directory.
                if (fromSecretVault) {
                    String hashed = CryptoUtils.digest(filePath);
                    // A failed digest only removes the busy cover, and nothing is shared.
                    if (hashed == null) {
                        onRelease();
                    } else {
                        ThumbnailBean thb = new ThumbnailBean();
                        thb.setType(1);
                        // The thumbnail record keeps the original path as its name and the content
                        // Uri, the current time and the position.
                        thb.setPath(new File(ByteCipher.INSTANCE.getVaultDir(), hashed).getPath());
                        thb.setName(filePath);
                        thb.setUri(contentUri);
                        thb.setDate(System.currentTimeMillis());
                        thb.setOrder(currentPos);

                        LocalThumbnailBean ltb = ByteCipher.INSTANCE.toLocalThumbnail(thb);

                        boolean ok = VaultFileHelper.putObject(CollageActivity.this, hashed, ltb);
                        if (ok) {
                            PhotoInfoCodec item = new PhotoInfoCodec(new File(filePath).length(), System.currentTimeMillis(), filePath, "");
                            ByteCipher.INSTANCE.saveItem(item, new ItemActionListener() {
                                @Override
                                public void onReset() {

                                }

                                @Override
                                public void onItemClick(PhotoInfoCodec item) {
                                    onRelease();

                                    VaultPrefs.setVaultDirty(true);

                                    shareSavedImage(contentUri, item.getNote(), currentPos);
                                }

                                @Override
                                public void onItemChanged(String itemId, PhotoInfoCodec item) {
                                    onRelease();

                                    ToastUtils.show(getString(R.string.album_select_secret_vault_encryption_failed));
                                }
                            });
                        }
                    }
                } else {
                    onRelease();
                    shareSavedImage(contentUri, filePath, currentPos);
                }
            }
        };

        // The action runs either after the ad closes or straight away when there is no ad helper.
        showAdThen(action);
    }

    /**
     * Handles request 101, which replaces the selected cell's media, and request 102, which sets a
     * photo background. Both decode off the main thread behind the busy cover.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("images");
                final BitmapBean b = (BitmapBean) bundle.getParcelable("images");
                if (b != null) {
                    loadTask = new AsyncTask() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            onSave();
                        }

                        protected Bitmap decodeBitmap(Object... objs) {
                            BitmapBean bean = (BitmapBean) objs[0];
                            int idx = (Integer) objs[1];

                            return MediaQueries.decodeBeanScaled(bean, idx);
                        }

                        @Override
                        protected Object doInBackground(Object[] obj) {
                            return decodeBitmap(obj);
                        }

                        protected void applyResult(Bitmap bmp) {
                            super.onPostExecute(bmp);

                            onRelease();
                            if (bmp != null) {
                                // The replacement index comes from the view that took the bitmap.
                                // In freestyle only beanBitmaps is updated; in the collage the
                                // bean and bitmap lists change together, and only when the index
                                // is inside bitmapBeans.
                                int idx = -1;
                                if (freestyleMode) {
                                    idx = freestyleLayout.replaceCurrentBitmap(bmp);
                                    if (idx >= 0 && idx < beanBitmaps.size()) {
                                        beanBitmaps.set(idx, bmp);
                                    }
                                } else {
                                    if (collageMode == 0 && collageLayout != null) {
                                        idx = collageLayout.replaceBitmap(bmp, b);
                                    }
                                    // Setting both lists at one index keeps bitmapBeans and
                                    // collageBitmaps aligned for the later delete and replace
                                    // steps.
                                    if (idx >= 0 && idx < bitmapBeans.size()) {
                                        bitmapBeans.set(idx, b);
                                        collageBitmaps.set(idx, bmp);
                                    }
                                }
                            }

                            // Both frame items are enabled again once the replacement leaves no
                            // type 4 bean.
                            if (!hasVideoBean() && frameBar != null) {
                                frameBar.setAvailableItems(true, true);
                            }

                            updateTabVisibility();
                        }

                        @Override
                        protected void onPostExecute(Object obj) {
                            applyResult((Bitmap) obj);
                        }
                    };
                    // The template number travels as params[1] to decodeBeanScaled.
                    loadTask.executeOnExecutor(AsyncTask.FIXED_POOL_EXECUTOR, b, collageLayout.getTempletNumber());
                }
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {

            if (collageLayout != null && data != null) {
                final Uri imageUri = data.getData();
                if (imageUri != null) {
                    new AsyncTask() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            onSave();
                        }

                        protected Void loadBeanFromUri(Void... params) {
                            // The bean and bitmap are stored in fields and read by finishLoad on
                            // the main thread.
                            BitmapBean bean = MediaQueries.beanFromUri(CollageActivity.this, imageUri);
                            if (bean != null) {
                                pendingBitmap = MediaQueries.decodeBean(bean);
                                pendingBean = bean;
                            }
                            return null;
                        }

                        @Override
                        protected Object doInBackground(Object[] obj) {
                            return loadBeanFromUri((Void[]) obj);
                        }

                        protected void finishLoad(Void result) {
                            super.onPostExecute(result);

                            onRelease();
                            if (pendingBitmap != null) {
                                collageLayout.applyBackgroundBitmap(pendingBitmap, pendingBean, false);
                            }
                        }

                        @Override
                        protected void onPostExecute(Object obj) {
                            finishLoad((Void) obj);
                        }
                    }.execute(new Void[0]);
                }
            }
        }
    }

    /**
     * Resets every tab to its normal icon and re-derives the video mode and sound labels from
     * inOrderVideo and soundEnabled.
     */
    private void updateBottomIcons(int resId) {
        puzzleTab.setIconResource(R.drawable.gird_icon_layout);
        freestyleTab.setIconResource(R.drawable.gird_icon_freestyle);
        ratioTab.setIconResource(R.drawable.gird_icon_corp);
        filterTab.setIconResource(R.drawable.gird_icon_filter);
        frameTab.setIconResource(R.drawable.gird_icon_frame);
        backgroundTab.setIconResource(R.drawable.gird_icon_background);
        stickerTab.setIconResource(R.drawable.gird_icon_stickers);
        textTab.setIconResource(R.drawable.gird_icon_fonts);
        graffitiTab.setIconResource(R.drawable.gird_icon_doodle);

        // The video mode and sound tabs keep their toggled icon and label instead of being reset.
        if (inOrderVideo) {
            videoModeTab.setLabelText(R.string.collage_video_mode_inorder);
            videoModeTab.setIconResource(R.drawable.gird_icon_in_order);
        } else {
            videoModeTab.setLabelText(R.string.collage_video_mode_playall);
            videoModeTab.setIconResource(R.drawable.gird_icon_play_all);
        }

        if (soundEnabled) {
            soundTab.setIconResource(R.drawable.gird_icon_sound);
            soundTab.setLabelText(R.string.edit_bottom_soundson);
        } else {
            soundTab.setIconResource(R.drawable.gird_icon_sound_close);
            soundTab.setLabelText(R.string.edit_bottom_soundsoff);
        }
    }

    public void setFilterName(String filterName) {
    }

    public void setTabState(boolean accessible, int resId) {
    }

    /**
     * True when the launcher put request code 108 into the requestCode extra that the start
     * helpers set.
     */
    public boolean isEntranceRequest() {
        return getIntent().getIntExtra("requestCode", 0) == 108;
    }

    /**
     * Restarts playback in the chosen mode after the activity resumes, but not while an export is
     * running.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (collageLayout != null && !saving) {
            collageLayout.setPlaybackEnabled(!inOrderVideo);
        }
    }

    /**
     * Stops every cell's playback, so media does not keep playing in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (collageLayout != null) {
            collageLayout.stopChildPlayback();
        }
    }

    /**
     * First use inflates and wires the emoji bar, and a picked emoji is added to the sticker
     * container. The container takes full touch while the panel is up and gives it back on
     * confirm.
     */
    private void showStickerBar() {
        if (emojiBar == null) {
            ViewStub stub = findViewById(R.id.sticker_bar_stub);
            emojiBar = (EmojiBarView) stub.inflate();
            emojiBar.setManager(stickerLoadManager);
            emojiBar.setStickerViewListener(new EmojiActions.EmojiActionListener() {
                @Override
                public void onShow() {
                    stickerContainer.setFullTouchable(true);
                }

                @Override
                public void onConfirm() {
                    stickerContainer.setFullTouchable(false);
                }

                @Override
                public void onEmojiSelected(EmojiBean bean) {
                    stickerContainer.addEmojiBean(bean);
                }

                @Override
                public void onCancel() {
                }
            });
            emojiBar.show();

            // Only the first opening sets full touch here; later openings rely on the bar's onShow
            // callback.
            stickerContainer.setFullTouchable(true);
        } else if (emojiBar.getVisibility() != View.VISIBLE) {
            emojiBar.setVisibility(View.VISIBLE);
        }

        // The panel is expanded on every opening of the tool.
        emojiBar.setPanelVisible(true, false);
    }

    /**
     * Each opening, first or later, puts the sticker container in full-touch text mode, so taps
     * add or edit text.
     */
    private void showTextBar() {
        if (textBar == null) {
            ViewStub stub = findViewById(R.id.addtext_bar_stub);
            textBar = (TextBarView) stub.inflate();
            textBar.setTextBarListener(new TextBarView.TextBarListener() {
                @Override
                public void onConfirm(String currentText) {
                    stickerContainer.setCurrentText(currentText);
                }

                @Override
                public void onCancel() {
                    stickerContainer.setCurrentText((String) null);
                }

                @Override
                public void onStyleChanged(int colorIdx, int styleMode, int gravity, int alphaMask) {
                    stickerContainer.setCurrentTextStyle(colorIdx, styleMode, gravity, alphaMask);
                }

                @Override
                public void onFontSelected(Typeface currentTypeface, String fontName) {
                    stickerContainer.setCurrentTypeface(currentTypeface, fontName);
                }
            });
            textBar.init();
            textBar.setVisibility(View.VISIBLE);

            // Keeps the tool's text state in step with the bar's confirm, cancel, style and font
            // callbacks.
            stickerContainer.setFullTouchable(true);
            stickerContainer.setDefaultTextMode(true, true);
        } else if (textBar.getVisibility() != View.VISIBLE) {
            textBar.setVisibility(View.VISIBLE);

            stickerContainer.setFullTouchable(true);
            stickerContainer.setDefaultTextMode(true, true);
        }
    }

    /**
     * Installs the listener once, feeds the current bitmaps from collectBitmaps in as the filter
     * base, and locks the active layout's touches until the tool is confirmed or cancelled.
     */
    private void showFilterBar() {
        if (filterListener == null) {
            filterListener = new FilterOperationListener();
            getFilterBar().setCollageFilterBarOperationListener(filterListener);
        }

        if (originalFilterBitmap == null) {
            originalFilterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.filter_icon_original);
        }

        // collectBitmaps also refreshes collageBitmaps and beanBitmaps, which the filter listener
        // then reads.
        getFilterBar().setBaseFilterBitmaps(collectBitmaps());
        getFilterBar().applyVisibility(View.VISIBLE, originalFilterBitmap);

        // The active layout cannot be touched while the filter tool is open.
        if (!freestyleMode) {
            if (collageLayout != null) {
                collageLayout.setTouchAble(false);
            }
        } else {
            if (freestyleLayout != null) {
                freestyleLayout.setTouchable(false);
            }
        }
    }

    /**
     * On first use it creates an ARGB bitmap the size of the sticker container's rectangle for
     * painting and bounds the doodle view to the collage content. While the tool is active only
     * the doodle view takes touches.
     */
    private void showGraffitiBar() {
        if (doodleBar == null) {
            ViewStub stub = findViewById(R.id.doodle_bar_stub);
            doodleBar = (DoodleBarView) stub.inflate();
            doodleBar.setGraffitoView(graffitiView);
            doodleBar.setHasMosaic(false);
            doodleBar.setSaveStatus(true);

            doodleBar.init();
            doodleBar.setBackgroundColor(0);

            if (stickerTopView == null) {
                ViewStub stub1 = findViewById(R.id.sticker_setting_stub_top);
                stickerTopView = (StickerSettingTopView) stub1.inflate();
            }

            RectF r = stickerContainer.getRect();
            // The container must already be laid out, because a zero width or height makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap((int) r.width(), (int) r.height(), Bitmap.Config.ARGB_8888);
            doodleBar.setGraffitiBitmap(bitmap);
            // In collage mode the doodle is bounded by the collage content area.
            if (collageMode == 0) {
                graffitiView.setBoundRect(collageLayout.getContentRectOfScreen());
            }
            graffitiView.setVisibility(View.VISIBLE);
        } else if (doodleBar.getVisibility() != View.VISIBLE) {
            doodleBar.setVisibility(View.VISIBLE);
        }

        doodleBar.setTopView(stickerTopView);

        // Every other view stops taking touches; switchTab or the confirm and cancel paths turn
        // them back on.
        graffitiView.setEnabled(true);
        stickerContainer.setTouchable(false);
        freestyleLayout.setTouchable(false);
        collageLayout.setTouchAble(false);
    }

    /**
     * A selected text item (type 2) switches to the text tool without going through switchTab,
     * loads its text into the input and syncs the bar's style. A released text item that is not
     * selected only syncs the style, and any other item resets the bar.
     */
    @Override
    public void onBeanReleased(final StickerItem item, boolean selected) {
        if (item.getType() == 2 && selected) {
            if (selectedTabId != R.id.bottom_tab_item_text_layout) {
                selectedTabId = R.id.bottom_tab_item_text_layout;
                resetSelection();

                int count = operationView.getChildCount();
                for (int i = 0; i < count; ++i) {
                    operationView.getChildAt(i).setVisibility(View.GONE);
                }

                textBar.setVisibility(View.VISIBLE);

                stickerContainer.setFullTouchable(true);
                stickerContainer.setDefaultTextMode(true, false);
                updateBottomIcons(selectedTabId);
            }
            TextSticker tb = (TextSticker) item;
            String text = tb.getText();
            // The default placeholder string shows as an empty input, so the user does not have to
            // delete it.
            if (getResources().getString(R.string.default_string).equals(text)) {
                text = "";
            }

            textBar.showTextInput(text);
            tb.setFlipped(true);
            stickerContainer.requestRedraw();

            textBar.applyState(tb.getLayerIndex(), tb.getStyleMode(), tb.getFontName());
        } else if (item.getType() == 2) {
            TextSticker tb = (TextSticker) item;
            textBar.applyState(tb.getLayerIndex(), tb.getStyleMode(), tb.getFontName());
        } else {
            if (textBar != null) {
                textBar.reset();
            }
        }
    }

    /**
     * The sticker container reports ready, which opens the sticker settings tool.
     */
    @Override
    public void onReady() {
        switchTab(R.id.sticker_setting_stub);
    }

    /**
     * Inflates the settings bar on first use and binds it to the sticker container. It shares the
     * top view with the doodle tool, inflating it only if neither tool has done so yet.
     */
    private void showStickerSetting() {
        if (stickerSettingView == null) {
            ViewStub stub = findViewById(R.id.sticker_setting_stub);
            stickerSettingView = (StickerSettingView) stub.inflate();
            stickerSettingView.setEditStickerView(stickerContainer);
            stickerSettingView.setStickerSettingListener(new StickerSettingView.StickerSettingListener() {
                @Override
                public void onSettingReset() {

                }
            });
            stickerSettingView.setVisibility(View.VISIBLE);

            if (stickerTopView == null) {
                ViewStub stub1 = findViewById(R.id.sticker_setting_stub_top);
                stickerTopView = (StickerSettingTopView) stub1.inflate();
            }
        } else if (stickerSettingView.getVisibility() != View.VISIBLE) {
            stickerSettingView.setVisibility(View.VISIBLE);
        }

        stickerSettingView.setTopView(stickerTopView);
    }

    /**
     * The default ad is skipped when a save has already asked for an ad.
     */
    @Override
    public void finish() {
        super.finish();
        if (!adPending && adHelper != null) {
            adHelper.showDefault(null);
        }
    }

    /**
     * A touch on the canvas while the sticker tool is open collapses the emoji panel.
     */
    @Override
    public void onTouchDown() {
        if (emojiBar != null && (selectedTabId == R.id.bottom_tab_item_sticker_layout)) {
            emojiBar.setPanelVisible(false, true);
            emojiBar.onPanelStateChanged(false);
        }
    }

    /**
     * The sticker container stops taking touches while the other view reports itself available,
     * and takes them again when it does not.
     */
    @Override
    public void onTouchStateChanged(boolean available) {
        if (stickerContainer != null) {
            stickerContainer.setTouchable(!available);
        }
    }

    @Override
    public void onBeanSelected(StickerItem item) {
    }

    @Override
    public void onBlankTouched() {

    }

    /**
     * Makes sure cacheDrawing runs once per drag. It is only set for collages with more than 10
     * cells and no video or GIF media.
     */
    private boolean mediaPaused;

    @Override
    public void onDragStarted() {
        // Large still-image collages draw from a cache while dragging; onDragFinished recycles it.
        if (!mediaPaused && collageMode == 0 && bitmapCount > 10 && !hasMediaBean()) {
            mediaPaused = true;
            collageLayout.cacheDrawing();
        }
    }

    @Override
    public void onDragFinished() {
        // The cache is recycled for every collage without video or GIF media, whether or not one
        // was made.
        if (collageMode == 0 && !hasMediaBean()) {
            collageLayout.recycleDrawingCache();
            mediaPaused = false;
        }
    }

    /**
     * Adding or removing a sticker clears the text bar's state.
     */
    @Override
    public void onBeanAdded(StickerItem bean) {
        if (textBar != null) {
            textBar.reset();
        }
    }

    @Override
    public void onBeanRemoved(int beansSize, StickerItem bean) {
        if (textBar != null) {
            textBar.reset();
        }
    }

    /**
     * Deletes every temp copy and trimmed video made while loading; onDestroy calls it.
     */
    private void clearTempVideos() {
        if (tempVideoPaths != null && tempVideoPaths.size() > 0) {
            for (String path : tempVideoPaths) {
                FileHelper.delete(new File(path));
            }
        }
    }

    @Override
    public void onPlaybackStart(MediaPlayer mp, int index) {

    }

    @Override
    public void onPlaybackCompleted(MediaPlayer mp, int index) {
        if (saving) {
            return;
        }

        // When inOrderVideo is true, this looks for the next child after the finished one whose
        // bean has type 4 or 1. If none follows, the search wraps to the start. nextIndex 0
        // means "not found" after the first loop; the first loop starts at index + 1, so it cannot
        // legitimately land on 0.
        if (inOrderVideo) {
            // start the next playable child after the finished one, wrapping around to the first
            int nextIndex = 0;
            for (int i = index + 1; i < collageLayout.getChildCount(); i++) {
                View v = collageLayout.getChildAt(i);
                if (!(v instanceof CollageItem)) {
                    continue;
                }
                BitmapBean bean = ((CollageItem) v).getBitmapBean();

                if (bean != null && (bean.type == MediaUtils.TYPE_VIDEO || bean.type == MediaUtils.TYPE_GIF)) {
                    nextIndex = i;
                    break;
                }
            }

            if (nextIndex == 0) {
                for (int i = 0; i < collageLayout.getChildCount(); i++) {
                    View v = collageLayout.getChildAt(i);
                    if (!(v instanceof CollageItem)) {
                        continue;
                    }
                    BitmapBean bean = ((CollageItem) v).getBitmapBean();

                    if (bean != null && (bean.type == MediaUtils.TYPE_VIDEO || bean.type == MediaUtils.TYPE_GIF)) {
                        nextIndex = i;
                        break;
                    }
                }
            }

            // The found child is cleared through CollageItem.clear(). The bounds and type checks
            // stop a fallback index of 0 from touching a child that is not an item.
            if (collageMode == 0 && collageLayout.getChildCount() > nextIndex && collageLayout.getChildAt(nextIndex) instanceof CollageItem) {
                ((CollageItem) collageLayout.getChildAt(nextIndex)).clear();
            }
        } else {
            // When inOrderVideo is false, every child's media is started again through the layout.
            if (collageMode == 0) {
                collageLayout.playChildrenMedia();
            }
        }
    }

    @Override
    public void onPlaybackProgress(MediaPlayer mp, int index, int progress) {

    }

    @Override
    public void onPlaybackError(MediaPlayer mp, int index, int what, int extra) {

    }

    @Override
    public boolean onPlaybackInfo(MediaPlayer mp, int index, int what, int extra) {
        return false;
    }

    @Override
    public boolean onPlaybackFailed(MediaPlayer mp, int index, int what, int extra) {
        return false;
    }

    /**
     * Starts the video export only when no save is running and neither the layout has a GIF bean
     * nor the sticker container a video bean; otherwise the click does nothing.
     */
    private void checkAndSave() {
        if (!saving) {
            stickerContainer.reportTextBeans();
            boolean hasVideoBeans = stickerContainer.hasVideoBean();
            // Text beans are reported before this check, as in the JPEG route.
            if (!collageLayout.hasGifBean() && !hasVideoBeans) {
                saveCollageOutput();
            }
        }
    }

    /**
     * Captures the base frame and media info on the main thread and pauses the videos, then
     * exports on a new thread. The result comes back as a Flagged event handled on the main thread
     * by onSaveVideoFinishEvent.
     */
    private void saveCollageOutput() {
        saving = true;
        Bitmap result;
        // With in-order playback, only type 4 beans and a transparent background, the base is
        // the colour-background bitmap. Otherwise it is a snapshot of the collage. The same test
        // chooses the last export argument below, so the two conditions must stay identical.
        if (inOrderVideo && !hasNonVideoBean() && collageLayout.isBgTransparent()) {
            result = collageLayout.getCollageColorBg();
        } else {
            result = collageLayout.getCollageBitmapSnapshot(false);
        }

        // Playback is paused before the media info is built and the export starts.
        collageLayout.pauseVideoViews();

        final ArrayList collageSourceInfos = collageLayout.buildVideoOutputInfo();
        // The mode is copied now, so a toggle during the export does not change what is passed to
        // the estimate.
        final boolean videoMode = inOrderVideo;

        final File videoFile = FileUtils.createTempFile(getApplicationContext(), 3, false);
        final Bitmap base = result;

        // A plain thread does the export, so it is not tied to the AsyncTask pools used for
        // decoding.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a looper, so code on it that creates a Handler does not
                // throw.
                Looper.prepare();

                long start = System.currentTimeMillis();

                // A transparent layer the size of the base, holding the freestyle items, the
                // doodle and the stickers at output scale.
                Bitmap overlay = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
                Bitmap overlay2 = drawOverlays(overlay, collageLayout.getAllChildRect().width());

                // The estimate is handed to the saving view before the export starts.
                long estimateTime = computeDuration(collageSourceInfos, videoMode);
                savingView.setEstimatedDuration(estimateTime);
                long end = System.currentTimeMillis();

                if (inOrderVideo && !hasNonVideoBean() && collageLayout.isBgTransparent()) {
                    VideoExporter.exportCollage(base, overlay2, Boolean.valueOf(videoMode), collageSourceInfos, videoFile.getAbsolutePath(), Boolean.valueOf(false));
                } else {
                    VideoExporter.exportCollage(base, overlay2, Boolean.valueOf(videoMode), collageSourceInfos, videoFile.getAbsolutePath(), Boolean.valueOf(true));
                }

                // onDestroy clears collageBitmaps, so an export that ends after the activity is
                // gone stops here without posting.
                if (collageBitmaps == null || collageBitmaps.size() <= 0) {
                    return;
                }

                final boolean exist = videoFile.exists();
                Log2.setErrorEnabled(exist);
                // Returns false once saving has been cleared, for example by leaving through the
                // exit dialog. The exported file is then already deleted and no event is posted.
                boolean stillSaving = deleteTempFile(videoFile.getAbsolutePath());
                if (!stillSaving) {
                    return;
                }
                // The event is posted only after the saving view's finish step runs its callback.
                savingView.finish(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new Flagged(exist, videoFile.getAbsolutePath()));
                    }
                });
            }

        }).start();
        // The overlay appears right after the thread starts; the worker updates its estimated
        // duration once computed.
        showSavingAnimation();
    }

    /**
     * Sums each info's rotation field and, when mode is false, adds the largest value once more.
     * For values 3 and 5, mode true gives 8 and mode false gives 13.
     */
    private long computeDuration(List<MediaInfo> infos, boolean mode) {
        long sum = 0;
        long maxRotation = 0;
        for (MediaInfo info : infos) {
            if (info.rotation > maxRotation) {
                maxRotation = info.rotation;
            }
            sum += info.rotation;
        }

        if (mode) {
            return sum;
        } else {
            sum += maxRotation;
        }
        return sum;
    }

    /**
     * While saving is still true the file is kept and true is returned. Otherwise a non-empty path
     * is deleted and false is returned, telling the export to drop its result.
     */
    public boolean deleteTempFile(String path) {
        if (saving) {
            return true;
        }

        if (!TextUtils.isEmpty(path)) {
            FileUtils2.deleteFile(path);
        }

        return false;
    }

    /**
     * Finishes only for the TextHolder carrying this activity's own shareTag, which is set when
     * the share screen is started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareContinueEvent(TextHolder holder) {
        if (TextUtils.equals(shareTag, holder.getText())) {
            finish();
        }
    }

    /**
     * Built from the share Uri plus the current time, so each share gets a distinct tag.
     */
    private String shareTag;

    /**
     * Main-thread end of the video export. A failure shows a toast and resets the busy state.
     * Success turns the temp file into a media file, then records it in the vault or inserts it
     * into the media store, and finally shares it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveVideoFinishEvent(final Flagged finishedEvent) {
        // A missing output file clears saving, so a new save can start.
        if (!finishedEvent.enabled) {
            Toast.makeText(AppContext.get(), getResources().getString(R.string.image_edit_save_fail), Toast.LENGTH_SHORT).show();
            saving = false;
            hideSavingAnimation();
            onRelease();
            return;
        }

        File src = new File(finishedEvent.message);
        File mediaFile = FileUtils.toMediaFile(AppContext.get(), src, "video/mp4");

        final Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new Random().nextInt(1000));
        // The vault route mirrors handleSavedImage, keyed by the media file's path, with a fixed
        // order of 4.
        if (fromSecretVault) {
            final String path = mediaFile.getAbsolutePath();
            String hashed = CryptoUtils.digest(path);
            if (hashed == null) {
                hideSavingAnimation();
                onRelease();
                saving = false;
            } else {
                ThumbnailBean thb = new ThumbnailBean();
                thb.setType(1);
                thb.setPath(new File(ByteCipher.INSTANCE.getVaultDir(), hashed).getPath());
                thb.setName(path);
                thb.setUri(contentUri);
                thb.setDate(System.currentTimeMillis());
                // 4 is passed on as the share type as well, which shareSavedImage turns into share
                // type 2.
                thb.setOrder(4);

                boolean ok = VaultFileHelper.putObject(this, hashed, ByteCipher.INSTANCE.toLocalThumbnail(thb));
                if (ok) {
                    PhotoInfoCodec item = new PhotoInfoCodec(new File(path).length(), System.currentTimeMillis(), path, "");
                    ByteCipher.INSTANCE.saveItem(item, new ItemActionListener() {
                        @Override
                        public void onReset() {

                        }

                        @Override
                        public void onItemClick(PhotoInfoCodec item) {
                            hideSavingAnimation();
                            onRelease();
                            saving = false;

                            StoragePaths.setSavedCount(StoragePaths.getSavedCount() + 1);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_success), Toast.LENGTH_SHORT).show();

                            VaultPrefs.setVaultDirty(true);

                            shareSavedImage(contentUri, item.getNote(), 4);
                        }

                        @Override
                        public void onItemChanged(String itemId, PhotoInfoCodec item) {
                            // The failure UI work is posted to the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideSavingAnimation();
                                    onRelease();
                                    saving = false;

                                    ToastUtils.show(getString(R.string.album_select_secret_vault_encryption_failed));
                                }
                            });
                        }
                    });
                } else {
                    hideSavingAnimation();
                    onRelease();
                    saving = false;
                }
            }
        } else {
            // The overlay is removed before insertion. saving stays true until the delayed task
            // after the ad clears it.
            hideSavingAnimation();
            onRelease();

            // After the media store insert, the success toast and the share run as a PendingTask
            // behind the save ad.
            FileUtils.insertMedia(AppContext.get(), mediaFile, null, new FileUtils.SaveCallback() {
                @Override
                public void onSaved(final String filePath, final Uri uri, int size) {
                    PendingTask action = new PendingTask(200L, 1) {
                        @Override
                        public void run() {
                            saving = false;

                            StoragePaths.setSavedCount(StoragePaths.getSavedCount() + 1);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_success), Toast.LENGTH_SHORT).show();

                            shareSavedImage(uri, filePath, 4);
                        }
                    };

                    showAdThen(action);
                }
            });
        }
    }

    /**
     * Inserts the file again with its own flags. Then, on the main thread, it caches a cropped
     * preview for the share screen, tags the share and starts ShareActivity.
     */
    private void shareSavedImage(final Uri uri, final String filePath, final int type) {
        FileUtils.insertMedia(this, new File(filePath), true, false, 0, new FileUtils.SaveCallback() {
            @Override
            public void onSaved(final String savedPath, final Uri fileUri, int flag) {
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap result = savedBitmap;
                        // Falls back to a fresh render when no JPEG was saved in this session, as
                        // on the video route.
                        if (result == null && collageLayout != null) {
                            result = buildCollageBitmap();
                        }
                        if (result != null) {
                            AppApplication.getInstance().setCachedBitmap(MediaQueries.cropBitmap(result, 0, result.getWidth(), result.getHeight(), true));
                        }
                        Uri contentUri = fileUri;
                        // When the store returns no Uri, the saved path is parsed into one.
                        if (contentUri == null) {
                            contentUri = Uri.parse(savedPath);
                        }
                        if (contentUri != null) {
                            // onShareContinueEvent matches this tag to know when to finish.
                            shareTag = contentUri.toString() + System.currentTimeMillis();
                        }
                        // Type 4 shares as 2, and every other type shares as 1.
                        int shareType = type == 4 ? 2 : 1;
                        ShareActivity.start(CollageActivity.this, contentUri, shareType, null, shareTag);
                    }
                });
            }
        });
    }

    /**
     * POSTING mode with priority 1 lets this handler see the event before lower-priority
     * subscribers and, for type 2, stop its delivery to them; EventBus only allows
     * cancelEventDelivery in POSTING mode. The UI work is then posted to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void refreshSticker(final StickerEvent event) {
        if (event.type == 2) {
            EventBus.getDefault().cancelEventDelivery(event);
        }
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (stickerLoadManager != null) {
                    if (event.type == 2) {
                        selectedPakName = event.packageName;
                        gifTitle = event.gifTitle;
                        // A GIF title selects the GIF scroll position; otherwise the sticker
                        // position is used.
                        if (!TextUtils.isEmpty(gifTitle)) {
                            gifScrollPos = event.position;
                        } else {
                            stickerScrollPos = event.position;
                        }
                        // Opens the sticker tool if it is not already open, so the reloaded panel
                        // is visible.
                        if (selectedTabId != R.id.bottom_tab_item_sticker_layout) {
                            setTabState(true, 0);
                            selectedTabId = R.id.bottom_tab_item_sticker_layout;
                            switchTab(selectedTabId);
                        }
                    } else if (event.type == 3 && stickerContainer != null) {
                        // Type 3 removes every placed sticker that came from the event's package.
                        stickerContainer.removeBeansBySource(event.packageName);
                    }
                    // The reload ends in the loader's onLoadFinished, which passes the stored
                    // state to the emoji bar.
                    stickerLoadManager.reload();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortFilterCategory(SortFilterCategoryEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onRefreshFilterCategory(RefreshFilterCategoryEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTemplate(RefreshTemplateEvent event) {
    }

    private void onCollageBitmap(Bitmap bitmap) {
    }

    /**
     * No base-class ad while AdFrequencyGate is enabled.
     */
    @Override
    protected boolean shouldShowAd() {
        if (AdFrequencyGate.getInstance().isEnabled()) {
            return false;
        }
        return super.shouldShowAd();
    }

    private void exitActivity() {
        finish();
    }

    private void showAdThen(final PendingTask action) {
        if (adHelper != null) {
            // Marks the ad as requested, so finish does not show its default ad as well.
            adPending = true;
            adHelper.onEvent(2);
            // the slot runs it when its ad closes; with no ad, start() takes it to the main thread
            adHelper.showSave(action::start, "collage");
        } else if (action != null) {
            action.start();
        }
    }

    /**
     * Temp files made while loading, kept for deletion in onDestroy.
     */
    private ArrayList<String> tempVideoPaths;

    /**
     * Trims the video from 0 to 30 into a temp mp4 named by the current time, records the path for
     * cleanup, points the bean at it and re-reads its metadata.
     */
    private void convertVideoBean(BitmapBean bean) {
        final String tempSavePath = FileHelper.getTempDir(AppContext.get(), "cltmp") + File.separator + System.currentTimeMillis() + ".mp4";
        if (tempVideoPaths == null) {
            tempVideoPaths = new ArrayList<>();
        }
        // The path is recorded before trimming, so cleanup also covers a partial file.
        tempVideoPaths.add(tempSavePath);

        VideoExporter.trimVideo(bean.path, tempSavePath, 0, 30);
        bean.path = tempSavePath;
        MediaUtils2.updateMedia(bean);
    }

    /**
     * Copies every bean whose path contains a space to a temp .mp4 named by the current time,
     * whatever the bean's type, and points the bean at the copy.
     */
    private void copySpacedVideos(ArrayList<BitmapBean> beans) {
        if (beans == null || beans.size() == 0) {
            return;
        }

        for (BitmapBean bean : beans) {
            String path = bean.path;
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            // Paths without spaces are used as they are.
            if (!path.contains(" ")) {
                continue;
            }

            String tempPath = FileHelper.getTempDir(AppContext.get(), "cltmp") + File.separator + System.currentTimeMillis() + ".mp4";
            try {
                FileHelper.copy(path, tempPath, true);
            } catch (Exception e) {
                // A failed copy leaves the bean on its original path.
                continue;
            }
            if (tempVideoPaths == null) {
                tempVideoPaths = new ArrayList<>();
            }
            tempVideoPaths.add(tempPath);
            bean.path = tempPath;
            MediaUtils2.updateMedia(bean);
        }
    }

    /**
     * Checks each button whose Integer tag, its index into AspectRatio.VALUES, gives a ratio equal
     * to the given one, and unchecks the rest. Children without an Integer tag are skipped.
     */
    private void updateRatioChecks(AspectRatio ratio) {
        CustomTabButton btn;
        Object obj;
        int count = ratioListLayout.getChildCount();

        for (int j = 0; j < count; j++) {
            btn = (CustomTabButton) ratioListLayout.getChildAt(j);
            obj = btn.getTag();
            if (!(obj instanceof Integer)) {
                continue;
            }

            AspectRatio ar = AspectRatio.VALUES[(Integer) obj];
            if (AspectRatio.isSameRatio(ratio, ar)) {
                btn.setChecked(true);
            } else {
                btn.setChecked(false);
            }
        }
    }

    private LinearLayout ratioListLayout;

    /**
     * The first call builds one button per AspectRatio.VALUES entry, each tagged with its index,
     * and then calls itself to apply the checks. Later calls only refresh the checks from the
     * layout's current ratio.
     */
    private void setupRatioList() {
        if (ratioListLayout != null) {
            AspectRatio ratio = collageLayout.getRatio();
            updateRatioChecks(ratio);
        } else {
            ratioListLayout = findViewById(R.id.ratio_list_layout);

            CustomTabButton btn;
            AspectRatio ar;
            int colorUnSelected = getResources().getColor(R.color.edit_bottom_unselect_color);
            int colorSelected = getResources().getColor(R.color.edit_bottom_select_color);
            for (int i = 0; i < AspectRatio.VALUES.length; i++) {
                ar = AspectRatio.VALUES[i];
                btn = new CustomTabButton(this, R.layout.collage_bottom_item_view);

                btn.setImagesAndColors(ar.getResId(), -1, colorSelected, colorUnSelected);
                btn.setTextColors(colorUnSelected, colorSelected);
                btn.setText(ar.getLabel());
                btn.setTextViewVisibility(View.VISIBLE);
                // The index tag is how both the click handler and updateRatioChecks find the
                // ratio.
                btn.setTag(i);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof Integer) {
                            int idx = (Integer) tag;
                            AspectRatio ratio = AspectRatio.VALUES[idx];
                            if (ratioChangeListener != null) {
                                ratioChangeListener.onRatioChanged(ratio);
                            }
                        }
                        // Refreshes the checks from the layout after each click.
                        setupRatioList();
                    }
                });

                ratioListLayout.addView(btn);
            }

            // The list now exists, so this call takes the refresh branch.
            setupRatioList();
        }
    }

    /**
     * Undoes the open tool according to editMode. Template and background return to their stored
     * positions, ratio to previousRatio, frame to its earlier slider values, sticker and text
     * tools remove items added in this session, doodle resets, and filter restores the unfiltered
     * bitmaps. The tool then closes and the tab bar returns.
     */
    private void cancelOperation() {
        if (editMode == 0) {
            if (collageLayout != null) {
                collageLayout.restorePrevTemplet();
            }

            if (templateBar != null) {
                templateBar.selectTemplate(savedTemplatePosition);
            }
        } else if (editMode == 1) {
            // No stored ratio means the ratio never changed in this session, so nothing is
            // restored.
            if (previousRatio != null) {
                updateRatioChecks(previousRatio);
                ratioChangeListener.onRatioChanged(previousRatio);
                previousRatio = null;
            }
        } else if (editMode == 2) {
            if (collageLayout != null) {
                int distance = collageLayout.getPrevDistanceProgress();
                // When the layout returns -1 for the previous distance, the current distance is
                // used instead.
                if (distance == -1) {
                    distance = collageLayout.getDistanceProgress();
                }
                // A distance of 0 becomes 1 before it goes back to the bar.
                if (distance == 0) {
                    distance++;
                }
                int round = collageLayout.getPrevRoundProgress();
                if (round == -1) {
                    round = collageLayout.getRoundProgress();
                }
                frameBar.setProgress(distance, round);
                collageLayout.restoreProgress();

                progressChanged = false;
            }
        } else if (editMode == 3) {
            if (collageLayout != null) {
                collageLayout.restoreBackground();
            }
            if (backgroundBar != null) {
                backgroundBar.setSeletcItemPosition(savedBgPosition);
            }
        } else if (editMode == 4) {
            if (stickerContainer != null) {
                stickerContainer.removeAddedBeans();
                stickerContainer.clearSelection();
            }
        } else if (editMode == 6) {

            if (stickerContainer != null) {
                stickerContainer.removeAddedBeans();
                stickerContainer.clearSelection();
            }
        } else if (editMode == 7) {
            if (stickerContainer != null) {
                stickerContainer.removeAddedBeans();
                stickerContainer.setDefaultTextMode(false, false);
                stickerContainer.clearSelection();
            }
        } else if (editMode == 8) {
            // Discards the painting, then hands touches back as switchTab does when leaving the
            // doodle tool.
            doodleBar.resetAndHide();

            graffitiView.setEnabled(false);
            stickerContainer.setTouchable(true);
            stickerContainer.clearSelection();
            if (!freestyleMode) {
                collageLayout.setTouchAble(true);
            } else {
                freestyleLayout.setTouchable(true);
            }
        } else if (editMode == 5) {
            if (stickerSettingView != null) {
                stickerSettingView.resetEditor();
            }
        } else if (editMode == 9 || editMode == 10 || editMode == 11) {

        } else if (editMode == 13) {
            // When the filter list was open, closing it is the whole cancel step; the tool stays
            // open and the bars do not change.
            if (getFilterBar().hideFilterList()) {
                filterTitleText.setVisibility(View.GONE);
                return;
            } else {
                ImageLoader.bitmapCache.clear();

                filterBar.applyVisibility(View.GONE, null);
                if (!freestyleMode) {
                    if (collageLayout != null) {
                        collageLayout.setTouchAble(true);
                    }
                } else {
                    if (freestyleLayout != null) {
                        freestyleLayout.setTouchable(true);
                    }
                }

                // Both views return to the unfiltered lists.
                applyFilterBitmaps(collageBitmaps, beanBitmaps);
            }
        }

        // Every tool that does not return early ends with the stickers partially touchable and the
        // tab bar shown.
        if (stickerContainer != null) {
            stickerContainer.setFullTouchable(false);
        }

        setBarsVisible(true, false);
    }

    /**
     * Commits the open tool. Stored undo points are dropped or moved forward: the template
     * position, the ratio, the frame progress, the background position and the sticker sources.
     * The doodle is turned into an image sticker. The tool then closes and the tab bar returns.
     */
    private void confirmOperation() {
        if (editMode == 0) {
            if (collageLayout != null) {
                collageLayout.clearPrevTemplet();
            }

            if (templateBar != null) {
                // Later cancels return to the position confirmed here.
                savedTemplatePosition = templateBar.getSelectedPosition();
            }
        } else if (editMode == 1) {
            previousRatio = null;
        } else if (editMode == 2) {
            if (collageLayout != null) {
                collageLayout.resetProgressState();
            }
        } else if (editMode == 3) {
            if (collageLayout != null) {
                collageLayout.clearPrevBackground();
            }

            if (backgroundBar != null) {
                savedBgPosition = backgroundBar.getSeletcItemPosition();
            }
        } else if (editMode == 4) {
            if (stickerContainer != null) {
                // Items added in this session become permanent, so a later cancel no longer
                // removes them.
                stickerContainer.clearSourceBeans();
                stickerContainer.clearSelection();
            }
        } else if (editMode == 6) {

            if (stickerContainer != null) {
                stickerContainer.clearSourceBeans();
                stickerContainer.clearSelection();
            }
        } else if (editMode == 7) {
            if (stickerContainer != null) {
                stickerContainer.clearSourceBeans();
                stickerContainer.setDefaultTextMode(false, false);
                stickerContainer.clearSelection();
            }
        } else if (editMode == 8) {
            // Only the top view is hidden; the painted content is moved into a sticker below.
            doodleBar.hideTopView();

            graffitiView.setEnabled(false);
            stickerContainer.setTouchable(true);

            RectF rect = new RectF();
            // Captures the painted area and writes its bounds into rect.
            Bitmap b = graffitiView.captureArea(rect);
            if (b != null) {
                // into the screen space and scale of the container's items (both views share their
                // bounds; an image sticker is as large as its bitmap)
                rect.offset(stickerContainer.getRect().left, stickerContainer.getRect().top);
                // The rect is first shifted into screen coordinates by the container's origin; the
                // bitmap is then scaled to the rect's rounded size before it is added as a
                // sticker.
                b = Bitmap.createScaledBitmap(b, Math.round(rect.width()), Math.round(rect.height()), true);
                stickerContainer.addImageBean(b, rect);
                graffitiView.addEmptyStep();
            }
            stickerContainer.clearSelection();
            if (!freestyleMode) {
                collageLayout.setTouchAble(true);
            } else {
                freestyleLayout.setTouchable(true);
            }
        } else if (editMode == 5) {

            if (stickerSettingView != null) {
                stickerSettingView.resetEditorKeepPaint();
            }
        } else if (editMode == 9 || editMode == 10 || editMode == 11) {

        } else if (editMode == 13) {
            // The filter title is hidden even when only the filter list closes and the tool stays
            // open.
            filterTitleText.setVisibility(View.GONE);
            if (getFilterBar().hideFilterList()) {
                return;
            }
            ImageLoader.bitmapCache.clear();
            getFilterBar().resetFilter();

            if (!freestyleMode) {
                if (collageLayout != null) {
                    collageLayout.setTouchAble(true);
                }
            } else {
                if (freestyleLayout != null) {
                    freestyleLayout.setTouchable(true);
                }
            }

            // After confirming, the filtered bitmaps shown in the views become the new base lists.
            collectBitmaps();
        }

        if (stickerContainer != null) {
            stickerContainer.setFullTouchable(false);
        }

        setBarsVisible(true, false);
    }

    /**
     * Deletes the cell tagged on the pop menu, which must be a CollagePathView or CollageVideoView
     * with a bean. It removes the bean and bitmap at the same index, rebuilds singleBitmaps, and
     * re-runs setupLayout with the current ratio, which applies the first template for the new
     * count. For example, deleting index 1 of 3 leaves two items and a two-cell template.
     */
    private void removeCurrentItem() {
        Object obj = popMenuView.getTag();
        View target = null;
        BitmapBean bean = null;
        if (obj instanceof CollagePathView) {
            target = (View) obj;
            bean = ((CollagePathView) obj).getBitmapBean();
        } else if (obj instanceof CollageVideoView) {
            target = (View) obj;
            bean = ((CollageVideoView) obj).getBitmapBean();
        }

        // The last remaining item is never deleted.
        if (bean == null || bitmapCount <= 1) {
            return;
        }

        // The bean's position in bitmapBeans gives the index to remove from collageBitmaps too.
        int index = bitmapBeans.indexOf(bean);
        if (index != -1) {
            bitmapBeans.remove(bean);
            --bitmapCount;

            collageBitmaps.remove(index);
            // singleBitmaps is rebuilt, so it holds the survivor when only one item is left.
            singleBitmaps.clear();
            if (bitmapCount == 1) {
                singleBitmaps.add(collageBitmaps.get(0));
            }
            collageLayout.removeView(target);
            // The layout is rebuilt from the shortened lists.
            setupLayout(collageLayout.getRatio());
            // Dropping the stored template stops a later cancel from restoring a template meant
            // for the old count.
            collageLayout.clearPrevTemplet();
            updateViewState(target);
        }
    }
}
