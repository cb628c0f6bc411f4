/*
 * Receives PIN key presses and the end of a key's ripple animation.
 */
package com.lib.interfaces

import com.lib.enums.KeyboardButtonEnum

interface KeyboardButtonClickedListener {
    fun onKeyboardClick(keyboardButtonEnum: KeyboardButtonEnum?)

    fun onRippleAnimationEnd()
}
