/*
 * Keeps the publisher id in a volatile field, so a value set on one thread is seen on the others.
 * parseUnitId trims first: " 123 " gives 123, while null, "" or "12a" give null.
 */
package com.misadex.mediation.core.ads.smaato

/**
 * The Smaato account the adapters load for: the publisher id (-1 while none is set) and the unit
 * ids, which are Smaato adspace numbers.
 */
object SmaatoConfig {
    @Volatile
    private var publisherId = -1L

    @JvmStatic
    fun getPublisherId(): Long = publisherId

    @JvmStatic
    fun setPublisherId(id: Long) {
        publisherId = id
    }

    /** The adspace number of a unit id, or null when it is none. */
    @JvmStatic
    fun parseUnitId(unitId: String?): Long? = unitId?.trim()?.toLongOrNull()
}
