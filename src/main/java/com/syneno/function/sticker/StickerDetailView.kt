/*
 * Shows one sticker package's banner and a button that either opens billing or downloads the
 * package into the sticker directory. Construction runs three steps in order: read the store entry
 * and billing state, inflate the layout and label the button, then show the banner from disk or
 * queue its download. A button click goes to startDownload, which checks billing again and queues
 * the sticker file through DownloadManager. When that download finishes, the file is copied into
 * the sticker directory, the emoji data is reloaded and the package is selected in the optional
 * emoji bar. The bannerCached flag decides whether the loading animation comes back when the view
 * is attached to a window again.
 */
package com.syneno.function.sticker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.AppContext
import com.android.absbase.helper.ExceptionHelper.CrashReporter
import com.android.absbase.ui.widget.RippleButton
import com.android.absbase.utils.FileUtils
import com.syneno.function.download.DownloadCallback
import com.syneno.function.download.DownloadManager
import com.syneno.function.download.DownloadTask
import com.syneno.function.download.TaskInfo
import com.syneno.R
import com.syneno.config.AppPaths
import com.syneno.billing.BillingActivity
import com.syneno.function.edit.ui.EmojiBarView
import com.syneno.function.sticker.emoji.EmojiManager
import com.syneno.function.store.EffectBean
import com.syneno.function.store.StoreManager
import com.syneno.glide.ImageLoader
import com.syneno.utils.FileUtils2
import com.syneno.utils.ToastUtils
import com.galtevik.scanner.function.billing.BillingManager
import java.io.File

/**
 * pkg is the key for every StoreManager lookup in this view, and when empjiBarView is null a
 * finished download still copies and reloads emojis but skips the bar refresh.
 */
