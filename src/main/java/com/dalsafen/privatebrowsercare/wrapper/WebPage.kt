/*
 * Holds one browser tab's state: its WebView, title, icon, URL, load progress and flags. The view
 * and drawable are @Transient, so serialization skips them. The Parcel constructor rebuilds only
 * the drawable, progress, tab text and URL.
 */
package com.dalsafen.privatebrowsercare.wrapper

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.webkit.WebView

import com.dalsafen.privatebrowsercare.UILApplication

class WebPage {
    @Transient
    var webView: WebView? = null
    var title: String? = null
    var favIcon: Bitmap? = null
    var url: String? = ""
    @Transient
    var drawable: Drawable? = null
    var tab_text: String? = ""
    var key: String? = null
    var progress = 0
    var isInBackground = false
    var isHttp = false
    var isMobileSite = true

    constructor()

    protected constructor(parcel: Parcel) {
        val bitmap = parcel.readParcelable<Bitmap>(javaClass.classLoader)
        // The application instance must exist, or the !! throws; the reads below must follow the
        // order in which the parcel was written.
        val resources: Resources = UILApplication.getInstance()!!.resources
        drawable = BitmapDrawable(resources, bitmap)
        progress = parcel.readInt()
        tab_text = parcel.readString()
        url = parcel.readString()
    }

    override fun toString(): String {
        return "url: " + url +  "  tab text:  " + tab_text +  "  isMobileSite:  " + isMobileSite+  "  progress:  " + progress
    }

}
