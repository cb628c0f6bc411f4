/*
 * Reads and writes plain text on the system clipboard. On HONEYCOMB and later it goes through
 * ClipData and the clip description; before that it uses the older direct text calls on
 * ClipboardManager.
 */
package com.dalsafen.privatebrowsercare.adblocker.util

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build

object ClipboardUtils {

    //  Copies the given text to the clipboard.
    fun copyText(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The clip gets an empty label, and getText reads back only the text of the first
            // item.
            val clip = ClipData.newPlainText("", text)
            clipboard.setPrimaryClip(clip)
        } else {
            clipboard.setText(text)
        }
    }

    fun hasText(context: Context): Boolean {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val description = clipboard.primaryClipDescription
            val clip = clipboard.primaryClip
            // True only when a primary clip exists and its description lists plain text; a clip
            // that holds only other MIME types gives false.
            clip != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
        } else {
            clipboard.hasText()
        }
    }

    fun getText(context: Context): CharSequence {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val description = clipboard.primaryClipDescription
            val clip = clipboard.primaryClip
            // This is the same test as hasText, so the first item's text comes back only when
            // hasText would be true; otherwise the result is an empty string, not null.
            if (clip != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                clip.getItemAt(0).text
            else
                ""
        } else {
            clipboard.text
        }
    }
}
