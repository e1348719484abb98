// Stand-in for the maker's analytics SDK: events are recorded to the log, not sent anywhere.
package com.analytics.core;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StatConfig {
    private static final String TAG = "StatEvent";

    private StatConfig() {
    }

    public static boolean isDebug() {
        return false;
    }

    public static class StatEvent {
        private final String name;
        private final Map<String, String> attributes = new LinkedHashMap<>();

        public StatEvent(Context context, String name) {
            this.name = name;
        }

        public StatEvent addAttribute(String key, String value) {
            attributes.put(key, value);
            return this;
        }

        public void commit() {
            Log.i(TAG, name + " " + attributes);
        }
    }
}
