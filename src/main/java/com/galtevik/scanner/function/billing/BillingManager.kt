/*
 * Holds the app's subscription catalog, hands it to BillingCompat, and keeps it in step with
 * remote config entry 10. setUpBilling must run first. It passes the key, the sku list and the
 * annual and monthly discount tiers, settles the user group, and then applies the current config
 * through onConfigChanged. Each later config delivery overwrites promo text, display mode and
 * enabled state, patches the tier objects in place and widens the sku list.
 */
package com.galtevik.scanner.function.billing

import com.android.absbase.AppEnv
import com.android.absbase.utils.ResUtils
import com.android.absbase.utils.TimeUtils
import com.android.billing.compat.BillingCompat
import com.android.billing.compat.notice.mode.DiscountProduct
import com.syneno.R
import com.syneno.app.settings.BillingPrefs
import com.syneno.billing.BillingActivity
import com.galtevik.scanner.function.common.asset.AssetPathResolver
import com.remote.config.TextDecoder
import com.remote.config.cloud.manager.ConfigListener
import com.remote.config.cloud.manager.ConfigManager
import com.remote.config.cloud.model.BillingConfig
import java.util.Random
import java.util.concurrent.ConcurrentLinkedQueue

object BillingManager : ConfigListener {
    private var publicKey: String = "YOUR_BILLING_PUBLIC_KEY"
    var monthlySku: String = "com.month.photoeditor9.9"
        private set
    private var monthlySku30Off: String = "com.month.photoeditor30off"
    private var monthlySku20Off: String = "com.month.photoeditor20off"
    var annualSku: String = "com.annual.photoeditor4.9"
        private set
    private var annualSku30Off: String = "com.annual.photoeditor30off"
    private var annualSku20Off: String = "com.annual.photoeditor20off"
    var monthlyPrice: String = "$9.99"
        private set
    var annualPrice: String = "$4.99"
        private set
    var monthlyDiscountPrice: String = "$4.99"
        private set
    var annualDiscountPrice: String = "$60"
        private set
    private const val discountPriceLabel = "$59.88"
    /**
     * Every assignment calls notifyListeners, even when the value is the same, so each config
     * delivery signals the listeners.
     */
    var isEnabled: Boolean = true
        set(value) {
            field = value
            notifyListeners()
        }
    /**
     * Starts at 2, the same mode setUpBilling writes to BillingPrefs. A config value of -1 leaves
     * it unchanged.
     */
    private var displayMode: Int = 2
    private var promoTitle: String = ""
    private var promoVideoPath: String = AssetPathResolver.resolve("ev/qr-video1.mp4")
    /**
     * Replaced wholesale on each config and keyed by the sku the config names. getSkuConfig and
     * getDisplaySku read from it.
     */
    private var skuConfigs: HashMap<String, BillingConfig.SkuConfig> = HashMap()
    var promoSubtitle: String = ""
        private set
    private val listeners: ConcurrentLinkedQueue<BillingListener> = ConcurrentLinkedQueue()

    /**
     * Built from the six sku fields as they stand at initialisation. onConfigChanged later swaps
     * in a deduplicated set that also holds skus supplied by config.
     */
    private var allSkus = arrayOf(annualSku, monthlySku, annualSku20Off, annualSku30Off, monthlySku20Off, monthlySku30Off)

    interface BillingListener {
        fun onChanged()
    }

    fun setUpBilling() {
        BillingCompat.setPublicKey(publicKey)
        BillingCompat.setSkus(allSkus.toList())
        val pMap = HashMap<String, List<DiscountProduct>>()
        pMap.put(annualSku, annualProducts.toList())
        pMap.put(monthlySku, monthlyProducts.toList())
        BillingCompat.setDiscountProducts(pMap)
        // Written before onConfigChanged runs, so a config with its own displayMode overrides it
        // at once.
        BillingPrefs.setDisplayMode(2)
        // Group 0 means none is set yet. nextInt(2) + 1 yields 1 or 2, and no new group is drawn
        // once the stored group is non-zero.
        if (BillingPrefs.getUserGroup() == 0) {
            BillingPrefs.setUserGroup(Random().nextInt(2) + 1)
        }
        // Applies any config already available, so the tiers and sku list match it before the
        // promo values reach BillingActivity.
        onConfigChanged()
        // Only the main process passes the promo values on, but every process registers the skus.
        if (AppEnv.isMainProcess()) {
            BillingActivity.setPromoVideoPath(promoVideoPath)
            BillingActivity.setPromoTitle(promoTitle)
        }
    }

