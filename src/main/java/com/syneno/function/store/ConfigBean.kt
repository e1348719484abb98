/*
 * Reads an encoded config file from disk and turns it into a tree of ConfigBean objects. parse
 * joins the file's lines, trims two characters from each end, passes the rest to
 * StringDecoder.decode and hands the resulting JSON to Gson.
 */
package com.syneno.function.store

import android.support.annotation.Keep
import com.base.utils.codec.StringDecoder
import com.android.absbase.helper.ExceptionHelper.CrashReporter
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

@Keep

class ConfigBean {
    /**
     * Nested entries have the same shape, so Gson builds the whole tree in one fromJson call.
     */
    var child: List<ConfigBean>? = null
        private set
    var version: String? = null
        private set
    var packageName: String? = null
        private set
    var lastUpdateTime: Long = 0
        private set
    var time: Int = 0
        private set
    var url: String? = null
        private set

    companion object {

        private val TAG = ConfigBean::class.java.simpleName

        @JvmStatic
        fun parse(path: String): ConfigBean? {
            // Errors from opening or reading the file come before the try block, so they reach the
            // caller instead of producing null.
            val configFile = File(path)
            val fr = BufferedReader(InputStreamReader(FileInputStream(
                configFile)))

            val sb = StringBuilder()
            var line: String?

            while (true) {
                line = fr.readLine()
                if (line == null) {
                    break
                }

                // Lines are appended without separators, so any line breaks in the file are
                // dropped before decoding.
                sb.append(line)
            }

            try {
                line = sb.toString()
                CrashReporter.log(TAG, line)
                // Drop the two wrapper characters at each end before decoding
                line = line!!.substring(2, line.length - 2)
                line = StringDecoder.decode(line)
                CrashReporter.log(TAG, line)
                return Gson().fromJson(line, ConfigBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }
}
