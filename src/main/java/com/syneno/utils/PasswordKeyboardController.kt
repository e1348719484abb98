/*
 * Drives a four-digit PIN pad. It inflates the pad, collects digits from a NumberKeyboard, fills
 * one bubble per digit and checks the entry once four are typed. The input step decides whether a
 * full entry is a new PIN, its confirmation, or a comparison with the PIN stored in VaultPrefs.
 * The reset mode decides whether a correct stored PIN unlocks or leads on to a new one. Results
 * are shown after a delay posted on the given handler, and a rejection plays a shaking, vibrating
 * animation that clears the entry.
 */
package com.syneno.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.absbase.AppContext
import com.syneno.R
import com.syneno.app.settings.VaultPrefs
import com.syneno.function.gallery.common.NumberKeyboard

/**
 * The listener may be null, in which case an accepted PIN only sets isPasswordVerified.
 */
class PasswordKeyboardController(private val handler: Handler, val listener: PasswordKeyboardListener?) {

    interface PasswordKeyboardListener {
        fun onUnlocked() {}
    }

    @Suppress("UNUSED")
    companion object {
        /*step 0 : set new password*/
        /*step 1 : confirm new password*/
        /*step 2 : check to show*/
        const val STEP_NONE = -1
        const val STEP_SET_NEW = 0
        const val STEP_CONFIRM = 1
        const val STEP_CHECK_TO_SHOW = 2
    }
    /*after the old password is verified, go on to set a new one*/
    private val MODE_GO_ON = 0
    /*after the password is verified, notify the listener*/
    private val MODE_CHECK_TO_SHOW = 1
    private var contentView: View? = null
    private var keyboard: NumberKeyboard? = null
    private var tipView: TextView? = null
    private var bubbleContainer: LinearLayout? = null
    private val bubbleCount = 4
    private var inputDigits = mutableListOf<Int>()
    private var bubbles = mutableListOf<View>()
    private var firstPassword: String? = null
    /**
     * Starts at STEP_NONE, which checkPassword has no branch for, so a full entry before a step is
     * set stays shown and further digits are ignored until a delete.
     */
    private var inputStep: Int = STEP_NONE
    private var resetMode = MODE_CHECK_TO_SHOW
    private var shakeAnimator: ObjectAnimator? = null
    private val shakeAmplitude = 25f
    private var shakeOffset = 0f
    private val shakeDuration = 500L
    /*刷新显示延时*/
    private val delayMs = 200L
    private var vibrator: Vibrator? = null
    /**
     * createViews must come first because the shake animator targets bubbleContainer; before
     * setUp, every view field is null and the other calls change no views.
     */
    fun setUp () {
        createViews()
        initVibrator()
        createShakeAnimator()
    }

    /**
     * Becomes true only in the delayed accept runnable, delayMs after a correct entry, and false
     * again on reset or showPasswordPrompt.
     */
    var isPasswordVerified: Boolean = false
        private set

    /**
     * Starts setting a new PIN: at once when none is stored, else after the old one is entered.
     */
    fun reset() {
        isPasswordVerified = false
        shakeAnimator?.cancel()
        vibrator?.cancel()
        inputDigits.clear()
        refreshBubbles()
        // With no stored PIN there is nothing to verify, so a new PIN is taken at once.
        if (VaultPrefs.getVaultPassword().isEmpty()) {
            resetMode = MODE_CHECK_TO_SHOW
            showNewPasswordPrompt()
        } else {
            resetMode = MODE_GO_ON
            tipView?.text = AppContext.get().getString(R.string.enter_old_pwd)
            inputStep = STEP_CHECK_TO_SHOW
        }
    }

    /** Stops the shake, the vibration and the pending bubble updates. */
    fun release() {
        shakeAnimator?.cancel()
        vibrator?.cancel()
        // Passing null removes every pending callback and message on this handler, including any
        // the caller posted to it.
        handler.removeCallbacksAndMessages(null)
    }

    fun setStep(step: Int) {
        this.inputStep = step
    }

    /**
     * Takes a raw int that matches the private values 0 (MODE_GO_ON) and 1 (MODE_CHECK_TO_SHOW).
     */
    fun setMode(mode: Int) {
        this.resetMode = mode
    }

    fun getContentView(): View? {
        return contentView
    }

    private fun createViews() {
        contentView = LayoutInflater.from(AppContext.get())
                .inflate(R.layout.secret_vault_password_layout, null)
        bubbleContainer = contentView?.findViewById<LinearLayout>(R.id.ll_bubbles)
        tipView = contentView?.findViewById<TextView>(R.id.tv_password_tip)
        keyboard = contentView?.findViewById<NumberKeyboard>(R.id.keyboard_view)
        tipView?.text = AppContext.get().getString(R.string.enter_old_pwd)
        keyboard?.setOnNumberClick(object : NumberKeyboard.OnNumberClickListener {
            override fun onNumber(number: Int) {
                // Digits past the fourth are ignored, which also blocks input during the delay
                // before a checked entry is cleared.
                if (inputDigits.size < bubbleCount) {
                    inputDigits.add(number)
                    refreshBubbles()
                    if (inputDigits.size == bubbleCount) {
                        checkPassword()
                    }
                }
            }

            override fun onDelete() {
                if (inputDigits.size > 0) {
                    inputDigits.removeAt(inputDigits.size - 1)
                    refreshBubbles()
                }
            }

            override fun onPress() {}

            override fun onRelease() {}
        })
        for (i in 0 until bubbleCount) {
            val bubble = View.inflate(AppContext.get(), R.layout.view_password_bubble, null)
            // Throws if the bubble layout has no view with this id; refreshBubbles needs one entry
            // per bubble.
            val space = bubble.findViewById<View>(R.id.bubble)!!
            bubbles.add(space)
            bubbleContainer?.addView(bubble)
        }
    }

