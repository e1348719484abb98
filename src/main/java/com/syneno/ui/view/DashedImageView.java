/*
 * Draws the image normally and then, while enabled, outlines the clip bounds with a white 1dp
 * dashed stroke; setWillNotDraw(false) makes sure onDraw runs.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.absbase.utils.DimenUtils;

public class DashedImageView extends ImageView {

    private Paint dashPaint;
    private boolean showBoundEnabled = true;

    public DashedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DashedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBoundEnabled) {
            canvas.drawRect(canvas.getClipBounds(), dashPaint);
        }
    }

    /**
     * Only stores the flag; the border appears or disappears on the next draw.
     */
    public void setShowBoundEnable(boolean showBoundEnable) {
        this.showBoundEnabled = showBoundEnable;
    }

    private void init() {
        setWillNotDraw(false);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dashes of 8 px on and 8 px off, starting 1 px into the pattern.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{8, 8}, 1);
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.parseColor("#ffffffff"));
        dashPaint.setPathEffect(pathEffect);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(DimenUtils.dpToPx(getContext(), 1.0f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Redraws so the border follows the new size.
        postInvalidate();
    }
}
