/*
 * Shows a preview bitmap taken from the application cache and lets the user send the media at a
 * given Uri to another app. onCreate binds the views, reads the Uri, an origin code and a jump key
 * from the Intent, and builds a BitmapBean. It then fills a horizontal strip with up to four share
 * targets plus a "more" entry, which opens a bottom sheet listing every target; both lists share
 * and count through the same logic. An optional native ad goes into mAdLayout, and onDestroy
 * releases it, unbinds the views and recycles the bitmap.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.greenrobot.eventbus.EventBus;

import com.android.absbase.utils.DimenUtils;
import com.misadex.mediation.core.ads.AdManager;
import com.syneno.R;
import com.syneno.config.AppPaths;
import com.syneno.ads.AdLoader;
import com.syneno.analytics.Log2;
import com.syneno.app.AppApplication;
import com.syneno.app.Base2Activity;
import com.syneno.bean.BitmapBean;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.share.ShareHelper;
import com.syneno.function.share.ShareUtils;
import com.syneno.media.MediaChecker;
import com.syneno.media.MediaUtils;
import com.syneno.ui.RecyclerClickHelper;
import com.syneno.ui.flow.feed.FlowItem;
import com.syneno.ui.flow.feed.Holder;
import com.syneno.ui.flow.view.FlowAdView;
import com.syneno.model.TextHolder;
import com.syneno.storage.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Base2Activity {

    @Bind(R.id.share_picture_iv)
    ImageView mSharePicIv;
    @Bind(R.id.share_rv)
    RecyclerView mShareRv;
    @Bind(R.id.ad_content)
    RelativeLayout mAdLayout;
    /**
     * Uri of the media to share, read from the "share_uri" extra; its path is also copied into
     * shareBean.
     */
    private Uri shareUri;
    /**
     * Preview bitmap read from the application cache; this activity recycles it in onDestroy.
     */
    private Bitmap shareBitmap;
    /**
     * Private and never assigned elsewhere in this class, so it stays false and shouldTrack
     * returns false.
     */
    private boolean useDarkStatusBar = false;
    private BitmapBean shareBean;
    /**
     * Origin code from "from_where": 2 marks the media as video, and any other value, including
     * the default 1, marks it as an image.
     */
    private int fromWhere;
    /**
     * Prevents a second bottom sheet from opening while one is showing; the dialog's dismiss
     * listener sets it back to false.
     */
    private boolean dialogShowing = false;
    private BottomSheetDialog bottomSheetDialog;
    private RecyclerView dialogRecyclerView;
    private ShareRecyclerAdapter dialogAdapter;
    private AdLoader adLoader;
    /**
     * Key of the ad currently shown in mAdLayout; it is released before a newer ad replaces it and
     * again in onDestroy.
     */
    private String adId;
    /**
     * Reused each time the dialog opens and cleared before it is refilled.
     */
    private List<Holder> dialogItems = new ArrayList<>();
    /**
     * Forwarded unchanged inside the TextHolder posted by onClickContinue; it is null when the
     * extra is absent.
     */
    private String jumpKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        bindViewsAndIntent();
        if (shouldShowAd()) {
            loadAd();
        }
    }

    private void bindViewsAndIntent() {
        // Must run before the lines below, which write into the bound mSharePicIv.
        ButterKnife.bind(this);

        // The cached bitmap is read and the cache is then cleared; a null bitmap just leaves the
        // image view empty.
        shareBitmap = AppApplication.getInstance().getCachedBitmap();
        AppApplication.getInstance().clearCachedBitmap();
        mSharePicIv.setImageBitmap(shareBitmap); // 显示
        Intent intent = getIntent();
        shareUri = intent.getParcelableExtra("share_uri");
        fromWhere = intent.getIntExtra("from_where", 1);
        jumpKey = intent.getStringExtra("jump_key");
        // Order matters here: fillBitmapBean reads shareUri and fromWhere, and setupShareList
        // reads the shareBean built from them.
        fillBitmapBean();
        setupShareList();
    }

    /**
     * Example: from_where 2 gives TYPE_VIDEO, while 1 or 3 gives TYPE_IMAGE. The type decides
     * which share list and share path are used later.
     */
    private void fillBitmapBean() {
        shareBean = new BitmapBean();
        shareBean.uri = shareUri;
        shareBean.path = shareUri.getPath();

        if (fromWhere == 2) {
            shareBean.type = MediaUtils.TYPE_VIDEO;
        } else {
            shareBean.type = MediaUtils.TYPE_IMAGE;
        }
    }

    private ShareIconAdapter shareAdapter;

    /**
     * Builds the quick-share strip. Targets are requested with 1 for video and 2 otherwise, and
     * the last flag is true only for non-animated media. The first four are kept and the "more"
     * entry is appended, so 7 targets give a strip of 5 items and 2 targets give 3. Each item is
     * wrapped in a ShareItemEntry because the adapter holds Holder objects.
     */
    private void setupShareList() {
        boolean isVideo = MediaChecker.isVideo(shareBean.type);
        boolean isAnimated = MediaChecker.isAnimated(shareBean.type);
        shareAdapter = new ShareIconAdapter();

        List<Holder> data = new ArrayList<>();
        List<ShareImageItem.ShareItemData> dataNotContainMore = ShareHelper.getShareItems(this, isVideo ? 1 : 2, true, (!isAnimated));
        int maxItem = 4;
        ArrayList<ShareImageItem.ShareItemData> datas = new ArrayList<>(dataNotContainMore.subList(0, Math.min(maxItem, dataNotContainMore.size())));

        ShareImageItem.ShareItemData more = ShareHelper.getMoreItem(this);
        datas.add(more);
        if (datas != null) {
            for (ShareImageItem.ShareItemData itemData : datas) {
                ShareRecyclerAdapter.ShareItemEntry ifd = new ShareRecyclerAdapter.ShareItemEntry();
                ifd.setItem(itemData);
                data.add(ifd);
            }
        }
        shareAdapter.setData2(data);
        mShareRv.setAdapter(shareAdapter);
        LinearLayoutManager glm = new LinearLayoutManager(this);
        glm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShareRv.setLayoutManager(glm);
        setupItemClick(mShareRv, shareAdapter);
    }

    /**
     * The click position indexes the adapter's data list directly. A null package marks the "more"
     * entry. For an installed target, one package receives the raw Uri for images or a content Uri
     * from ShareUtils.toContentUri for video. Every other package receives the whole BitmapBean,
     * and video shares to those packages are also recorded in AppPaths.
     */
    private void setupItemClick(RecyclerView recyclerView, final ShareRecyclerAdapter adapter) {
        new RecyclerClickHelper(recyclerView, adapter).setClickListener(new RecyclerClickHelper.OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView view, View child, int position, long id) {
                Holder holder = (Holder) adapter.getData().get(position);
                if (holder instanceof ShareRecyclerAdapter.ShareItemEntry) {
                    ShareImageItem.ShareItemData itemData = ((ShareRecyclerAdapter.ShareItemEntry) holder).getItem();
                    String pkg = itemData.getPackageName();
                    boolean isVideo = MediaChecker.isVideo(shareBean.type);
                    if (pkg == null) {
                        // the "more" item has no package and opens the full list
                        if (!dialogShowing) {
                            dialogShowing = true;
                            showShareDialog();
                        }
                    } else {
                        boolean res = false;
                        // A target that is not installed gets only the not_install toast, and
                        // nothing is counted.
                        if (ShareHelper.isInstalled(ShareActivity.this.getApplication(), pkg)) {
                            if ("com.instagram.android".equals(itemData.getPackageName())) {
                                if (isVideo) {
                                    res = ShareHelper.shareWithUri(ShareActivity.this, itemData.getPackageName(),
                                            itemData.getClassName(),
                                            com.syneno.function.share.ShareUtils.toContentUri(shareBean.uri),
                                            MediaChecker.isVideo(shareBean.type));
                                } else {
                                    res = ShareHelper.shareWithUri(ShareActivity.this, itemData.getPackageName(),
                                            itemData.getClassName(), shareBean.uri, MediaChecker.isVideo(shareBean.type));
                                }
                            } else {
                                res = ShareHelper.shareWithBean(AppApplication.getInstance(), itemData.getPackageName(),
                                        itemData.getClassName(), shareBean);

                                if (isVideo) {
                                    AppPaths.getInstance().recordShare(itemData.getPackageName(),
                                            itemData.getClassName());
                                }
                            }

                            // On success the label is logged with a "_" prefix and the stored
                            // share count goes up by one, for example from 3 to 4. A false result
                            // shows the same toast as a missing app.
                            if (res) {
                                Log2.error("_" + itemData.getLabel());
                                int count = StoragePaths.getShareCount();
                                count++;
                                StoragePaths.setShareCount(count);
                            } else {
                                Toast.makeText(AppApplication.getInstance(), R.string.not_install, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(AppApplication.getInstance(), R.string.not_install, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the activity returns to the foreground, including when the user comes
        // back from the target app.
        ShareUtils.onShareResumed();
    }

    /**
     * Each call builds a new dialog and adapter. dialogItems is cleared first so repeated openings
     * don't add duplicate entries. The full list comes from getAllShareItems with only the video
     * flag, with no four-item cap and no "more" entry, and it is laid out in a 4-column grid.
     */
    private void showShareDialog() {

        bottomSheetDialog = new BottomSheetDialog(this);

        View rootView = getLayoutInflater().inflate(R.layout.dialog_share_img_bottom, null, false);
        dialogRecyclerView = rootView.findViewById(R.id.rv_share);
        dialogAdapter = new ShareRecyclerAdapter();

        List<ShareImageItem.ShareItemData> shareItemDatas = null;
        dialogItems.clear();
        shareItemDatas = ShareHelper.getAllShareItems(this, MediaChecker.isVideo(shareBean.type));
        if (shareItemDatas != null) {
            for (ShareImageItem.ShareItemData itemData : shareItemDatas) {
                ShareRecyclerAdapter.ShareItemEntry ifd = new ShareRecyclerAdapter.ShareItemEntry();
                ifd.setItem(itemData);
                dialogItems.add(ifd);
            }
        }
        dialogAdapter.setData2(dialogItems);
        dialogRecyclerView.setAdapter(dialogAdapter);
        GridLayoutManager glm = new GridLayoutManager(this, 4);
        dialogRecyclerView.setLayoutManager(glm);

        setupDialogClick(dialogRecyclerView, dialogAdapter);
        bottomSheetDialog.setContentView(rootView);
        // The support library's sheet container exists only after setContentView. Its peek height
        // is set to 375dp, so the sheet first opens to that height.
        View dialogView = bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(dialogView);
        behavior.setPeekHeight(DimenUtils.dpToPx(this, 375.0F));
        bottomSheetDialog.show();
        // On dismiss, dialogShowing is cleared so the "more" entry can open the sheet again.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
    }

    /**
     * Same install check, share paths, logging and counting as the strip, except that it has no
     * "more" case, so every tap goes straight to the install check.
     */
    private void setupDialogClick(final RecyclerView recyclerView, final ShareRecyclerAdapter adapter) {
        new RecyclerClickHelper(recyclerView, adapter).setClickListener(new RecyclerClickHelper.OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView view, View child, int position, long id) {
                Holder holder = (Holder) adapter.getData().get(position);
                if (holder instanceof ShareRecyclerAdapter.ShareItemEntry) {
                    ShareImageItem.ShareItemData itemData = ((ShareRecyclerAdapter.ShareItemEntry) holder).getItem();
                    String pkg = itemData.getPackageName();
                    boolean isVideo = MediaChecker.isVideo(shareBean.type);

                    if (ShareHelper.isInstalled(ShareActivity.this.getApplication(), pkg)) {
                        boolean res = false;
                        if ("com.instagram.android".equals(itemData.getPackageName())) {
                            if (isVideo) {
                                res = ShareHelper.shareWithUri(ShareActivity.this, itemData.getPackageName(),
                                        itemData.getClassName(),
                                        com.syneno.function.share.ShareUtils.toContentUri(shareBean.uri),
                                        MediaChecker.isVideo(shareBean.type));
                            } else {
                                res = ShareHelper.shareWithUri(ShareActivity.this, itemData.getPackageName(),
                                        itemData.getClassName(), shareBean.uri, MediaChecker.isVideo(shareBean.type));
                            }
                        } else {
                            res = ShareHelper.shareWithBean(AppApplication.getInstance(), itemData.getPackageName(),
                                    itemData.getClassName(), shareBean);

                            if (isVideo) {
                                AppPaths.getInstance().recordShare(itemData.getPackageName(), itemData.getClassName());
                            }
                        }

                        if (res) {
                            Log2.error("_" + itemData.getLabel());
                            int count = StoragePaths.getShareCount();
                            count++;
                            StoragePaths.setShareCount(count);
                        } else {
                            Toast.makeText(AppApplication.getInstance(), R.string.not_install, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(AppApplication.getInstance(), R.string.not_install, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected boolean shouldTrack() {
        return useDarkStatusBar;
    }

    /**
     * The ad loader is destroyed and its listener detached first, so no late callback can bind a
     * new ad. Then the held ad is released and the FlowAdView stored as mAdLayout's tag is
     * destroyed. ButterKnife.unbind comes after these steps because it sets mAdLayout to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.destroy();
            adLoader.setListener(null);
            adLoader = null;
        }
        if (!TextUtils.isEmpty(adId)) {
            AdManager.getInstance().releaseAd(adId);
        }
        Object v = mAdLayout.getTag();
        if (v != null) {
            if (v instanceof FlowAdView) {
                ((FlowAdView) v).destroy();
                mAdLayout.removeAllViews();
            }
        }
        ButterKnife.unbind(this);
        recycleBitmap();
    }

    /**
     * The bitmap is recycled only if it is not already recycled, and the field is cleared either
     * way, so a second call does nothing.
     */
    private void recycleBitmap() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }

        shareBitmap = null;
    }

    @OnClick(R.id.share_back_iv)
    void onClickBack() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @OnClick(R.id.share_continue_tv)
    void onClickContinue() {
        EventBus.getDefault().post(new TextHolder(jumpKey));
        GalleryActivity.startForSelectCollage(this, "main", false);
        finish();
    }

    /**
     * These extra keys must match the ones read in bindViewsAndIntent. uri must not be null, since
     * fillBitmapBean reads its path.
     */
    public static void start(Context context, Uri uri, int from, Bundle extra, String jumpKey) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("from_where", from);
        intent.putExtra("share_uri", uri);
        intent.putExtra("jump_key", jumpKey);
        context.startActivity(intent);
    }

    /**
     * The loader is created once and reused, so later calls only call load() again. onAdLoaded
     * checks its cases in order: a missing loader logs and stops, a loader with no ad logs, and a
     * missing container logs. Otherwise the previous ad is released and the new key is wrapped in
     * a FlowItem with the label shown and display mode 5, then shown in a FlowAdView placed in
     * mAdLayout.
     */
    private void loadAd() {
        if (adLoader == null) {
            adLoader = AdLoader.create("share", "ad6", 0);
            adLoader.setListener(new AdLoader.AdListener() {

                @Override
                public void onAdClosed(String id) {
                }

                @Override
                public void onAdLoaded(String id) {
                    // onDestroy sets adLoader to null, so a callback that arrives after
                    // destruction ends here.
                    if (adLoader == null) {
                        AdLoader.logEvent("share", "page_no_showing");
                        return;
                    }
                    if (!adLoader.hasAd()) {
                        AdLoader.logEvent("share", "no_has_ad");
                    } else {
                        if (mAdLayout != null) {
                            if (!TextUtils.isEmpty(adId)) {
                                AdManager.getInstance().releaseAd(adId);
                            }
                            adId = adLoader.getAdKey();
                            FlowItem flowItem = new FlowItem(adId);
                            flowItem.setShowLabel(true);
                            flowItem.setDisplayMode(5);
                            FlowAdView alv = FlowAdView.create((ViewGroup) null);
                            TextView tv = alv.getTitleName();
                            if (tv != null) {
                                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the spToPx result is
                                // applied as a pixel size.
                                tv.setTextSize(0, DimenUtils.spToPx(14.0F));
                            }
                            alv.setAdLayoutId(R.layout.sc_layout_style_inapp2);

                            alv.bind(flowItem);
                            alv.setTitleLayoutVisibility(View.GONE);
                            mAdLayout.removeAllViews();
                            mAdLayout.addView(alv);
                            // Storing the view as the tag is how onDestroy finds it to destroy it.
                            mAdLayout.setTag(alv);
                        } else {
                            AdLoader.logEvent("share", "page_no_showing");
                        }
                    }
                }

                @Override
                public void onAdFailed(String id) {
                }

                @Override
                public void onAdShown(String id) {
                }
            });
        }
        adLoader.load();
    }

}
