/*
 * An image view with a checked state that swaps its image and background between two drawable
 * pairs. XML attributes supply the pairs and the initial state, setChecked applies the matching
 * pair whenever the state changes, and each click checks the view before the caller's listener
 * runs, so it acts like a radio button that code must uncheck.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.android.absbase.ui.widget.RippleImageView;
import com.syneno.R;

public class CheckableImageView extends RippleImageView implements Checkable {
    private View.OnClickListener clickListener;
    private boolean checked = false;

    private Drawable uncheckedBackground;
    private Drawable checkedBackground;
    private Drawable uncheckedImage;
    private Drawable checkedImage;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        initView();
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheckableImageView);
            // Attributes are read by index: 0 and 1 are the unchecked and checked images, 2 and 3
            // the unchecked and checked backgrounds, 4 the initial checked flag.
            int uncheckedId = a.getResourceId(0, -1);
            int checkedId = a.getResourceId(1, -1);
            int uncheckedBgId = a.getResourceId(2, -1);
            int checkedBgId = a.getResourceId(3, -1);

            if (uncheckedId != -1) {
                uncheckedImage = getResources().getDrawable(uncheckedId);
            }

            if (checkedId != -1) {
                checkedImage = getResources().getDrawable(checkedId);
            }

            // A background may be a drawable resource or a literal color; a color of 0 counts as
            // unset, so a fully transparent black value leaves the background alone.
            if (uncheckedBgId == -1) {
                int uncheckedBgColor = a.getColor(2, 0);
                if (uncheckedBgColor != 0) {
                    uncheckedBackground = new ColorDrawable(uncheckedBgColor);
                }
            } else {
                uncheckedBackground = getResources().getDrawable(uncheckedBgId);
            }

            if (checkedBgId == -1) {
                int checkedBgColor = a.getColor(3, 0);
                if (checkedBgColor != 0) {
                    checkedBackground = new ColorDrawable(checkedBgColor);
                }
            } else {
                checkedBackground = getResources().getDrawable(checkedBgId);
            }

            checked = a.getBoolean(4, false);

            // The initial state is applied here directly because setChecked skips its work when
            // the state does not change.
            if (checked) {
                if (checkedBackground != null) {
                    setBackgroundDrawable(checkedBackground);
                }

                if (checkedImage != null) {
                    setImageDrawable(checkedImage);
                }
            } else {
                if (uncheckedBackground != null) {
                    setBackgroundDrawable(uncheckedBackground);
                }

                if (uncheckedImage != null) {
                    setImageDrawable(uncheckedImage);
                }
            }
            a.recycle();
        }
    }

    private void initView() {
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Nothing is applied when the state is unchanged, and a missing drawable for the new state
        // leaves the current one showing.
        if (checked != isChecked) {
            checked = isChecked;

            if (checked) {
                if (checkedBackground != null) {
                    setBackgroundDrawable(checkedBackground);
                }

                if (checkedImage != null) {
                    setImageDrawable(checkedImage);
                }
            } else {
                if (uncheckedBackground != null) {
                    setBackgroundDrawable(uncheckedBackground);
                }

                if (uncheckedImage != null) {
                    setImageDrawable(uncheckedImage);
                }
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        clickListener = l;
        // The caller's listener is wrapped: each click first sets the checked state and a click
        // never unchecks, so toggle or setChecked(false) must be called to clear it.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(true);

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }
}
