/*
 * Browser overflow menu shown as a focusable popup over an already inflated layout, with thirteen
 * items whose clicks all go to one listener. The constructor binds the items and sets styling that
 * depends on the platform version, and show places the popup near the top end of the screen. The
 * update methods sync check states and enabled or dimmed states from the current page. They
 * dereference the bound items, so they rely on construction having completed. Any item click is
 * forwarded to the listener and then closes the popup.
 */
package com.dalsafen.privatebrowsercare.uihelper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.listener.OnMenuItemClickListener
import com.dalsafen.privatebrowsercare.wrapper.WebPage

class CustomPopupMenu(private val context: Context,
                      view: View,
                      private val itemClickListener: OnMenuItemClickListener) :
    PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true), View.OnClickListener {

    private var backMenuItem: ImageButton? = null
    private var forwardMenuItem: ImageButton? = null
    private var refreshMenuItem: ImageButton? = null
    private var newTabMenuItem: TextView? = null
    private var setAsDefaultMenuItem: CheckBox? = null
    private var desktopSiteMenuItem: CheckBox? = null
    private var settingsMenuItem: TextView? = null
    private var tutorialMenuItem: TextView? = null
    private var addbookmarkMenuItem: TextView? = null
    private var bookmarksMenuItem: TextView? = null
    private var shareMenuItem: TextView? = null
    private var rateUsMenuItem: TextView? = null
    private var aboutMenuItem: TextView? = null

    init {
        initializeIds(view)
        // API 22 and below get an opaque white background. Newer versions get a shadow through
        // elevation instead.
        if (Build.VERSION.SDK_INT <= 22) {
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
        } else {
            elevation = 6f
        }
        animationStyle = android.R.style.Animation_Dialog
    }

    /**
     * Every id must exist in the given layout, because the !! calls below throw during
     * construction otherwise.
     */
    private fun initializeIds(view: View) {
        backMenuItem = view.findViewById(R.id.backMenuItem)
        forwardMenuItem = view.findViewById(R.id.forwardMenuItem)
        refreshMenuItem = view.findViewById(R.id.refreshMenuItem)
        newTabMenuItem = view.findViewById(R.id.newTabMenuItem)
        bookmarksMenuItem = view.findViewById(R.id.bookmarksMenuItem)
        addbookmarkMenuItem = view.findViewById(R.id.addbookmarkMenuItem)
        aboutMenuItem = view.findViewById(R.id.aboutMenuItem)
        shareMenuItem = view.findViewById(R.id.shareMenuItem)
        rateUsMenuItem = view.findViewById(R.id.rateUsMenuItem)
        desktopSiteMenuItem = view.findViewById(R.id.desktopSiteMenuItem)
        setAsDefaultMenuItem = view.findViewById(R.id.setAsDefaultMenuItem)
        settingsMenuItem = view.findViewById(R.id.settingsMenuItem)
        tutorialMenuItem = view.findViewById(R.id.tutorialMenuItem)
        backMenuItem!!.setOnClickListener(this)
        forwardMenuItem!!.setOnClickListener(this)
        refreshMenuItem!!.setOnClickListener(this)
        newTabMenuItem!!.setOnClickListener(this)
        bookmarksMenuItem!!.setOnClickListener(this)
        addbookmarkMenuItem!!.setOnClickListener(this)
        aboutMenuItem!!.setOnClickListener(this)
        shareMenuItem!!.setOnClickListener(this)
        rateUsMenuItem!!.setOnClickListener(this)
        desktopSiteMenuItem!!.setOnClickListener(this)
        setAsDefaultMenuItem!!.setOnClickListener(this)
        settingsMenuItem!!.setOnClickListener(this)
        tutorialMenuItem!!.setOnClickListener(this)
    }

    /**
     * view supplies the window to attach to, and view2 only sets the vertical position. For
     * example, view2 at screen y=100 puts the popup 130px down, 30px in from the end edge.
     */
    fun show(view: View?, view2: View) {
        val xOffset = 30
        val yOffset = 30
        val location = IntArray(2)
        view2.getLocationOnScreen(location)
        showAtLocation(view, Gravity.END or Gravity.TOP, xOffset, location[1] + yOffset)
    }

    fun updateDefaultBrowser(isDefault: Boolean) {
        setAsDefaultMenuItem!!.isChecked = isDefault
    }

    fun updateDesktopSite(isDesktopSite: Boolean) {
        desktopSiteMenuItem!!.isChecked = isDesktopSite
    }

    fun updateAddBookmark(isEnable: Boolean) {
        addbookmarkMenuItem!!.isEnabled = isEnable
        addbookmarkMenuItem!!.alpha = (if (isEnable) 1f else 0.5f)
    }

    /**
     * Disabled views are dimmed to half alpha. view must be non-null.
     */
    fun setEnable(isEnable: Boolean, view: View?) {
        view!!.isEnabled = isEnable
        view.alpha = (if (isEnable) 1f else 0.5f)
    }

    /**
     * The listener is told which view was clicked, then the popup closes on every item click,
     * including the check boxes.
     */
    override fun onClick(view: View) {
        itemClickListener.onMenuItemClick(view)
        dismiss()
    }

    /**
     * A null page leaves all items unchanged. The title is the URL when it is non-empty, else the
     * tab text, and a page matching the new-tab title disables back, refresh and forward.
     * Otherwise refresh is enabled and back and forward follow the WebView history. Without a
     * WebView, back and forward keep their previous state.
     */
    fun updateHeaderView(webPage: WebPage?) {
        if (webPage != null) {
            val title = if (webPage.url != null && !TextUtils.isEmpty(webPage.url)) webPage.url else webPage.tab_text
            if (title == context.resources.getString(R.string.new_tab_title)) {
                setEnable(false, backMenuItem)
                setEnable(false, refreshMenuItem)
                setEnable(false, forwardMenuItem)
                return
            }
            setEnable(true, refreshMenuItem)
            if (webPage.webView != null) {
                setEnable(webPage.webView!!.canGoBack(), backMenuItem)
                setEnable(webPage.webView!!.canGoForward(), forwardMenuItem)
            }
        }
    }

}
