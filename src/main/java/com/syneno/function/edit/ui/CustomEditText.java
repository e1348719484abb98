/*
 * An EditText that shows its right-hand compound drawable only while it holds text, and clears the
 * text when that drawable's strip at the right edge is tapped. The constructor takes the drawable
 * out of the ones set in the layout. onPreDraw puts it back or removes it whenever the field turns
 * empty or non-empty, and dispatchTouchEvent treats a fixed-width strip at the right edge as the
 * clear button. A release of the back key before the IME sees it is passed to the hosting Activity
 * instead.
 */
package com.syneno.function.edit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.absbase.AppContext;
import com.android.absbase.utils.DimenUtils;

public class CustomEditText extends EditText {

    private boolean textEmpty = true;
    /**
     * Width of the right-edge touch strip: 36dp converted once to pixels using the app context.
     */
    private static final int delIconPadding = DimenUtils.dpToPx(AppContext.getContext(), 36.0F);
    private boolean pendingRefresh = false;
    private Drawable delIcon;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 of getCompoundDrawables is the right drawable. It is kept and hidden until
        // onPreDraw finds text.
        delIcon = getCompoundDrawables()[2];
        setCompoundDrawables(null, null, null, null);
    }

    public void setDelIcon(Drawable drawable) {
        this.delIcon = drawable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (delIcon != null) {
            // While an icon is set, touches in the strip are consumed whether or not there is
            // text, so the text area never gets them. Only ACTION_UP with text present clears the
            // field.
            if (event.getX() > getWidth() - delIconPadding && !textEmpty) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText(null);
                }
                return true;
            }else if (event.getX() > getWidth() - delIconPadding){
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onPreDraw() {
        boolean textEmpty = TextUtils.isEmpty(getText());
        // The drawables are swapped only when emptiness changes, for example when the first
        // character is typed or the last one is deleted.
        if (textEmpty != this.textEmpty || pendingRefresh) {
            pendingRefresh = false;
            this.textEmpty = textEmpty;
            if (this.textEmpty) {
                setCompoundDrawables(null, null, null, null);
            } else {
                setCompoundDrawables(null, null, delIcon, null);
            }
            // Returning false cancels this draw pass, so the next frame is drawn with the new
            // drawable.
            return false;
        }
        return super.onPreDraw();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The context must be an Activity or the cast throws. Returning true keeps the back
        // release from reaching the IME.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            ((Activity) getContext()).onKeyUp(KeyEvent.KEYCODE_BACK, event);
            return true;
        } else {
            return super.dispatchKeyEventPreIme(event);
        }
    }
}
