// Stand-in for the maker's billing library: a discount offered on a base subscription for a time.
package com.android.billing.compat.notice.mode

class DiscountProduct(
    var sku: String,
    val baseSku: String,
    var title: String,
    var description: String,
    val percent: Int,
    val durationMs: Long,
)