    override fun onConfigChanged() {
        val config = ConfigManager.getInstance().get(
            10, BillingConfig::class.java
        ) as BillingConfig.Data? ?: return
        // An empty string keeps the previous value, so a config may leave any of these three
        // unset.
        if (config.title.isNotEmpty()) promoTitle = config.title
        if (config.videoPath.isNotEmpty()) promoVideoPath = config.videoPath
        if (config.subtitle.isNotEmpty()) promoSubtitle = config.subtitle
        if (config.displayMode != -1) displayMode = config.displayMode
        isEnabled = config.isEnabled
        BillingPrefs.setDisplayMode(displayMode)
        skuConfigs = config.skuConfigs
        val extraSkus = ArrayList<String>()
        // Each sku config may rename, retitle or redescribe the matching tier in either array. Its
        // own sku, when set, also joins the billing sku list.
        for ((sku, skuConfig) in skuConfigs) {
            applyConfig(sku, skuConfig, annualProducts)
            applyConfig(sku, skuConfig, monthlyProducts)
            val productId = skuConfig.sku
            if (productId.isNotEmpty()) extraSkus.add(productId)
        }
        if (extraSkus.isNotEmpty()) {
            // The HashSet drops duplicates, so repeated deliveries of the same config don't grow
            // the list. For example, six base skus plus one extra give seven entries, in no fixed
            // order.
            val combined = HashSet<String>().also {
                it.addAll(allSkus)
                it.addAll(extraSkus)
            }.toTypedArray()
            allSkus = combined
            BillingCompat.setSkus(allSkus.toList())
        }
    }

    /**
     * Returns null before any config has arrived, or when the last config had no entry for sku.
     */
    fun getSkuConfig(sku: String): BillingConfig.SkuConfig? = skuConfigs[sku]

    fun getDisplaySku(sku: String): String {
        val config = getSkuConfig(sku)
        // If the config's sku is empty, the input comes back unchanged; if it is set, that sku is
        // returned instead.
        return if (config?.sku?.isNotEmpty() == true) config.sku else sku
    }

    fun hasCountdown(): Boolean = BillingPrefs.getCountdown() > 0

    /**
     * Text that starts with two dollar signs is passed to TextDecoder with that prefix removed.
     * Other text comes back unchanged, and null stays null.
     */
    fun decodeText(text: String?): String? {
        if (text == null) return null
        return if (text.startsWith("\$\$")) TextDecoder.decode(text.substring("\$\$".length)) else text
    }

    /**
     * Matches tiers by sku, ignoring case, and changes them in place. After a rename, pd.sku holds
     * the new value, so a later config keyed by the old sku no longer matches that tier.
     */
    private fun applyConfig(sku: String, skuConfig: BillingConfig.SkuConfig, pds: Array<DiscountProduct>) {
        for (pd in pds) {
            if (!pd.sku.equals(sku, ignoreCase = true)) continue
            if (skuConfig.sku.isNotEmpty()) pd.sku = skuConfig.sku
            if (skuConfig.title.isNotEmpty()) pd.title = skuConfig.title
            if (skuConfig.description.isNotEmpty()) pd.description = skuConfig.description
        }
    }

    /**
     * Three tiers tied to annualSku, with the numbers 100, 80 and 70 and spans of 5, 2 and 1 days.
     * The strings are read from resources when the object initialises.
     */
    private val annualProducts = arrayOf(
        DiscountProduct(
            annualSku, annualSku,
            ResUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1f62d)),
            ResUtils.getString(R.string.grace_period_expiring_day_tip),
            100, TimeUtils.dayMillis() * 5,
        ),
        DiscountProduct(
            annualSku20Off, annualSku,
            ResUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1f62d)),
            ResUtils.getString(R.string.grace_period_expiring_discount_eighty_percent_tip),
            80, TimeUtils.dayMillis() * 2,
        ),
        DiscountProduct(
            annualSku30Off, annualSku,
            ResUtils.getString(R.string.grace_period_expiring_tip2),
            ResUtils.getString(R.string.grace_period_expiring_discount_seventy_percent_tip) + String(Character.toChars(0x1f4a9)) + "!",
            70, TimeUtils.dayMillis() * 1,
        ),
    )

    /**
     * Same shape as annualProducts, built on the monthly sku fields.
     */
    private val monthlyProducts = arrayOf(
        DiscountProduct(
            monthlySku, monthlySku,
            ResUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1f62d)),
            ResUtils.getString(R.string.grace_period_expiring_day_tip),
            100, TimeUtils.dayMillis() * 5,
        ),
        DiscountProduct(
            monthlySku20Off, monthlySku,
            ResUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1f62d)),
            ResUtils.getString(R.string.grace_period_expiring_discount_eighty_percent_tip),
            80, TimeUtils.dayMillis() * 2,
        ),
        DiscountProduct(
            monthlySku30Off, monthlySku,
            ResUtils.getString(R.string.grace_period_expiring_tip2),
            ResUtils.getString(R.string.grace_period_expiring_discount_seventy_percent_tip) + String(Character.toChars(0x1f4a9)) + "!",
            70, TimeUtils.dayMillis() * 1,
        ),
    )

    /**
     * Runs after every property above it, so the tier arrays exist before any config callback can
     * reach applyConfig.
     */
    init {
        // listen for updates of remote config entry 10
        ConfigManager.getInstance().register(10, this)
    }

    /**
     * Loops over a snapshot of the queue, so a listener added or removed during onChanged doesn't
     * disturb this pass.
     */
    private fun notifyListeners() { for (l in listeners.toTypedArray()) l.onChanged() }
}
