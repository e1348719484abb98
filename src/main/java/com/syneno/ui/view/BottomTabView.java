/*
 * Shows a horizontally scrolling strip of tabs with a moving indicator and an optional divider,
 * taken from an inflated layout whose children are bound in onFinishInflate. Callers fill it with
 * TabItem objects through setData, and TabAdapter binds each item into a TabViewHolder, choosing
 * its icon source, text, colors, margins and badge icon. A tap goes from the adapter through a
 * RecyclerClickHelper to onItemClick, which selects the tab via setChecked and then notifies the
 * two optional listeners. Selection is kept in the items' selected flags, and each selection
 * change rebinds all rows so their colors follow those flags.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.absbase.AppContext;
import com.android.absbase.helper.ExceptionHelper.CrashReporter;
import com.android.absbase.utils.DimenUtils;
import com.android.absbase.utils.FileUtils;
import com.syneno.R;
import com.syneno.config.AppPaths;
import com.syneno.function.download.DownloadCallback;
import com.syneno.function.download.DownloadManager;
import com.syneno.function.download.TaskInfo;
import com.syneno.function.store.StoreManager;
import com.syneno.glide.ImageLoader;
import com.syneno.ui.RecyclerClickHelper;
import com.syneno.ui.adapter.BaseListAdapter;
import com.syneno.utils.FileUtils2;
import com.galtevik.scanner.function.billing.BillingManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomTabView extends RelativeLayout implements RecyclerClickHelper.OnItemClickListener {

    private static final String LOG_TAG = BottomTabView.class.getSimpleName();

    @Bind(R.id.recycler_view)
    protected HorizontalRecyclerView mHorizontalRecyclerView;
    @Bind(R.id.indicator_view)
    protected IndicatorView mIndicatorView;
    @Bind(R.id.divider)
    protected View mDivider;

    /**
     * Created in onFinishInflate and replaced by setAdapter; most public setters use it directly,
     * so they need the view to have been inflated first.
     */
    private TabAdapter tabAdapter;

    /**
     * Two independent callbacks: the tab listener receives the TabItem, the item listener receives
     * the raw RecyclerView click, and either, both or neither may be set.
     */
    private OnTabSelectListener tabSelectListener;
    private RecyclerClickHelper.OnItemClickListener itemClickListener;

    public BottomTabView(Context context) {
        super(context);
    }

    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before the lines below, which use mHorizontalRecyclerView and
        // mIndicatorView.
        ButterKnife.bind(this);

        mHorizontalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mIndicatorView != null) {
                    // The indicator gets the negated horizontal delta, so a scroll with dx = 30
                    // becomes a shift of -30.
                    mIndicatorView.shiftBy((float) -dx);
                }
            }
        });

        // Installs a default adapter so setData and the other setters have one to work with.
        setAdapter(new TabAdapter());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow unbinds and nulls the fields, so a null recycler view here means
        // the view is being attached again and the fields are looked up anew.
        if (mHorizontalRecyclerView == null) {
            ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any RuntimeException from unbinding is swallowed so detaching carries on.
        try {
            ButterKnife.unbind(BottomTabView.this);
        } catch (RuntimeException ignore) {
        }
    }

    public View getDivider() {
        return mDivider;
    }

    public void setDividerVisibility(int visibility) {
        // The divider is null after detaching, and the call is skipped then.
        if (mDivider != null) {
            mDivider.setVisibility(visibility);
        }
    }

    public void setImageViewHighlight(boolean highlight){
        // Only sets a flag; icons are retinted when rows are next bound, for example after
        // notifyDataChanged.
        tabAdapter.setTintEnabled(highlight);
    }

    public void setAdapter(TabAdapter adapter) {
        this.tabAdapter = adapter;
        // Clicks go from the adapter to the helper and then to this view's onItemClick; the helper
        // needs both the recycler view and the adapter, so mHorizontalRecyclerView must already be
        // bound.
        RecyclerClickHelper helper = new RecyclerClickHelper(mHorizontalRecyclerView, tabAdapter);
        helper.setClickListener(this);
        tabAdapter.setClickListener(helper);
        mHorizontalRecyclerView.setAdapter(tabAdapter);
    }

    public void setData(List<TabItem> data) {
        // A new adapter is created only when none exists; otherwise the existing adapter and its
        // settings are reused.
        if (tabAdapter == null) {
            setAdapter(new TabAdapter());
        }
        tabAdapter.setData2(data);
    }

    public void setItemLayoutId(int itemLayoutId) {
        // Must be set before rows are created, because createHolder inflates this id and the field
        // starts at 0.
        tabAdapter.setItemLayoutId2(itemLayoutId);
    }

    public void notifyDataChanged() {
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Disabled tabs are ignored entirely: indicator, selection and scroll position stay as they
     * were. For an enabled tab at position 3, the indicator moves to 3, every item is unselected
     * and item 3 selected, all rows are rebound, and the list scrolls to show position 3.
     */
    public void setChecked(int position) {
        if (tabAdapter.getItem(position).isEnabled()) {
            mIndicatorView.moveTo(position);
            tabAdapter.selectItem(position);
            mHorizontalRecyclerView.smoothScrollToPosition(position);
        }
    }

    public void setProgressEnable(boolean enable) {
        // Read in bindHolder to decide whether tipsView shows for URL icons; it takes effect on
        // the next bind.
        tabAdapter.setProgressEnable2(enable);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // Selection happens before the listeners run, so they see the new state; both listeners
        // are still called when the tapped tab is disabled and setChecked changed nothing.
        setChecked(position);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }

        if (tabSelectListener != null) {
            // getItem returns null for a position outside the data.
            tabSelectListener.onTabSelected(position, tabAdapter.getItem(position));
        }
    }

    public void setOnItemClickListener(RecyclerClickHelper.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemClickListener(OnTabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    /**
     * Binds TabItem rows for the strip; createHolder and bindHolder read its layout id, margins
     * and colors, and its flags take effect on the next bind.
     */
    public class TabAdapter extends BaseListAdapter<TabItem> {
        protected int itemLayoutId;
        protected int checkedIndex = -2;
        protected int lastSelectedPosition = -2;
        protected TabViewHolder selectedHolder;
        protected boolean tintEnabled = false;
        protected boolean showText = false;
        protected boolean progressEnabled = false;
        protected int firstLeftMargin;
        protected int innerLeftMargin;
        protected int innerRightMargin;
        protected int lastRightMargin;
        protected int topMargin;
        protected int bottomMargin;
        protected int selectedColor;
        protected int unselectedColor;
        /**
         * Measured size of the tips icon, shared by all holders of this adapter; both stay -1
         * until the run posted in bindHolder records them.
         */
        private int iconHeight = -1;
        private int iconWidth = -1;

        public TabAdapter() {
            final Resources resources = AppContext.getContext().getResources();
            // All margins derive from one dimension: with default_margin = 16 px, the first tab
            // gets 16 on the left, inner edges get 8 each, and the last tab gets 16 on the right,
            // so neighbouring tabs sit 16 px apart.
            firstLeftMargin = resources.getDimensionPixelSize(R.dimen.default_margin);
            innerLeftMargin = firstLeftMargin / 2;
            innerRightMargin = firstLeftMargin / 2;
            lastRightMargin = firstLeftMargin;
            topMargin = 0;
            bottomMargin = 0;
            // Resources come from the application context, so the adapter can be built without a
            // view.
            selectedColor = resources.getColor(R.color.accent_color);
            unselectedColor = resources.getColor(R.color.edit_bottom_btn_nomal_color);
        }

        public void setProgressEnable2(boolean enable) {
            progressEnabled = enable;
        }

        public void setTintEnabled(boolean tint) {
            tintEnabled = tint;
        }

        @Override
        protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            // itemLayoutId must be set by now; inflating against the parent without attaching
            // gives the root RecyclerView.LayoutParams, which the cast below relies on.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);

            final RecyclerView.LayoutParams layoutParams2 = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            layoutParams2.topMargin = topMargin;
            layoutParams2.bottomMargin = bottomMargin;

            rootView.setLayoutParams(layoutParams2);

            TabViewHolder holder = new TabViewHolder(rootView);
            // The holder is also stored as the row view's tag so it can be recovered from the
            // view.
            rootView.setTag(holder);
            return holder;
        }

        @Override
        protected void bindHolder(RecyclerView.ViewHolder baseHolder, final int position) {
            final TabViewHolder holder = (TabViewHolder) baseHolder;
            // Icon sources are tried in order: a Drawable, then an asset path, then a remote URL,
            // and finally the resource id; only the first non-null one is used.
            TabItem item = getData().get(position);
            holder.bindItem(item);

            if (holder.imageView != null) {
                if (item.icon != null) {
                    holder.imageView.setImageDrawable(item.icon);
                } else if (item.assetPath != null) {
                    final String url = "file:///android_asset/" + item.assetPath;
                    CrashReporter.log(LOG_TAG, "load asset = " + url);
                    loadIcon(holder, url);
                }else if(item.iconUrl != null) {
                    handleCaseIconUrl(item, holder);
                } else {
                    holder.imageView.setImageResource(item.iconRes);
                }
            }

            if (holder.textView != null) {
                // Text comes from the string when set, otherwise from the resource id; the text
                // view is hidden while showText is false.
                if (showText) {
                    if (item.text != null) {
                        holder.textView.setText(item.text);
                    } else {
                        holder.textView.setText(item.textRes);
                    }
                    holder.textView.setVisibility(View.VISIBLE);
                } else {
                    holder.textView.setVisibility(View.GONE);
                }
            }

            // This runs after handleCaseIconUrl made tipsView visible, so for rows with both views
            // it decides the final visibility: shown only for URL icons while progress is enabled.
            if (holder.tipsView != null && holder.progressView != null) {
                if (progressEnabled && item.iconUrl != null) {
                    holder.tipsView.setVisibility(View.VISIBLE);
                } else {
                    holder.tipsView.setVisibility(View.INVISIBLE);
                }
            }

            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) baseHolder.itemView.getLayoutParams();

            // Position 0 is checked first, so in a one-item list that item gets the first-item
            // left margin but the inner right margin, not the last one.
            if (position == 0) {
                layoutParams.leftMargin = firstLeftMargin;
                layoutParams.rightMargin = innerRightMargin;
            } else if (position == getData().size() - 1) {
                layoutParams.leftMargin = innerLeftMargin;
                layoutParams.rightMargin = lastRightMargin;
            } else {
                layoutParams.leftMargin = innerLeftMargin;
                layoutParams.rightMargin = innerRightMargin;
            }

            // selectedHolder remembers the last bound selected holder.
            if (item.isSelected()) {
                selectedHolder = holder;

                if (holder.imageView != null) {
                    // Tinting happens only when enabled through setImageViewHighlight, while the
                    // text color follows selection whenever a text view exists.
                    if (tintEnabled && selectedColor != -1) {
                        holder.imageView.setColorFilter(selectedColor);
                    }
                }

                if (holder.textView != null && selectedColor != -1) {
                    holder.textView.setTextColor(selectedColor);
                }
            } else {
                if (holder.imageView != null) {
                    if (tintEnabled && selectedColor != -1) {
                        holder.imageView.setColorFilter(unselectedColor);
                    }
                }

                if (holder.textView != null && unselectedColor != -1) {
                    holder.textView.setTextColor(unselectedColor);
                }
            }
            // The crown badge replaces the download icon only for VIP items while billing is
            // enabled and no countdown is running; in every other case the download icon is shown.
            boolean hasCount = BillingManager.INSTANCE.hasCountdown();

            if (item.vip && !hasCount && BillingManager.INSTANCE.isEnabled()) {
                holder.tipsView.setImageResource(R.drawable.icon_crown);
            } else {
                holder.tipsView.setImageResource(R.drawable.icon_sticker_download);
                // The size is measured once per adapter: binds that happen before the first posted
                // run sets iconHeight and iconWidth each post a run, and later binds skip this
                // block. A 40 by 40 px icon becomes 32 by 32 px, with a 2 dp top margin.
                if( iconHeight == -1 && iconWidth == -1){
                    // shrink the tip icon to 80% once its measured size is known
                    holder.tipsView.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tipsView.getLayoutParams();
                            iconHeight = holder.tipsView.getHeight();
                            iconWidth = holder.tipsView.getWidth();
                            params.width = (int)(iconWidth*0.8f);
                            params.height = (int)(iconHeight*0.8f);
                            params.topMargin = DimenUtils.dp2px(2f);
                            holder.tipsView.setLayoutParams(params);
                        }
                    });
                }
            }
        }

        @Override
        public long getItemKey(int position) {
            // Keys are positions, so an item's key changes when items are inserted or removed
            // before it.
            return position;
        }

        public TabItem getItem(int position) {
            // Returns null instead of throwing for negative or too-large positions; selectItem
            // relies on this.
            return position >= 0 && position < data.size() ? data.get(position) : null;
        }

        private void handleCaseIconUrl(final TabItem item, final TabViewHolder holder){
            if(item != null && holder != null) {
                CrashReporter.log(LOG_TAG,"handleCaseIconUrl iconUrl = " + item.iconUrl);
                // The cached copy lives in the icon directory under the name derived from the URL,
                // so a later bind of the same URL finds it and skips the download.
                final String fileName = StoreManager.getInstance().getFileName(item.iconUrl);
                final String targetPath = AppPaths.ICON_DIR;
                final String filePath = targetPath + File.separator + fileName;
                final String tmpDir = AppPaths.DOWNLOAD_TEMP_DIR;
                if (FileUtils.exists(filePath)) {
                    CrashReporter.log(LOG_TAG,"handleCaseIconUrl: exist file = " + filePath);
                    loadIcon(holder, filePath);
                } else {
                    // The download goes to the temp directory and is copied into the icon
                    // directory only when it completes.
                    DownloadManager.getInstance().enqueue(
                            new TaskInfo(item.iconUrl, tmpDir, fileName), new DownloadCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onTotalLength(long l) {
                                }

                                @Override
                                public void onProgress(long l, long l1) {
                                }

                                @Override
                                public void onCancel(TaskInfo taskInfo) {
                                }

                                @Override
                                public void onComplete(TaskInfo taskInfo) {
                                    try {
                                        FileUtils2.copyToDirectory(tmpDir + File.separator + fileName, targetPath);
                                        // Rows are recycled while the download runs; loading only
                                        // when the holder still shows this item keeps the icon out
                                        // of a row that now shows another tab.
                                        if (holder.item == item) {
                                            loadIcon(holder, filePath);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (holder.item == item) {
                                        // When the download fails, the image loader is given the
                                        // URL itself.
                                        loadIcon(holder, item.iconUrl);
                                    }
                                }
                            }, true);
                }
                // Set whether or not the file was cached; bindHolder may override it later in the
                // same bind.
                holder.tipsView.setVisibility(View.VISIBLE);
            }
        }

        private void loadIcon(final TabViewHolder holder, final String path){
            // Posting defers the load until the row has been laid out, so the progress view's
            // measured width and height are used as the requested image size.
            holder.progressView.post(new Runnable() {
                @Override
                public void run() {
                    final int width = holder.progressView.getWidth();
                    final int height = holder.progressView.getHeight();

                    ImageLoader.loadResized(path, R.drawable.gird_icon_emoji, holder.imageView, width, height);
                }
            });
        }

        /**
         * Clears the previous selection on every item, then rebinds every row so colors and
         * selectedHolder refresh. Disabled or out-of-range positions are ignored.
         */
        public void selectItem(int position) {
            TabItem item = getItem(position);
            if (item != null && item.isEnabled()) {
                for (TabItem other : getData()) {
                    other.setSelected(false);
                }

                item.setSelected(true);
                notifyDataSetChanged();
            }
        }

        public void setItemLayoutId2(int itemLayoutId) {
            this.itemLayoutId = itemLayoutId;
        }

        public class TabViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private CircleFillProgressView progressView;
            private TextView textView;
            private ImageView tipsView;

            /**
             * The item last bound to this holder; download callbacks compare against it to tell
             * whether the row has since been recycled.
             */
            private TabItem item;

            /**
             * Each lookup returns null when the row layout lacks that id, and bindHolder checks
             * the image and text views for null before using them.
             */
            public TabViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_view);
                textView = itemView.findViewById(R.id.text_view);
                progressView = itemView.findViewById(R.id.progress_view);
                tipsView = itemView.findViewById(R.id.iv_tips);
            }

            public void bindItem(TabItem item) {
                this.item = item;
            }


        }
    }


    /**
     * Plain data for one tab that bindHolder reads field by field; enabled starts true and vip
     * false.
     */
    public static class TabItem {
        protected Drawable icon;
        protected int iconRes;
        protected String assetPath;
        protected String iconUrl;
        protected String text;
        protected int textRes;
        protected boolean selected;
        protected boolean enabled = true;
        protected boolean vip = false;
        protected Map<String, Object> extras;

        public TabItem() {

        }

        public TabItem(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setAssetPath(String assetPath) {
            this.assetPath = assetPath;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }
        public Map<String, Object> getExtras() {
            // Null until the first putExtra call.
            return extras;
        }

        public void putExtra(String key, Object obj) {
            if (extras == null) {
                // The map is created lazily, and a repeated key replaces the earlier value.
                extras = new HashMap<>();
            }
            extras.put(key, obj);
        }
    }

    /**
     * OnTabSelectListener for select item
     */
    public interface OnTabSelectListener {
        void onTabSelected(int position, TabItem item);
    }
}
