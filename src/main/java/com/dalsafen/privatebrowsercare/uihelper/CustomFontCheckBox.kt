/*
 * Check box that loads a typeface from an app asset named in its XML attributes and applies it
 * with a text style, during each constructor. applyCustomFont reads the font name and style from
 * the CustomFontTextView styleable, falls back to android:textStyle, and asks FontCache for the
 * typeface. When no typeface loads, the platform font stays unchanged.
 */
package com.dalsafen.privatebrowsercare.uihelper

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.dalsafen.privatebrowsercare.R

class CustomFontCheckBox : AppCompatCheckBox  {
    constructor(context: Context) : super(context) {
        applyCustomFont(this, context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyCustomFont(this, context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        applyCustomFont(this, context, attrs)
    }

    fun applyCustomFont(customFontTextView: TextView, context: Context, attrs: AttributeSet?) {
        val attributeArray = context.obtainStyledAttributes(
            attrs, R.styleable.CustomFontTextView
        )
        val fontName = attributeArray.getString(0)
        // Style is a Typeface style int. For example, an unset fontTextStyle (0) with
        // android:textStyle="bold" resolves to 1 below.
        var textStyle = attributeArray.getInt(1, 0)
        // Fall back to android:textStyle when no custom style is set
        if (textStyle == 0 && attrs != null) {
            textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", 0)
        }
        // Recycled before the early return, so the array is released whether or not a font loads.
        attributeArray.recycle()
        val customFont = selectTypeface(context, fontName, textStyle) ?: return
        // The style read above (fontTextStyle, else android:textStyle) is applied with the font.
        customFontTextView.setTypeface(customFont, textStyle)
    }

    private fun selectTypeface(context: Context, fontName: String?, textStyle: Int): Typeface? {
        return FontCache.getTypeface("$fontName.ttf", context)
    }

    companion object {
        const val ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android"
    }
}
