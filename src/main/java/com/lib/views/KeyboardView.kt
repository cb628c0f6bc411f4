/*
 * Builds its keys in code at construction rather than from a layout: twelve slots split into rows
 * of three, each row a horizontal LinearLayout. The listener is set afterwards through
 * setKeyboardButtonClickedListener, and presses made before that are dropped.
 */
package com.lib.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.dalsafen.privatebrowsercare.R
import com.lib.enums.KeyboardButtonEnum
import com.lib.interfaces.KeyboardButtonClickedListener

/**
 * PIN keyboard: rows 1 2 3, 4 5 6, 7 8 9, then 0 and clear. Each key reports its
 * KeyboardButtonEnum to the listener.
 */
class KeyboardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var mKeyboardButtonClickedListener: KeyboardButtonClickedListener? = null

    init {
        orientation = VERTICAL
        // The null slot leaves the bottom-left cell empty, so 0 sits in the middle column.
        val keys = listOf(
            KeyboardButtonEnum.BUTTON_1, KeyboardButtonEnum.BUTTON_2, KeyboardButtonEnum.BUTTON_3,
            KeyboardButtonEnum.BUTTON_4, KeyboardButtonEnum.BUTTON_5, KeyboardButtonEnum.BUTTON_6,
            KeyboardButtonEnum.BUTTON_7, KeyboardButtonEnum.BUTTON_8, KeyboardButtonEnum.BUTTON_9,
            null, KeyboardButtonEnum.BUTTON_0, KeyboardButtonEnum.BUTTON_CLEAR
        )
        for (row in keys.chunked(3)) {
            val line = LinearLayout(context)
            for (key in row) {
                // The empty slot is a plain View with no click listener; only real keys are
                // Buttons.
                val keyView = if (key == null) View(context) else Button(context)
                if (keyView is Button) {
                    keyView.text = if (key == KeyboardButtonEnum.BUTTON_CLEAR)
                        context.getString(R.string.pin_code_clear)
                    else
                        key!!.buttonValue.toString()
                    // The clear label is a word, so it gets a smaller text size than the
                    // single-digit keys.
                    keyView.textSize = if (key == KeyboardButtonEnum.BUTTON_CLEAR) 16f else 22f
                    keyView.setOnClickListener { mKeyboardButtonClickedListener?.onKeyboardClick(key) }
                }
                // A width of 0 with weight 1 gives each of the three cells a third of the row.
                line.addView(keyView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            addView(line, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setKeyboardButtonClickedListener(keyboardButtonClickedListener: KeyboardButtonClickedListener?) {
        mKeyboardButtonClickedListener = keyboardButtonClickedListener
    }
}
