/*
 * Shows a non-cancelable retention dialog that offers a free trial, with staggered icon animations
 * and a countdown tied to a stored start time. init inflates the layout, binds views and clicks,
 * picks the trial button text, runs the animations and countdown, and reports a show event. Each
 * button notifies the RetainListener and then dismisses, and dismiss stops the countdown first.
 */
package com.galtevik.scanner.retain

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.syneno.R
import com.syneno.app.AppState
import com.syneno.ui.BaseDialog
import com.syneno.ui.view.CountDownView
import com.calsario.StatisticsReporter

/**
 * Retain Dialog
 */
class RetainDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var premiumImage1: ImageView? = null
    private var premiumImage2: ImageView? = null
    private var premiumImage3: ImageView? = null
    private var premiumImage4: ImageView? = null
    private var tryButton: Button? = null
    private var quitButton: Button? = null
    private var closeButton: ImageView? = null
    /**
     * Optional: when it is unset, taps still dismiss the dialog but notify no one.
     */
    private var listener: RetainListener? = null
    private var timeCountTip: TextView? = null
    private var countDownView: CountDownView? = null

    /**
     * Set retain cb
     */
    fun setListener(listener: RetainListener) {
        // Clicks read this field when they happen, so it only needs to be set before a button is
        // pressed.
        this.listener = listener
    }

    override fun init(context: Context) {
        super.init(context)
        setContentView(R.layout.dialog_retain)
        titleView = findViewById<TextView>(R.id.tv_retain_title)
        descriptionView = findViewById<TextView>(R.id.tv_retain_description)
        premiumImage1 = findViewById<ImageView>(R.id.iv_premium_dialog_01)
        premiumImage2 = findViewById<ImageView>(R.id.iv_premium_dialog_02)
        premiumImage3 = findViewById<ImageView>(R.id.iv_premium_dialog_03)
        premiumImage4 = findViewById<ImageView>(R.id.iv_premium_dialog_04)

        tryButton = findViewById<Button>(R.id.btn_try_for_free)
        closeButton = findViewById(R.id.iv_close)

        // Style 1 selects the standard trial label, and any other value selects the alternative
        // string.
        if (AppState.instance.getTryButtonStyle() == 1) {
            tryButton?.setText(context.getString(R.string.gp_retain_try_for_free))
        } else {
            tryButton?.setText(context.getString(R.string.gp_retain_try_for_free_test))
        }

        quitButton = findViewById<Button>(R.id.btn_quit)
        tryButton?.setOnClickListener(this)
        quitButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
        // Back presses and outside taps do not close the dialog, so the user closes it with the
        // buttons.
        setCancelable(false)
        startAnimations()
        updateCountDown()
        StatisticsReporter.trackEvent("iab_rt_show", "style", AppState.instance.getRetainStyle().toString())
    }

    private fun updateCountDown() {
        timeCountTip = findViewById<TextView>(R.id.time_count_tip)
        countDownView = findViewById<CountDownView>(R.id.countDownView)
        // This is 86,400,000 ms, a 24-hour window measured from the stored retain start time.
        val overTime = 24 * 60 * 60 * 1000;
        val startTime = AppState.instance.getRetainStartTime()
        // If the start was 23 hours ago, this leaves 3,600,000 ms; if it was 25 hours ago, the
        // value is negative and the tip is hidden.
        val countDownTime = overTime - (System.currentTimeMillis() - startTime)
        if (countDownTime > 0) {
            timeCountTip?.visibility = View.VISIBLE
            countDownView?.setCountDownTime(countDownTime)
            countDownView?.start()
        } else {
            timeCountTip?.visibility = View.GONE
        }

    }

    private fun startAnimations() {
        // All four animators share these holders, so each image fades in and grows to 110% scale
        // before settling at full size.
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)
        ObjectAnimator.ofPropertyValuesHolder(premiumImage1, alpha, scaleX, scaleY)
                .setDuration(500)
                .start()
        ObjectAnimator.ofPropertyValuesHolder(premiumImage2, alpha, scaleX, scaleY)
                .setDuration(500)
                .apply {
                    // With 500 ms durations and delays of 0, 500, 1000 and 1500 ms, each image
                    // starts as the previous one finishes.
                    startDelay = 500
                    start()
                }

        ObjectAnimator.ofPropertyValuesHolder(premiumImage3, alpha, scaleX, scaleY)
                .setDuration(500)
                .apply {
                    startDelay = 1000
                    start()
                }

        ObjectAnimator.ofPropertyValuesHolder(premiumImage4, alpha, scaleX, scaleY)
                .setDuration(500)
                .apply {
                    startDelay = 1500
                    start()
                }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_try_for_free -> {
                listener?.onTryForFree()
                dismiss()
            }
            R.id.btn_quit -> {
                listener?.onQuit()
                dismiss()
            }
            R.id.iv_close -> {
                // The close icon reports the same choice as the quit button.
                listener?.onQuit()
                dismiss()
            }
        }
    }

    override fun dismiss() {
        // The countdown is stopped before dismissal, so it does not keep running after the dialog
        // closes.
        countDownView?.stop()
        super.dismiss()
    }

    interface RetainListener {
        fun onTryForFree()
        fun onQuit()
    }
}
