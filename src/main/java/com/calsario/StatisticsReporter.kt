/*
 * Sends named analytics events through StatConfig's StatEvent, with attributes given as key/value
 * string pairs either as varargs or as a list. Each tracking method creates one event, adds its
 * non-empty pairs and commits it. trackEventWithCategory joins the category and action into one
 * name and then delegates.
 */
package com.calsario

import android.text.TextUtils
import com.analytics.core.StatConfig
import com.analytics.core.StatConfig.StatEvent
import com.android.absbase.AppContext

object StatisticsReporter {
    fun trackEventWithCategory(category: String?, action: String?, vararg params: String?) {
        // Nulls are joined as text, so a null category with action "open" gives the event name
        // "null_open".
        trackEvent(category + "_" + action, *params)
    }

    fun trackEvent(eventName: String?, vararg params: String?) {
        if (eventName == null) {
            return
        }
        val statEvent = StatEvent(AppContext.getContext(), eventName)
        if (StatConfig.isDebug()) {
            // An odd count throws only in debug builds; in release the last unpaired value is
            // dropped by the loop bound below.
            if (params.size % 2 != 0) {
                throw RuntimeException("statisics attributes size %2 != 0")
            }
        }
        if (params.size >= 2) {
            var i = 0
            // params are key/value pairs
            while (i + 1 < params.size) {
                // A pair with a null or empty key or value is skipped without shifting later
                // pairs, so ("a", "", "b", "2") records only b=2.
                if (!TextUtils.isEmpty(params[i]) && !TextUtils.isEmpty(params[i + 1])) {
                    statEvent.addAttribute(params[i], params[i + 1])
                }
                i += 2
            }
        }
        statEvent.commit()
    }

    fun trackEventList(eventName: String?, params: List<String?>?) {
        if (eventName == null) {
            return
        }
        val statEvent = StatEvent(AppContext.getContext(), eventName)
        if (StatConfig.isDebug()) {
            // A null list is accepted and commits an event with no attributes.
            if (params != null && params.size % 2 != 0) {
                throw RuntimeException("statisics attributes size %2 != 0")
            }
        }
        if (params != null && params.size >= 2) {
            var i = 0
            while (i + 1 < params.size) {
                if (!TextUtils.isEmpty(params[i]) && !TextUtils.isEmpty(params[i + 1])) {
                    statEvent.addAttribute(params[i], params[i + 1])
                }
                i += 2
            }
        }
        statEvent.commit()
    }
}
