/*
 * A gallery grid cell that shows either a media thumbnail or a feed view taken from a FlowItem,
 * switching between two overlapping containers each time it is bound. bind stores the object in
 * data, and the touch, click and long-click listeners on the image read it later to forward events
 * to the CellListener, only while data is a ThumbnailBean. For a thumbnail, bind sets the sign
 * icon, the selection mask and the selection badge, then hands the image to ImageLoader with a
 * callback that clears the placeholder styling. getThumbnail reads back whatever bitmap the image
 * view currently holds.
 */
package com.syneno.function.gallery.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.bean.ThumbnailBean;
import com.syneno.glide.ImageLoader;
import com.syneno.media.MediaChecker;
import com.syneno.ui.flow.feed.FlowItem;
import com.syneno.utils.FileUtils;
import com.syneno.function.gallery.utils.VideoIconCache;

public class GalleryCellItem extends RelativeLayout {

    /**
     * Each callback receives the cell and its bound ThumbnailBean; none of them fire while the
     * cell holds FlowItem data.
     */
    public interface CellListener {

        void onCellTouchDown(GalleryCellItem cell, ThumbnailBean thumbnail);

        void onCellLongClick(GalleryCellItem cell, ThumbnailBean thumbnail);

        void onCellTouchUp(GalleryCellItem cell, ThumbnailBean thumbnail);

        void onCellClick(GalleryCellItem cell, ThumbnailBean thumbnail);
    }

    /**
     * Shown while the bound thumbnail is checked, through setSelected.
     */
    private View selectMask;
    /**
     * Background of the selection badge, shown only in multi-select mode when the selected count
     * is positive.
     */
    private View selectBg;
    private ImageView signIcon;
    private TextView selectNumText;
    private ImageView selectedIcon;
    private ImageView image;
    private RelativeLayout adContainer;

    /**
     * The last object passed to bind; for a type other than ThumbnailBean or FlowItem it is stored
     * but the views are left as they were.
     */
    private Object data;

    private CellListener listener;

    public GalleryCellItem(final Context context) {
        super(context);
        initViews();
    }

    public GalleryCellItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GalleryCellItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnItemListener(CellListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the layout into this view itself and looks up the children; setupListeners has to
     * run afterwards because it registers on image.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_gallery_cell_item, this);