class StickerDetailView @JvmOverloads constructor(val pkg: String, val empjiBarView: EmojiBarView?, context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        private val TAG = StickerDetailView::class.java.simpleName
    }

    /**
     * A snapshot taken once at construction, used only for the first button label, while
     * startDownload asks BillingManager again at click time.
     */
    private var isVip: Boolean = false

    private var downloadButton: RippleButton? = null
    private var bannerView: ImageView? = null
    private var effectBean: EffectBean? = null
    /**
     * The last whole percent reported by onProgress, shown again by onStart when another download
     * begins.
     */
    private var downloadProgress: Int = 0
    private var loadingView: LottieAnimationView? = null
    /**
     * Set true once the banner file is on disk and loaded, and read by onAttachedToWindow to
     * decide whether to restart the loading animation.
     */
    private var bannerCached = false
    private var crownView: ImageView? = null
    /**
     * False when the store has no entry for pkg, so a missing bean is labelled as free.
     */
    private var needBuy = false
    /**
     * Stays empty until startDownload queues a sticker download, and the click guard looks up the
     * download status by this URL.
     */
    private var stickerUrl = ""

    /**
     * loadEffectInfo must run before initViews, because the button label and crown depend on
     * needBuy and isVip.
     */
    init {
        loadEffectInfo()
        initViews()
        downloadBanner()
    }

    private fun loadEffectInfo() {
        effectBean = StoreManager.getInstance().getEffectBean(pkg)
        needBuy = effectBean?.isNeedBuy() ?: false
        isVip = BillingManager.hasCountdown()
    }

    private fun initViews() {
        // With attachToRoot set to true, inflate returns this layout, so the lookups below search
        // the children that were just added.
        val stickerView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_sticker_detail, this, true)
        bannerView = stickerView.findViewById<ImageView>(R.id.iv_banner)
        downloadButton = stickerView.findViewById<RippleButton>(R.id.btn_download)
        loadingView = stickerView.findViewById<LottieAnimationView>(R.id.load_animator_view)
        crownView = stickerView.findViewById<ImageView>(R.id.iv_crown)
        // The animation runs until downloadBanner or a download callback hides it.
        showLoading()
        downloadButton?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Ignore clicks while the sticker download is already running
                if (DownloadManager.instance.getStatus(stickerUrl) != DownloadTask.running()) {
                    startDownload()
                }
            }
        })

        // The buy label and crown appear only when all three hold: the package is paid, the user
        // has no countdown, and billing is enabled; any other case gets the free label.
        if (needBuy && !isVip && BillingManager.isEnabled) {
            downloadButton?.setText(AppContext.getContext().getString(R.string.sticker_panel_btn_buy_text))
            crownView?.visibility = View.VISIBLE
        } else {
            downloadButton?.setText(AppContext.getContext().getString(R.string.sticker_panel_btn_free_text))
            crownView?.visibility = View.GONE
        }
    }

    private fun startDownload() {
        // Reading the bean and billing state again here means a purchase made after the view was
        // built takes effect on the next click.
        val effectBean = StoreManager.getInstance().getEffectBean(pkg)
        if (!BillingManager.hasCountdown() && effectBean.isNeedBuy() && BillingManager.isEnabled) {
            downloadButton?.setText(AppContext.getContext().getString(R.string.sticker_panel_btn_buy_text))
            BillingActivity.start(AppContext.getContext(), "sticker-download")
        } else {
            downloadButton?.setText(AppContext.getContext().getString(R.string.sticker_panel_btn_free_text))
            val filename = FileUtils2.getFileNameFromUrl(effectBean.getDownloadUrl()) 
            val localFilename = StoreManager.getInstance().getLocalFileName(filename)
            val filePath = AppPaths.stickerDir + File.separator + localFilename
            CrashReporter.log(TAG, "filePath = $filePath")
            // When the sticker file is already in the sticker directory, nothing is queued and the
            // button keeps the free label.
            if (!FileUtils.exists(filePath)) {
                val downloadDir = AppPaths.DOWNLOAD_TEMP_DIR
                stickerUrl = effectBean.getDownloadUrl()
                CrashReporter.log(TAG, "stickerUrl = $stickerUrl")
                // The file is downloaded into the temporary directory under its local name, and
                // onComplete then copies it into the sticker directory.
                DownloadManager.instance.enqueue(TaskInfo(stickerUrl, downloadDir, localFilename), object : DownloadCallback {
                    override fun onStart() {
                        downloadButton?.setText("$downloadProgress %")
                    }

                    override fun onTotalLength(length: Long) {
                    }

                    override fun onProgress(progress: Long, total: Long) {
                        // For example, progress 512 of total 2048 gives 100 × 0.25 = 25.0, shown
                        // as "25 %". If total is 0, the float division gives NaN or Infinity, and
                        // toInt turns NaN into 0.
                        val result: Float = 100 * (progress.toFloat() / total.toFloat())
                        downloadButton?.setText("${result.toInt()} %")
                        downloadProgress = result.toInt()
                    }

                    override fun onCancel(taskInfo: TaskInfo?) {
                        downloadButton?.setText(R.string.sticker_panel_btn_free_text)
                    }

                    override fun onComplete(taskInfo: TaskInfo?) {
                        // A null taskInfo is ignored, so no copy or emoji refresh happens.
                        if (taskInfo != null) {
                            CrashReporter.log(TAG,"onCompleted: download sticker finish")
                            try {
                                val targetPath = AppPaths.stickerDir
                                FileUtils2.copyToDirectory(taskInfo.filePath, targetPath)
                                // EmojiManager is reloaded after the copy so that the new package
                                // is known before the bar refreshes and selects pkg.
                                EmojiManager.getInstance().load(AppContext.getContext())
                                empjiBarView?.refreshEmojis()
                                empjiBarView?.getEmojiPanel()
                                empjiBarView?.selectPackage(pkg, false)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onError(e: Exception) {
                        // Resets the label so that another click can retry, and a toast reports
                        // the network error.
                        downloadButton?.setText(AppContext.getContext().getString(R.string.sticker_panel_btn_free_text))
                        e.printStackTrace()
                        CrashReporter.log(TAG, "onError: download sticker $pkg")
                        ToastUtils.show(AppContext.getContext().getString(R.string.tips_network_error))
                    }
                }, true)
            }
        }
    }

    private fun downloadBanner() {
        CrashReporter.log(TAG, "downloadBanner")
        // With no store entry or no banner URL, the method returns early and the loading animation
        // keeps playing.
        val effectBean: EffectBean? = StoreManager.getInstance().getEffectBean(pkg)
        if (effectBean != null) {
            val midImgUrlList = effectBean.getMidImgUrlList()
            var bannerUrl: String? = null
            if (midImgUrlList != null) {
                // Only the first mid image URL is used as the banner.
                bannerUrl = midImgUrlList[0]
            }
            CrashReporter.log(TAG, "bannerUrl = $bannerUrl")
            if (bannerUrl == null) {
                return
            }
            // The local name is derived from the whole banner URL, whereas the sticker path is
            // derived from a file name taken from its URL.
            val localFilename = StoreManager.getInstance().getLocalFileName(bannerUrl)
            val filePath = AppPaths.stickerDir + File.separator + localFilename
            val downloadDir = AppPaths.DOWNLOAD_TEMP_DIR
            if (FileUtils.exists(filePath)) {
                bannerCached = true
                CrashReporter.log(TAG, "handleCaseIconUrl: exist file = $filePath")
                loadingView?.visibility = View.GONE
                hideLoading()
                ImageLoader.load(filePath, bannerView)
            } else {
                DownloadManager.instance.enqueue(
                    TaskInfo(
                        bannerUrl!!,
                        downloadDir,
                        localFilename),
                        object : DownloadCallback {
                            override fun onStart() {
                            }

                            override fun onTotalLength(length: Long) {
                            }

                            override fun onProgress(progress: Long, total: Long) {
                            }

                            override fun onCancel(taskInfo: TaskInfo?) {
                            }

                            // The copy source is built from downloadDir and localFilename rather
                            // than read from taskInfo, and the image is then loaded from the copy
                            // in the sticker directory.
                            override fun onComplete(taskInfo: TaskInfo) {
                                try {
                                    FileUtils2.copyToDirectory(downloadDir + File.separator + localFilename, AppPaths.stickerDir)
                                    hideLoading()
                                    ImageLoader.load(filePath, bannerView)
                                    bannerCached = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onError(e: Exception) {
                                // Fall back to loading the banner straight from its remote URL
                                ImageLoader.load(bannerUrl, bannerView)
                            }
                        }, true)
            }
        }
    }

    /**
     * Stops the Lottie animation as well as hiding it, so a hidden view does not keep animating.
     */
    private fun hideLoading() {
        loadingView?.cancelAnimation()
        loadingView?.visibility = View.GONE
    }

    /**
     * Stops the animation whenever the view leaves the window, whatever the download state is.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hideLoading()
    }

    override fun onAttachedToWindow() {
        // When the view is attached again before the banner has arrived, the animation restarts.
        if (bannerCached) {
            hideLoading()
        } else {
            showLoading()
        }
        super.onAttachedToWindow()
    }

    private fun showLoading() {
        loadingView?.visibility = View.VISIBLE
        loadingView?.playAnimation()
    }


}
