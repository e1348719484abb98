/*
 * A top bar with undo, reset and origin buttons that passes user actions to one
 * StickerTopTabListener. Undo and reset reach the listener through onClick, matched by view id.
 * Origin reports its press state through a touch listener instead of a click. The owner shows or
 * hides buttons with setOneStepBtnShow and setTwoStepBtnShow, and originVisible decides whether
 * origin follows undo. The buttons are looked up in onFinishInflate, so those setters need the
 * view inflated first.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.absbase.ui.widget.RippleImageView;
import com.syneno.R;

public class StickerSettingTopView extends RelativeLayout implements View.OnClickListener {
    /**
     * When true, the origin button is shown and hidden together with undo; when false,
     * setOneStepBtnShow leaves origin as it is.
     */
    private boolean originVisible = true;
    private StickerTopTabListener listener;
    RippleImageView undoButton;
    RippleImageView resetButton;
    RippleImageView originButton;

    public interface StickerTopTabListener {
        void onUndo();

        void onReset();

        void onOriginPressed(boolean pressed);
    }

    public StickerSettingTopView(Context context) {
        this(context, null);
    }

    public StickerSettingTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerSettingTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        undoButton = findViewById(R.id.sticker_undo);
        resetButton = findViewById(R.id.sticker_reset);
        originButton = findViewById(R.id.sticker_origin);
        undoButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        originButton.setOnClickListener(this);
        // Origin reports whether it is held: true on ACTION_DOWN, and false on ACTION_UP or
        // ACTION_CANCEL, so a cancelled gesture still ends the pressed state.
        originButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (listener != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        listener.onOriginPressed(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        listener.onOriginPressed(false);
                    }
                }
                // Returning false lets the button keep handling the touch, so its own pressed
                // feedback and click dispatch still run; onClick has no case for the origin id.
                return false;
            }
        });
    }

    public void setOriginVisibility(boolean visible) {
        originVisible = visible;
    }

    /**
     * Changes visibility only when undo's current state differs from the request, so repeated
     * calls with the same value do nothing; origin follows only while originVisible is set.
     */
    public void setOneStepBtnShow(boolean visible) {
        if (visible && (undoButton.getVisibility() != View.VISIBLE)) {
            undoButton.setVisibility(VISIBLE);
            if (originVisible) {
                originButton.setVisibility(VISIBLE);
            }
        } else if (!visible && (undoButton.getVisibility() == View.VISIBLE)) {
            undoButton.setVisibility(GONE);
            if (originVisible) {
                originButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Reset is shown or hidden on its own; like undo, it is touched only when its state differs.
     */
    public void setTwoStepBtnShow(boolean visible) {
        if (visible && (resetButton.getVisibility() != View.VISIBLE)) {
            resetButton.setVisibility(VISIBLE);
        } else if (!visible && (resetButton.getVisibility() == View.VISIBLE)) {
            resetButton.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are dropped; only the undo and reset ids are handled.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.sticker_undo:
                    listener.onUndo();
                    break;
                case R.id.sticker_reset:
                    listener.onReset();
                    break;
            }
        }
    }

    public void setStickerTopTabListener(StickerTopTabListener listener) {
        this.listener = listener;
    }

}
