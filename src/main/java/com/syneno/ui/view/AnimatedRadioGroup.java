/*
 * Radio group that plays a scale animation on the newly checked button and puts the previously
 * checked one back to normal size. It installs itself as the superclass's check listener. The
 * overridden setter only stores a caller's listener, which is notified after the animation starts.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class AnimatedRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    private View lastCheckedButton = null;

    private ScaleAnimator checkAnimator;
    private OnCheckedChangeListener checkedChangeListener;

    public AnimatedRadioGroup(Context context) {
        super(context);
        initialize();
    }

    public AnimatedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void initialize() {
        checkAnimator = new ScaleAnimator(1.0f, 0.9f, 1.5f, 1.2f, 1.3f);
        // Must call the super setter: the overridden one below only stores the outside listener
        // and would never hook this class into RadioGroup.
        super.setOnCheckedChangeListener(this);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        final RadioButton checkedButton = group.findViewById(checkedId);
        // clearCheck reports id -1, which finds no view, so only an actual check is animated and
        // forwarded.
        if (checkedButton != null && checkedButton.isChecked()) {

            for (int i = 0; i < group.getChildCount(); i++) {
                getChildAt(i).setAnimation(null);
            }

            checkAnimator.attachView(checkedButton).start();

            if (lastCheckedButton != null) {
                lastCheckedButton.setScaleX(1.0f);
                lastCheckedButton.setScaleY(1.0f);
            }

            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(group, checkedId);
            }

            lastCheckedButton = checkedButton;
        }
    }

    @Override
    public void clearCheck() {
        super.clearCheck();

        if (lastCheckedButton != null) {
            lastCheckedButton.setScaleX(1.0f);
            lastCheckedButton.setScaleY(1.0f);
        }
    }
}
