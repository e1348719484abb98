/*
 * Builds a dimmed cover in code, holding a label, a horizontal progress bar and a cancel icon. The
 * bar moves either through direct setProgress calls or through an animator that fills it over an
 * estimated time. Only one animator runs at a time, because every entry point first cancels the
 * current one. The calls that may come from another thread post their work to the view's thread.
 */
package com.syneno.function.edit.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.absbase.utils.DimenUtils;
import com.syneno.R;

/**
 * Full-screen progress cover shown while a long job (saving a video collage, hiding photos in the
 * vault) runs: a bar from 0 to 100, a "Saving" label and a cancel button. It swallows touches
 * while shown. setEstimatedDuration and finish may be called from a worker thread.
 */
public class SavingVideoAnimationView extends FrameLayout {

    private final ProgressBar progressBar;
    private final ImageView cancelView;
    private ValueAnimator progressAnimator;

    public SavingVideoAnimationView(Context context) {
        this(context, null);
    }

    public SavingVideoAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Semi-transparent black over the screen behind the panel.
        setBackgroundColor(0x99000000);
        // Being clickable makes the cover consume touches, so the views below it do not receive
        // them.
        setClickable(true);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DimenUtils.dpToPx(24f);
        panel.setPadding(padding, padding, padding, padding);
        TextView label = new TextView(context);
        label.setText(R.string.saving);
        label.setTextColor(Color.WHITE);
        panel.addView(label);
        // The horizontal style gives a bar instead of a spinner, and with a maximum of 100 the
        // progress values read as percentages.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        panel.addView(progressBar, new LinearLayout.LayoutParams(DimenUtils.dpToPx(200f), LinearLayout.LayoutParams.WRAP_CONTENT));
        cancelView = new ImageView(context);
        cancelView.setImageResource(R.drawable.album_icon_cancel);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(32f), DimenUtils.dpToPx(32f));
        cancelParams.topMargin = padding;
        panel.addView(cancelView, cancelParams);
        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    /** Shows the cover with the bar at 0. */
    public void showAnimation() {
        stopProgress();
        progressBar.setProgress(0);
        setVisibility(VISIBLE);
    }

    /** Runs the bar from its value to 100 over the time the job is expected to take. */
    public void setEstimatedDuration(final long durationMs) {
        // Posting runs the animator setup on the view's thread, so a worker thread can call this.
        post(new Runnable() {
            @Override
            public void run() {
                stopProgress();
                // The animation starts from the bar's present value, so a bar at 40 runs from 40
                // to 100 instead of jumping back to 0.
                progressAnimator = ValueAnimator.ofInt(progressBar.getProgress(), 100);
                progressAnimator.setDuration(durationMs);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        progressBar.setProgress((Integer) animation.getAnimatedValue());
                    }
                });
                progressAnimator.start();
            }
        });
    }

    /** Sets the bar (0 to 100). */
    public void setProgress(int progress) {
        // A running animator is cancelled first, or its next update would overwrite this value.
        stopProgress();
        progressBar.setProgress(progress);
    }

    /** The job is done: the bar goes to 100, then the given task runs (on the main thread). */
    public void finish(final Runnable then) {
        post(new Runnable() {
            @Override
            public void run() {
                // setProgress cancels any animator before setting 100; then must not be null.
                setProgress(100);
                then.run();
            }
        });
    }

    public void hide() {
        stopProgress();
        setVisibility(GONE);
    }

    private void stopProgress() {
        if (progressAnimator != null) {
            // Cancelling stops further updates, and dropping the reference lets the next call
            // start from a clean state.
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }
}
