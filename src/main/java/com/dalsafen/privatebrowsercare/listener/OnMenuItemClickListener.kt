/*
 * Callback that receives the clicked menu view; BrowserActivity tells the items apart by view id.
 */
package com.dalsafen.privatebrowsercare.listener

import android.view.View

interface OnMenuItemClickListener {
    fun onMenuItemClick(view: View)
}
