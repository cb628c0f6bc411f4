/*
 * Draws PIN progress as outline circles: setPinLength rebuilds the row with empty dots, and
 * refresh fills the first dots in order.
 */
package com.lib.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dalsafen.privatebrowsercare.R

/**
 * A row of one dot per PIN digit; the dots of the digits typed so far are filled (and selected).
 */
class PinCodeRoundView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun setPinLength(pinLength: Int) {
        removeAllViews()
        // This is 16dp in pixels, for example 32 at density 2. Half that on each side places
        // neighbouring dots one dot-width apart.
        val size = (16 * resources.displayMetrics.density).toInt()
        for (i in 0 until pinLength) {
            val params = LayoutParams(size, size)
            params.setMargins(size / 2, 0, size / 2, 0)
            addView(View(context), params)
        }
        refresh(0)
    }

    fun refresh(filled: Int) {
        val color = ContextCompat.getColor(context, R.color.link_color)
        // A count above childCount fills every dot, and zero or less fills none.
        for (i in 0 until childCount) {
            // Each dot gets its own drawable, so filling one leaves the others unchanged.
            val dot = GradientDrawable()
            dot.shape = GradientDrawable.OVAL
            dot.setStroke((2 * resources.displayMetrics.density).toInt(), color)
            getChildAt(i).isSelected = i < filled
            if (i < filled) dot.setColor(color)
            getChildAt(i).background = dot
        }
    }
}
