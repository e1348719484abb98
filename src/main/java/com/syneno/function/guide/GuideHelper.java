/*
 * Builds first-run guide overlays that cover a parent ViewGroup, plus a helper that makes outlined
 * GradientDrawable backgrounds. Each overlay is added at full size to the parent, consumes every
 * touch so nothing beneath reacts, and is removed when its button is tapped. The video guide
 * appears at most once, tracked by a boolean preference written as soon as it is shown; the secret
 * vault guide has no such check and is added on every call.
 */
package com.syneno.function.guide;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.text.StringEscapeUtils;

import com.android.absbase.utils.DimenUtils;
import com.android.absbase.utils.Prefs;
import com.syneno.R;
import com.syneno.ui.view.SecretVaultGuideView;

public final class GuideHelper {

    /**
     * Every method is static, so INSTANCE carries no state.
     */
    public static final GuideHelper INSTANCE = new GuideHelper();

    private GuideHelper() {
    }

    /**
     * This function basically creates a background
     *
     * @param color       The color to the fill the background with
     * @param strokeColor The color of the stroke
     * @param strokeWidth The width of the stroke
     * @param cornerRadius The radius of the corner
     * @return The background to use
     */
    public static final GradientDrawable createBackground(Integer color, Integer strokeColor,
                                                          Integer strokeWidth, Float cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (cornerRadius != null) {
            gradientDrawable.setCornerRadius(cornerRadius);
        }

        // A border is drawn only when both stroke color and width are given; either one alone is
        // ignored.
        if (strokeColor != null && strokeWidth != null) {
            gradientDrawable.setStroke(strokeWidth, strokeColor);
        }

        if (color != null) {
            gradientDrawable.setColor(color);
        }

        return gradientDrawable;
    }

    public final static boolean showVideoGuide(final Context context, final ViewGroup parent) {
        // A null context or parent returns false without reading or writing the flag.
        if(context != null && parent != null) {
            final Prefs prefs = Prefs.getInstance();
            final boolean alreadyShow = prefs.getBoolean("GUIDE_VIDEO_ALREADY_SHOW", false);
            if(!alreadyShow) {
                // Inflated with a null root, so the layout's own root params are dropped and
                // addView supplies match-parent sizing instead.
                final View mask = LayoutInflater.from(context).inflate(R.layout.guide_video, null);
                parent.addView(mask , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                final TextView textView = mask.findViewById(R.id.tips);
                if(textView != null) {
                    String source = context.getResources().getText(R.string.guide_video_tips).toString();
                    // Java unescaping turns any escape sequences left in the resource string into
                    // the characters they denote.
                    CharSequence text = StringEscapeUtils.unescapeJava(source);
                    textView.setText(text);
                }
                final TextView btnGet = mask.findViewById(R.id.btn_get);
                if(btnGet != null) {
                    // A 2dp accent-colored stroke with no fill gives the button an outline only.
                    final Integer stroke = DimenUtils.dpToPx(2.0F);
                    final Integer strokeColor =  context.getResources().getColor(R.color.accent_color);
                    btnGet.setBackground(createBackground(null, strokeColor, stroke,  null));
                    btnGet.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public final void onClick(View v) {
                            parent.removeView(mask);
                        }
                    });
                }
                // swallow touches so the views below stay untouched while the guide shows
                mask.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
                // The flag is written on display, not on dismissal, so a guide left before its
                // button is tapped is not shown again.
                prefs.putBoolean("GUIDE_VIDEO_ALREADY_SHOW", true);
                // true tells the caller the overlay was added.
                return  true;
            }
        }
        return  false;
    }

    public final static SecretVaultGuideView showSecretVaultGuide(final Context context, final ViewGroup parent) {
        if(context != null && parent != null) {
            // The guide view itself serves as the mask, so the btn_get lookup searches its own
            // children.
            final SecretVaultGuideView guideView = new SecretVaultGuideView(context);
            final View mask = guideView;
            parent.addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final TextView btnGet = mask.findViewById(R.id.btn_get);
            if(btnGet != null) {
                final Integer stroke = DimenUtils.dpToPx(2.0F);
                final Integer strokeColor =  context.getResources().getColor(R.color.accent_color);
                btnGet.setBackground(createBackground(null, strokeColor, stroke,  null));
                btnGet.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public final void onClick(View v) {
                        // Stops the guide's animations before the view is detached.
                        guideView.cancelAnimations();
                        parent.removeView(mask);
                    }
                });
            }
            mask.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
           // Returned so the caller can keep or remove the guide; null means nothing was added.
           return guideView;
        }
        return null;
    }
}
