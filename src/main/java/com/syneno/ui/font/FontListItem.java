/*
 * A tile for one EffectBean in the font list, showing its icon, a circular selection background, a
 * progress ring and a download badge. bind and setSel drive the selection background.
 * updateProgress and onAttachedToWindow set the ring and badge, and the latter works from whether
 * the effect is built in, downloading or downloaded. bind must run before the view is attached,
 * because onAttachedToWindow reads effect.
 */
package com.syneno.ui.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.analytics.Log2;
import com.syneno.function.store.EffectBean;
import com.syneno.function.effect.EffectHelper;
import com.syneno.ui.view.CircleBgView;
import com.syneno.ui.view.CircleFillProgressView;

public class FontListItem extends RelativeLayout {
    public CircleBgView selectView;
    public CircleFillProgressView progressView;
    public ImageView iconView;
    public ImageView downloadIcon;
    public EffectBean effect;
    private int accentColor;

    public FontListItem(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // With attachToRoot true, the inflated children go directly into this layout, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.fontlist_item, this, true);
        iconView = findViewById(R.id.iv_icon);
        progressView = findViewById(R.id.progress_view);
        selectView = findViewById(R.id.sel_effect);
        selectView.setColors(R.color.edit_font_item_bg_normal,
                R.color.edit_font_item_bg_select);
        selectView.setFillStyle(true);
        downloadIcon = findViewById(R.id.iv_download_icon);
        // The badge is drawn at half opacity.
        downloadIcon.setAlpha(0.5f);
        // A hardware layer is requested only when the view is hardware accelerated.
        if (isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        accentColor = AppContext.getContext().getResources().getColor(
                R.color.accent_color);
    }

    /**
     * Called on every bind, so a recycled tile gets its icon and checked state reset; ring and
     * badge visibility are not touched here.
     */
    public void bind(EffectBean effect, boolean sel) {
        this.effect = effect;
        EffectHelper.loadIcon(effect, iconView);
        if (sel) {
            selectView.setChecked(true);
        } else {
            selectView.setChecked(false);
        }
        reportEffect(effect);
    }

    /**
     * Logs the effect's package name, with empty first two arguments, on every bind.
     */
    private void reportEffect(EffectBean effect) {
        Log2.debugWithDetails("","",effect.getPkgName());
    }

    public void setSel(boolean sel) {
        if (sel) {
            selectView.setChecked(true);
        } else {
            selectView.setChecked(false);
        }
    }


    /**
     * Negative means not started (empty ring plus badge), 1 to 99 is in progress, and 100 or more
     * is done (both hidden). Zero is raised to 1 so a just-started download counts as in progress.
     * The in-progress branch shows progressView and hides the badge.
     */
    public void updateProgress(int percentage) {
        if (percentage == 0) {
            percentage = 1;
        }
        if (percentage < 0) {
            progressView.setProgress(0);
            progressView.setVisibility(VISIBLE);
            downloadIcon.setVisibility(VISIBLE);
        } else if (percentage < 100) {
            progressView.setProgress(percentage);
            progressView.setVisibility(VISIBLE);
            downloadIcon.setVisibility(GONE);
        } else {
            progressView.setVisibility(GONE);
            downloadIcon.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recomputed on each attach so that a recycled tile reflects the current download state; a
        // downloading effect starts with both views hidden until updateProgress shows the ring.
        if (effect.isBuildin() || EffectHelper.isDownloading(effect) || EffectHelper.isDownloaded(effect)) {
            progressView.setVisibility(GONE);
            downloadIcon.setVisibility(GONE);
        } else {
            progressView.setVisibility(VISIBLE);
            downloadIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Smooth edges and bitmap filtering for the drawn children
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        super.dispatchDraw(canvas);
    }
}
