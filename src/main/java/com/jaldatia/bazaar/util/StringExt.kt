/*
 * Adds a String extension that decodes Base64 text into bytes.
 */
package com.jaldatia.bazaar.util

import android.util.Base64

fun String.fromBase64(): ByteArray {
    // Malformed Base64 makes Android's decoder throw IllegalArgumentException.
    return Base64.decode(this, Base64.DEFAULT)
}
