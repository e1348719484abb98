/*
 * Runs a looping guide animation over an inflated layout. A point image fades in and slides to a
 * near offset, pulses in size, then slides toward the upper right while the guide text fades out;
 * it then shrinks once while the vault text fades in, the texts swap back, and the cycle restarts.
 * Each stage is an animator built once in init, and each stage's end listener starts the next. The
 * constructor starts the chain, and it repeats until cancelAnimations strips the listeners and
 * cancels the animators.
 */
package com.syneno.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.DimenUtils
import com.syneno.R

/**
 * All three constructors share the same property initializers and init block, so the animation
 * starts whether the view is built in code or from XML.
 */
class SecretVaultGuideView : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    private var title: TextView?=null
    private var guideDesc:TextView?=null
    private var secretVault:TextView?=null
    private var point: ImageView?=null
    /**
     * Kotlin runs property initializers and init blocks in the order written, so these positions
     * must stay above init, where the animators read them as start and end values; on a 1080 ×
     * 1920 px screen, centerX is 540 and centerY 960.
     */
    private val centerX=(DimenUtils.getScreenWidth(context)/2).toFloat()
    private val centerY=(DimenUtils.getScreenHeight(context)/2).toFloat()
    private val offsetX=DimenUtils.dpToPx(60f).toFloat()
    private val offsetY=DimenUtils.dpToPx(20f).toFloat()
    /**
     * Lies 80 dp in from the right edge; if 80 dp converts to 240 px on a 1080-px-wide screen,
     * endX is 840.
     */
    private val endX=(DimenUtils.getScreenWidth(context)-DimenUtils.dpToPx(80f)).toFloat()
    private val endY=DimenUtils.dpToPx(80f).toFloat()
    init {
        initViews()
        initIntroAnimators()
        initPulseAnimators()
        initFadeAnimators()
        initSecretVaultAnimators()
        // Starts the first stage at construction; the translations are fixed pixel values, so the
        // view does not need to be measured first.
        playPointIntro()
    }
    private fun initViews(){
        // With attachToRoot true, inflate adds the layout to this view and returns this view, so
        // the lookups below search this layout.
        val contentView=LayoutInflater.from(context).inflate(R.layout.guide_secret_vault, this,true)
        title = contentView.findViewById(R.id.title) as TextView?
        guideDesc = contentView.findViewById(R.id.guide_desc) as TextView?
        secretVault = contentView.findViewById(R.id.secret_vault) as TextView?
        point=contentView.findViewById(R.id.iv_point) as ImageView?
    }
    private var pointAlpha:ObjectAnimator?=null
    private var slideX:ObjectAnimator?=null
    private var slideY:ObjectAnimator?=null
    private var slideSet:AnimatorSet?=null
    private fun initIntroAnimators(){
        // The 300 ms fade-in runs alongside the 1500 ms slide, and only the slide set's end moves
        // the chain on.
        pointAlpha= ObjectAnimator.ofFloat(point,"alpha",
            0f,1f).apply {
            duration=300
        }
        slideX= ObjectAnimator.ofFloat(point,"translationX",
            centerX,offsetX)
        slideY= ObjectAnimator.ofFloat(point,"translationY",
            centerY,offsetY)
        slideSet= AnimatorSet().apply {
            // A duration set on an AnimatorSet overrides the durations of its children, so both
            // translations take 1500 ms.
            duration=1500
            play(slideX).with(slideY)
            addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    playScalePulse()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }
    }
    private var scalePulseX:ObjectAnimator?=null
    private var scalePulseY:ObjectAnimator?=null
    private var scalePulseSet:AnimatorSet?=null
    private fun initPulseAnimators(){
        // Seven keyframes give three shrinks to 30 % and back, roughly 250 ms per half step across
        // the 1500 ms set.
        scalePulseX=ObjectAnimator.ofFloat(point,"scaleX",
            1f,0.3f,1f,0.3f,1f,0.3f,1f)
        scalePulseY=ObjectAnimator.ofFloat(point,"scaleY",
            1f,0.3f,1f,0.3f,1f,0.3f,1f)
        scalePulseSet=AnimatorSet().apply {
            duration=1500
            play(scalePulseX).with(scalePulseY)
            addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    playFadeSet()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }
    }
    private fun playScalePulse(){
        scalePulseSet?.start()
    }
    private var slideRightX:ObjectAnimator?=null
    private var slideDownY:ObjectAnimator?=null
    private var guideDescAlpha:ObjectAnimator?=null
    private var fadeSet:AnimatorSet?=null
    private fun initFadeAnimators(){
        // Starts from offsetX/offsetY, where the intro slide stopped, so the point moves on toward
        // endX/endY without a jump.
        slideRightX=ObjectAnimator.ofFloat(point,"translationX",
            offsetX,endX)
        slideDownY=ObjectAnimator.ofFloat(point,"translationY",
            offsetY,endY)
        guideDescAlpha=ObjectAnimator.ofFloat(guideDesc,"alpha",
            1f,0f)
        fadeSet=AnimatorSet().apply {
            duration=2000
            play(slideRightX).with(slideDownY).with(guideDescAlpha)
            addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    // Hiding the text and then restoring its alpha to 1 lets swapTextVisibility
                    // show it at full opacity in the next cycle.
                    guideDesc?.visibility= INVISIBLE
                    guideDesc?.alpha=1f
                    playSecretVault()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }
    }
    private var fadeScaleX:ObjectAnimator?=null
    private var fadeScaleY:ObjectAnimator?=null
    private var secretVaultAlpha:ObjectAnimator?=null
    private var secretVaultSet:AnimatorSet?=null
    private fun initSecretVaultAnimators(){
        fadeScaleX=ObjectAnimator.ofFloat(point,"scaleX",
            1f,0.3f,1f)
        fadeScaleY=ObjectAnimator.ofFloat(point,"scaleY",
            1f,0.3f,1f)
        secretVaultAlpha=ObjectAnimator.ofFloat(secretVault,"alpha",
            0f,1f).apply {
            // Has its own 2000 ms because it is started on its own rather than inside
            // secretVaultSet.
            duration=2000
            addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    // Restores the guide text and restarts the intro, so the sequence has no end
                    // condition of its own.
                    swapTextVisibility()
                    playPointIntro()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        secretVaultSet=AnimatorSet().apply {
            duration=500
            play(fadeScaleX).with(fadeScaleY)
            addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    // start() here runs the fade again from alpha 0 after the shrink, and the
                    // vault text is made visible at the same moment.
                    secretVaultAlpha?.start()
                    secretVault?.visibility= VISIBLE
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
    }
    private fun playPointIntro(){
        pointAlpha?.start()
        slideSet?.start()
    }
    private fun playFadeSet(){
        fadeSet?.start()
    }
    private fun playSecretVault(){
        secretVaultAlpha?.start()
        secretVaultSet?.start()
    }
    private fun swapTextVisibility(){
        // Returns both texts to their state at the start of a cycle: guide text shown, vault text
        // hidden.
        secretVault?.visibility= INVISIBLE
        guideDesc?.visibility= VISIBLE
    }
    /**
     * Once the listeners are removed the chain cannot resume, and the child animators are reached
     * through their sets.
     */
    fun cancelAnimations(){
        // cancel() also ends an animator, and each end starts the next step: the listeners go first.
        for (animator in arrayOf(pointAlpha, slideSet, scalePulseSet, fadeSet, secretVaultSet, secretVaultAlpha)) {
            animator?.removeAllListeners()
            animator?.cancel()
        }
    }
}