        image = findViewById(R.id.img);
        signIcon = findViewById(R.id.sign_icon);
        selectMask = findViewById(R.id.sel_mask);
        selectBg = findViewById(R.id.sel_bg);
        selectNumText = findViewById(R.id.sel_num);
        selectedIcon = findViewById(R.id.iv_selected);
        adContainer = findViewById(R.id.ad_container);
        setupListeners();
    }

    /**
     * Rebinds a reused cell: the thumbnail branch sets each overlay's visibility in every case, so
     * a cell drops the state of its earlier bind. multiSelect enables the badge, and useIcon picks
     * a check icon over the count text.
     */
    public void bind(Object thumbData, boolean multiSelect, boolean useIcon) {
        this.data = thumbData;

        if (thumbData instanceof ThumbnailBean) {
            adContainer.setVisibility(INVISIBLE);
            findViewById(R.id.item_container).setVisibility(VISIBLE);

            ThumbnailBean thumbnailBean = (ThumbnailBean) this.data;

            // The sign icon shows for supported MIME types; outside multi-select it is also hidden
            // when no file exists at the path. Example: multiSelect false with a missing file
            // hides it, multiSelect true shows it regardless of the file.
            if (MediaChecker.isSupported(thumbnailBean.getMimeType())) {
                if (!multiSelect && !FileUtils.exists(thumbnailBean.getPath())) {
                    signIcon.setVisibility(INVISIBLE);
                } else {
                    signIcon.setVisibility(VISIBLE);
                    signIcon.setImageBitmap(VideoIconCache.getInstance().getVideoIcon());
                }
            } else {
                signIcon.setVisibility(INVISIBLE);
            }

            setSelected(thumbnailBean.isChecked());
            if (multiSelect) {
                // Example: a selected count of 3 with useIcon false shows the text "3"; with
                // useIcon true the icon is shown and the number hidden.
                if (thumbnailBean.getSelectedCount() > 0) {
                    selectBg.setVisibility(VISIBLE);
                    if (useIcon) {
                        selectNumText.setVisibility(INVISIBLE);
                        selectedIcon.setVisibility(VISIBLE);
                    } else {
                        selectNumText.setVisibility(VISIBLE);
                        selectNumText.setText(String.valueOf(thumbnailBean.getSelectedCount()));
                        selectedIcon.setVisibility(INVISIBLE);
                    }
                } else {
                    selectBg.setVisibility(INVISIBLE);
                    selectNumText.setVisibility(INVISIBLE);
                    selectedIcon.setVisibility(INVISIBLE);
                }
            } else {
                selectBg.setVisibility(INVISIBLE);
                selectNumText.setVisibility(INVISIBLE);
                selectedIcon.setVisibility(INVISIBLE);
            }
            // Without a URI nothing is loaded into the image.
            if (thumbnailBean.getUri() != null) {
                // placeholder look until the image has loaded
                ImageLoader.ResultCallback callback = new ImageLoader.ResultCallback() {
                    @Override
                    public void onResult(Object obj) {
                        // Runs when ImageLoader reports a result; restores cropping and removes
                        // the tint applied below.
                        if (image != null) {
                            image.setScaleType((ImageView.ScaleType.CENTER_CROP));
                            image.setColorFilter(null);
                        }
                    }
                };
                // Tint and centre-inside fit are set before the load, so the default drawable
                // appears as a tinted icon until the callback resets both.
                image.setColorFilter(getResources().getColor(R.color
                        .default_icon_color_filter));
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Type 1 goes through loadThumbnail with the whole bean, other types load from the
                // URI string; both cast the context to Activity, so the cell must be created with
                // an Activity context.
                if (thumbnailBean.getType() == 1) {
                    ImageLoader.loadThumbnail((Activity) getContext(),
                            thumbnailBean, R.drawable.album_icon_default, image, callback);
                } else {
                    ImageLoader.loadWithCallback((Activity) getContext(),
                            thumbnailBean.getUri().toString(),
                            R.drawable.album_icon_default, image, callback);
                }
            }

        } else if (thumbData instanceof FlowItem) {
            // Swaps the thumbnail container for the ad container and clears any view left there by
            // an earlier bind.
            findViewById(R.id.item_container).setVisibility(INVISIBLE);
            adContainer.setVisibility(VISIBLE);
            adContainer.removeAllViews();

            FlowItem flowItem = (FlowItem) thumbData;
            // With a page already present the view is attached now; otherwise attaching waits for
            // the item's onComplete callback.
            if (flowItem.hasPage()) {
                View detached = flowItem.detachView();
                // A detached view is reused when there is one; otherwise a new view is built from
                // the gallery icon layout.
                if (detached == null) {
                    detached = flowItem.createView(R.layout.ad_gallery_icon_view);
                }

                adContainer.addView(detached, new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                                .LayoutParams.MATCH_PARENT));
            } else {
                flowItem.setCallback(new FlowItem.Callback() {
                    @Override
                    public void onComplete() {
                        // Same reuse-or-create step as above, run once the item completes, adding
                        // into this cell's adContainer.
                        View view = flowItem.detachView();
                        if (view == null) {
                            view = flowItem.createView(R.layout.ad_gallery_icon_view);
                        }

                        adContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup
                                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                });
            }
        }
    }

    private View.OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null && data != null && data instanceof ThumbnailBean) {
                listener.onCellLongClick(GalleryCellItem.this, (ThumbnailBean) data);
            }
            // Returning true consumes the long press.
            return true;
        }
    };

    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (listener != null && data != null && data instanceof ThumbnailBean) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onCellTouchDown(GalleryCellItem.this, (ThumbnailBean) data);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    listener.onCellTouchUp(GalleryCellItem.this, (ThumbnailBean) data);
                }
            }
            // Returning false lets the image still run its own click and long-click handling after
            // down and up are reported.
            return false;
        }
    };

    private void setupListeners() {
        image.setOnLongClickListener(longClickListener);
        image.setOnTouchListener(touchListener);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && data != null && data instanceof ThumbnailBean) {
                    listener.onCellClick(GalleryCellItem.this, (ThumbnailBean) data);
                }
            }
        });
    }

    /**
     * Only toggles the mask; the super method is not called, so the view's own selected state does
     * not change.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            selectMask.setVisibility(VISIBLE);
        } else {
            selectMask.setVisibility(INVISIBLE);
        }
    }

    public Object getData() {
        return data;
    }

    public Bitmap getThumbnail() {
        // Returns null while the image holds no BitmapDrawable.
        return (image.getDrawable() instanceof BitmapDrawable) ? ((BitmapDrawable) image
                .getDrawable()).getBitmap() : null;
    }
}
