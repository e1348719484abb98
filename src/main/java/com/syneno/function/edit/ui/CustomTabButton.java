/*
 * A checkable tab made of an image and a text label. It is inflated from a layout that must
 * contain views with the ids image and text. A click goes through an internal listener that first
 * toggles the checked state and then calls the caller's click listener. setChecked redraws the
 * image and text through updateState and then tells the two checked-change listeners. Image
 * resources, tints and text colors come from styled attributes or from setImagesAndColors and
 * setTextColors, and they are applied again on every state change.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.absbase.ui.widget.RippleLinearLayout;
import com.syneno.R;
import com.syneno.utils.FontUtils;

public class CustomTabButton extends RippleLinearLayout implements Checkable {

    private boolean checked = false;

    private ImageView imageView;
    private TextView textView;

    private CheckedChangeListener checkedListener;
    private CheckedChangeListener widgetListener;
    private OnClickListener clickListener;
    /**
     * Guards against re-entry. A listener that calls setChecked while being notified changes the
     * state but starts no nested callbacks.
     */
    private boolean notifying;

    private int imageResId;
    private int checkedImageResId;
    private int checkedColor;
    private int unselectedColor;
    /**
     * Original filter of the image view. It is applied again in the unchecked state when
     * unselectedColor is -1.
     */
    private ColorFilter unselectedFilter;
    /**
     * A value of 0 means no text color is set, and the text view's color is then left alone.
     */
    private int textColor = 0;
    private int checkedTextColor = 0;

    /**
     * When false, clicking an already checked tab does nothing.
     */
    private boolean clickToggles = true;
    private boolean notifyEnabled = true;

    /**
     * Inflates the caller's layout into this view. Images and colors stay unset until
     * setImagesAndColors or setTextColors is called.
     */
    public CustomTabButton(Context context, int layoutId) {
        super(context);
        init(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this, true);
        imageView = findViewById(R.id.image);
        textView = findViewById(R.id.text);
        // Kept so that the unchecked state can return to the layout's own filter.
        unselectedFilter = imageView.getColorFilter();
        FontUtils.applyDefaultFont(textView);
    }

    public CustomTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttributes(attrs);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // clicks toggle the checked state before the external listener is told
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked tab always toggles. A checked tab toggles back only if clickToggles
                // is true; otherwise the click is dropped and the external listener is not called
                // either.
                if (!isChecked() || clickToggles) {
                    toggle();
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            }
        });
    }

    private void initAttributes(AttributeSet attrs) {
        // Attributes are read by index: 0 layout, 2 and 3 images, 4 text, 5 and 6 text colors, 8
        // initial checked state, 9 clickToggles, 10 notifyEnabled.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CustomRaidoTabButton);

        int layoutID = attributes.getResourceId(0, R.layout.custom_radio_tab_button_layout);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutID, this, true);

        imageView = findViewById(R.id.image);
        textView = findViewById(R.id.text);
        FontUtils.applyDefaultFont(textView);

        // -1 marks a missing image; updateState tests for this value.
        imageResId = attributes.getResourceId(2, -1);
        checkedImageResId = attributes.getResourceId(3, -1);

        if (imageResId != -1) {
            imageView.setImageResource(imageResId);
        }

        String text = attributes.getString(4);

        if (text != null) {
            textView.setText(text);
        }

        textColor = attributes.getColor(5, 0);
        checkedTextColor = attributes.getColor(6, 0);
        // The checked field is still false here because setChecked runs below, so this branch sets
        // the unchecked text color.
        if (!checked) {
            if (textColor != 0) {
                textView.setTextColor(textColor);
            }
        } else {
            if (checkedTextColor != 0) {
                textView.setTextColor(checkedTextColor);
            }
        }

        // A false value matches the current state and returns early. A true value runs updateState
        // and would notify, but no listeners can be set yet inside the constructor.
        setChecked(attributes.getBoolean(8, false));

        // These two are read after the initial setChecked, so they do not affect it.
        clickToggles = attributes.getBoolean(9, true);
        notifyEnabled = attributes.getBoolean(10, true);

        attributes.recycle();
    }

    @SuppressWarnings("unused")
    private void setImage(int resId) {
        imageResId = resId;
    }

    @SuppressWarnings("unused")
    private void setCheckedImage(int resId) {
        checkedImageResId = resId;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Stores both images and both tints, then redraws the current state. Passing color -1 restores
     * the original filter instead of tinting the image.
     */
    public void setImagesAndColors(int resId, int checkedResId, int checkedColor, int color) {
        imageResId = resId;
        checkedImageResId = checkedResId;
        this.checkedColor = checkedColor;
        unselectedColor = color;

        updateState();
    }

    /**
     * A 0 argument keeps the previous color. The unchecked color is applied at once, while the
     * checked color waits for the next updateState.
     */
    public void setTextColors(int color, int checkedColor) {
        if (color != 0) {
            textColor = color;
            textView.setTextColor(textColor);
        }
        if (checkedColor != 0) {
            checkedTextColor = checkedColor;
        }
    }

    public void setTextViewVisibility(int visibleFlag) {
        textView.setVisibility(visibleFlag);
    }

    /**
     * Checked: a checked image replaces the picture, and without one the picture is tinted with
     * checkedColor. Unchecked: the tint is reset first, then the normal image is restored.
     */
    private void updateState() {
        if (isChecked()) {
            if (checkedImageResId != -1) {
                imageView.setImageResource(checkedImageResId);
            } else {
                imageView.setColorFilter(checkedColor);
            }

            if (checkedTextColor != 0) {
                textView.setTextColor(checkedTextColor);
            }

        } else {
            if (unselectedColor == -1) {
                imageView.setColorFilter(unselectedFilter);
            } else {
                imageView.setColorFilter(unselectedColor);
            }

            if (imageResId != -1) {
                imageView.setImageResource(imageResId);
            }

            if (textColor != 0) {
                textView.setTextColor(textColor);
            }
        }

        invalidate();
    }

    /**
     * Stores the caller's listener rather than replacing the internal toggle listener from init,
     * which calls it after toggling.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * value is an alpha from 0 to 255, applied to the image and to the text's default color. For
     * example, 128 with text color 0xFF336699 gives 0x80336699. Any per-state text colors are
     * replaced by that single color.
     */
    public void setAlpha(int value) {
        imageView.setAlpha(value);
        ColorStateList colorStateList = textView.getTextColors();
        int color = colorStateList.getDefaultColor();
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        textView.setTextColor(Color.argb(value, red, green, blue));
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value returns early, so repeated calls cause no redraw and no
        // callbacks.
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;
        updateState();

        // With notifyEnabled false (attribute 10), the visuals still update but both listeners
        // stay silent.
        if (!notifying && notifyEnabled) {
            notifying = true;
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(this, this.checked);
            }
            if (widgetListener != null) {
                widgetListener.onCheckedChanged(this, this.checked);
            }
            notifying = false;
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        checkedListener = listener;
    }

    /**
     * Package-private, so only classes in this package can set it. It is called after the public
     * listener.
     */
    void setOnCheckedChangeWidgetListener(CheckedChangeListener listener) {
        widgetListener = listener;
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(CustomTabButton tab, boolean isChecked);
    }
}