    private fun initVibrator() {
        vibrator = AppContext.get().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    private fun createShakeAnimator() {
        // With shakeOffset 0, the sixteen keyframes run 0, 25, 0, -25, 0, -5, 25 and so on, and
        // end at 0, so the container returns to its resting place.
        shakeAnimator = ObjectAnimator.ofFloat(bubbleContainer,"translationX",
            shakeOffset,shakeAmplitude,shakeOffset,-shakeAmplitude,
            shakeOffset,shakeOffset-5,shakeAmplitude,shakeOffset-5,
            -shakeAmplitude,shakeOffset-5,shakeOffset-10,shakeAmplitude,
            shakeOffset-10,-shakeAmplitude,shakeOffset-10,shakeOffset)
        shakeAnimator?.duration=shakeDuration
        shakeAnimator?.addListener(object :Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {
                if (vibrator?.hasVibrator() == true){
                    // VibrationEffect exists from API 26; 254 lies within the 1–255 amplitude
                    // range createOneShot accepts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator?.vibrate(VibrationEffect
                                .createOneShot(shakeDuration, 254))
                    } else {
                        vibrator?.vibrate(shakeDuration)
                    }
                }
            }
            override fun onAnimationEnd(animation: Animator) {
                // The wrong-state bubbles set on rejection stay until this refresh at the end of
                // the shake.
                inputDigits.clear()
                refreshBubbles()
                vibrator?.cancel()
            }
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    private fun refreshBubbles() {
        // Resets every bubble, then fills the first inputDigits.size; with two digits typed,
        // bubbles 0 and 1 show as filled.
        for (bubble in bubbles) {
            bubble.setBackgroundResource(R.drawable.icon_password_space)
        }
        for (i in inputDigits.indices) {
            bubbles[i].setBackgroundResource(R.drawable.icon_password_right)
        }
    }

    fun showPasswordPrompt() {
        tipView?.text = AppContext.get().getString(R.string.album_select_secret_vault_password_tip)
        inputStep = STEP_CHECK_TO_SHOW
        VaultPrefs.setVaultUnlocked(false)
        isPasswordVerified = false
    }

    private fun onPasswordAccepted() {
        // The fourth bubble stays filled for delayMs before this runs.
        handler.postDelayed({
            inputStep = STEP_NONE
            inputDigits.clear()
            refreshBubbles()
            isPasswordVerified = true
            listener?.onUnlocked()
        }, delayMs)
    }

    private fun onPasswordRejected() {
        handler.postDelayed({
            // Clearing inputDigits here lets the keyboard take digits again while the shake plays.
            for (bubble in bubbles) {
                bubble.setBackgroundResource(R.drawable.icon_password_wrong)
            }
            inputDigits.clear()
            shakeAnimator?.start()
        }, delayMs)
    }

    private fun checkPassword() {
        val builder = StringBuilder()
        for (number in inputDigits) {
            builder.append(number)
        }
        if (inputStep == STEP_SET_NEW) {
            firstPassword = builder.toString()
            tipView?.text = AppContext.get().getString(R.string.album_select_secret_vault_comfirm_password_tip)
            inputDigits.clear()
            refreshBubbles()
            // The first entry is kept in firstPassword, and the next full entry is compared with
            // it.
            inputStep = STEP_CONFIRM
        } else if (inputStep == STEP_CONFIRM) {
            if (builder.toString() == firstPassword) {
                // Reached only when the entry equals firstPassword, so the cast never meets null.
                VaultPrefs.setVaultPassword(firstPassword as String)
                firstPassword = null
                onPasswordAccepted()
            } else {
                // The step stays STEP_CONFIRM and firstPassword is kept, so the next try is
                // checked against the same first entry.
                onPasswordRejected()
            }
        } else if (inputStep == STEP_CHECK_TO_SHOW) {
            if (builder.toString() == VaultPrefs.getVaultPassword()) {
                if (resetMode == MODE_GO_ON) {
                    inputDigits.clear()
                    refreshBubbles()
                    tipView?.text = AppContext.get().getString(R.string.enter_new_pwd)
                    inputStep = STEP_SET_NEW
                    // Later checks of the new PIN unlock again.
                    resetMode = MODE_CHECK_TO_SHOW
                } else {
                    onPasswordAccepted()
                }
            } else {
                onPasswordRejected()
            }
        }
    }

    fun showNewPasswordPrompt() {
        tipView?.text = AppContext.get().getString(R.string.album_select_secret_vault_new_password_tip)
        inputStep = STEP_SET_NEW
    }
}
