/*
 * Process-wide cache of asset typefaces keyed by asset path, so each font file loads once.
 */
package com.dalsafen.privatebrowsercare.uihelper

import android.content.Context
import android.graphics.Typeface
import kotlin.jvm.JvmStatic

object FontCache {
    private val fontCache = HashMap<String, Typeface?>()

    @JvmStatic
    fun getTypeface(fontname: String, context: Context): Typeface? {
        var typeface = fontCache[fontname]
        // Failed loads return before caching, so a missing asset is retried on every call.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.assets, fontname)
            } catch (e: Exception) {
                return null
            }
            fontCache[fontname] = typeface
        }
        return typeface
    }
}
