/*
 * Shows and hides a modal progress spinner through one shared dialog field. showProgress builds a
 * transparent, uncancelable dialog around a tinted ProgressBar, and hideProgress dismisses the
 * dialog stored last.
 */
package com.dalsafen.privatebrowsercare.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.dalsafen.privatebrowsercare.R
import java.util.Objects

object utility {
    /**
     * Keeps only the most recent dialog; a second showProgress call overwrites it.
     */
    private var dialog: Dialog? = null

    /**
     * show progress dailog on screen
     */
    fun showProgress(context: Context) {
        val progressBar = ProgressBar(context)
        progressBar.setBackgroundColor(context.resources.getColor(android.R.color.transparent))
        progressBar
            .indeterminateDrawable
            .setColorFilter(
                ContextCompat.getColor(context,R.color.link_color),
                android.graphics.PorterDuff.Mode.SRC_IN
            )

        dialog = Dialog(context)
        val window = dialog!!.window
        // Throws NullPointerException at once if the dialog has no window.
        Objects.requireNonNull(window)
        // requestFeature must come before setContentView below, or the window rejects it.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setTitle("Please Wait...")
        dialog!!.setTitle(android.R.string.dialog_alert_title)
        dialog!!.setContentView(progressBar)
        // Back presses and outside touches cannot close it; in this file only hideProgress does.
        dialog!!.setCancelable(false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.show()
    }

    /**
     * hide progess dailog
     */
    fun hideProgress(activity: Context?) {
        // Does nothing when no dialog has been created or it is already hidden.
        if (dialog!=null)
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
    }
}
