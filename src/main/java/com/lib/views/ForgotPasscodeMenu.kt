/*
 * Inflates the forgot menu into a new PopupMenu on the anchor; a click on any item runs onForgot
 * and consumes the click.
 */
package com.lib.views

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.dalsafen.privatebrowsercare.R

/**
 * The three-dot menu of the PIN and passcode screens: its one item, forgot, runs onForgot.
 */
object ForgotPasscodeMenu {
    fun show(context: Context, anchor: View?, onForgot: () -> Unit) {
        val popupMenu = PopupMenu(context, anchor)
        popupMenu.menuInflater.inflate(R.menu.forgot_pass_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener {
            onForgot()
            true
        }
        // Nothing is kept after show, and each call builds a new menu.
        popupMenu.show()
    }
}
