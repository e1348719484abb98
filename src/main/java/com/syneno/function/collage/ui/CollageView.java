/*
 * Draws a collage template's cells as outlined rectangles over the image content, fitted to the
 * template's aspect ratio inside the padded view. When drawCurrent is on, the cell at index
 * collage.getCount() is also filled with a pulsing colour. A main-thread Handler then invalidates
 * the view every 150 ms to animate it.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syneno.R;
import com.syneno.function.collage.CollageTemplate;

public class CollageView extends ImageView {
    private CollageTemplate template;
    private CollageTemplate.TemplateCell collage;
    private RectF scaledRect = new RectF();
    private float lineSize;
    private Paint paint;
    private int collageColor;
    private int defaultColor;
    private int currentColor;
    private float offset;
    private Handler handler;

    private boolean drawCurrent;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * One stroke paint serves the outlines and, briefly, the filled highlight; its width comes
     * from the collage_view_line_size dimension.
     */
    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        initColors();
        lineSize = getResources().getDimensionPixelSize(R.dimen.collage_view_line_size);
        paint.setStrokeWidth(lineSize);
    }

    public void setDrawCurrent(boolean drawCurrent) {
        this.drawCurrent = drawCurrent;
        // The handler is created once and kept if drawing is later disabled; onDraw needs it
        // whenever drawCurrent is true, which holds because only this setter sets that flag.
        if (this.drawCurrent && handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            CollageView.this.invalidate();
                            break;
                    }
                }
            };
        }
    }

    public CollageTemplate.TemplateCell getCollage() {
        return collage;
    }

    /**
     * Pulse level 0 to 5 and its direction; alpha is alphaLevel*51, so the fill runs 0, 51, ...
     * 255 and back.
     */
    private int alphaLevel = 0;
    private boolean alphaRising = true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (collage == null || template == null) {
            return;
        }
        // Compound assignment on the int Rect truncates the float insets: left and top shrink by
        // half a line, right by one line, bottom by two.
        Rect clip = canvas.getClipBounds();
        clip.left += getPaddingLeft() + lineSize / 2;
        clip.top += getPaddingTop() + lineSize / 2;
        clip.right -= getPaddingRight() + lineSize;
        clip.bottom -= getPaddingBottom() + lineSize * 2;
        float ratio = this.template.getRatio();

        float viewRatio = (float) clip.width() / clip.height();
        float width = clip.left, height = clip.top, w, h;
        // A view narrower than the template uses its full width and centres vertically, otherwise
        // full height, centred horizontally. Example: clip 400x600 with ratio 1 gives w=h=400 and
        // adds 100 to the top.
        if (viewRatio <= ratio) {
            w = clip.width();
            h = clip.width() / ratio;
            height += (clip.height() - h) / 2;
        } else {
            w = clip.height() * ratio;
            h = clip.height();
            width += (clip.width() - w) / 2;
        }
        // Example: w=h=400 gives offset 16 and size 432; a cell from 0 to 0.5 spans 16 to 200 and
        // the next, from 0.5, starts at 232, leaving a 32 px gap.
        offset = Math.max(w, h) * 0.04f;
        w += offset * 2;
        h += offset * 2;

        for (int i = 0; i < collage.getCells().length; i++) {
            RectF source = collage.getCell(i);
            float sw = source.left * w + offset;
            float sh = source.top * h + offset;
            float ew = source.right * w - offset;
            float eh = source.bottom * h - offset;
            scaledRect.set(sw, sh, ew, eh);
            canvas.drawRect(width + scaledRect.left, height + scaledRect.top,
                    width + scaledRect.right, height + scaledRect.bottom, paint);
            // Alpha comes from the level before it steps; afterwards the paint returns to stroke
            // style, collageColor and full alpha so later cells draw as outlines.
            if (drawCurrent && i == collage.getCount()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(currentColor);
                paint.setAlpha(alphaLevel * 51);

                if (alphaRising) {
                    if (alphaLevel == 5) {
                        alphaRising = false;
                        alphaLevel--;
                    } else {
                        alphaLevel++;
                    }
                } else {
                    if (alphaLevel == 0) {
                        alphaRising = true;
                        alphaLevel++;
                    } else {
                        alphaLevel--;
                    }
                }

                canvas.drawRect(width + scaledRect.left, height + scaledRect.top,
                        width + scaledRect.right, height + scaledRect.bottom, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(collageColor);
                paint.setAlpha(255);
            }
        }

        // Queues a redraw only if none is pending, so extra onDraw calls do not stack messages;
        // one 0-5-0 pulse is ten frames, about 1.5 s.
        if (drawCurrent) {
            if (!handler.hasMessages(1)) {
                handler.sendEmptyMessageDelayed(1, 150);
            }
        }
    }

    private void initColors() {
        collageColor = getResources().getColor(R.color.main_collage_default_color);
        defaultColor = getResources().getColor(R.color.main_collage_default_color);
        currentColor = getResources().getColor(R.color.main_collage_current_color);
        this.paint.setColor(collageColor);
    }

    /**
     * Takes a colour resource id, not an ARGB value; postInvalidate lets any thread call it.
     */
    public void setCollageColor(int color) {
        collageColor = getResources().getColor(color);
        this.paint.setColor(collageColor);
        postInvalidate();
    }
}
