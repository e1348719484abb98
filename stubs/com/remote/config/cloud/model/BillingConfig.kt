// Stand-in for the maker's remote-config model of the billing entry (id 10).
package com.remote.config.cloud.model

class BillingConfig {
    class Data {
        var title: String = ""
        var videoPath: String = ""
        var subtitle: String = ""
        var displayMode: Int = -1
        var isEnabled: Boolean = true
        var skuConfigs: HashMap<String, SkuConfig> = HashMap()
    }

    class SkuConfig {
        var sku: String = ""
        var title: String = ""
        var description: String = ""
    }
}
