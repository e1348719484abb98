/*
 * Dialog base class that decides its window type at show time, falling back to a system-alert
 * window when its context does not resolve to an Activity. It records the last view passed to
 * either setContentView overload in contentView. Both constructors call init before any subclass
 * field initializers have run, so an overriding init must not rely on subclass fields.
 */
package com.syneno.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.syneno.R;

public class BaseDialog extends Dialog {

    protected View contentView;

    protected TextView titleView;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public BaseDialog(Context context) {
        // Uses R.style.dialog_style as the default theme.
        this(context, R.style.dialog_style);
    }

    @Override
    public void show() {
        Context context = getContext();
        boolean isactiviyContext = false;
        // Unwraps one ContextThemeWrapper level so that an Activity wrapped by the dialog's theme
        // is still recognised.
        if (context instanceof ContextThemeWrapper) {
            context = ((ContextThemeWrapper) context).getBaseContext();
        }

        if (context instanceof Activity) {
            isactiviyContext = true;
        }

        if (!isactiviyContext) {
            // TYPE_SYSTEM_ALERT lets the window show without an Activity token, which the platform
            // allows only for apps holding the system-alert-window permission.
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // Any exception from showing, such as a window that cannot be added, is printed and
        // swallowed, so callers get no signal that the dialog failed to appear.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hook for subclasses, called from the constructor.
    public void init(Context context) {
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.contentView = view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.contentView = view;
    }

    @Override
    public void setTitle(int resId) {
        // Does nothing unless a subclass has assigned titleView; zero or negative ids are ignored
        // rather than clearing the title.
        if (titleView != null && resId > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(resId);
        }
    }

    private boolean keyEventBlocked = false;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyEventBlocked) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }


}
