/*
 * Builds request URLs by decoding a stored format string and formatting it with an app id and the
 * given suffix.
 */
package com.galtevik.scanner.function.download

import com.base.utils.codec.StringDecoder

object UrlBuilder {

    // Encoded format string, decoded before use
    private var URL_FORMAT = "aHR0cDovL3d3dy5hbGxpbmFpLmdsb2JhbDoyMzQ1Ni8lcy8lcw=="
    fun buildUrl(urlSuffix: String): String {
        val prefix = StringDecoder.decode(URL_FORMAT)
        return String.format(prefix, "YOUR_APP_ID", urlSuffix)
    }
}
