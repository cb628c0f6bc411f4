/*
 * Runs a tabbed web browser screen: onCreate binds the views, opens the first tab and loads any
 * http or https address the launching intent carries. Each tab's WebView clients write URL, title,
 * progress and icon back into that tab's WebPage. They update the address bar and progress bar
 * only while that page is currentPage. Typed text goes through toUrl and then loadUrl, and menu
 * actions go through onMenuItemClick against currentPage. Bookmarks are read, changed and written
 * back whole through Utils, and the bookmarks screen returns a chosen link through
 * onActivityResult.
 */
package com.dalsafen.privatebrowsercare.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.adblocker.util.FileUtils
import com.dalsafen.privatebrowsercare.custom.BaseActivity
import com.dalsafen.privatebrowsercare.listener.OnMenuItemClickListener
import com.dalsafen.privatebrowsercare.uihelper.CustomPopupMenu
import com.dalsafen.privatebrowsercare.util.Common
import com.dalsafen.privatebrowsercare.util.Utils
import com.dalsafen.privatebrowsercare.wrapper.BookMarks
import com.dalsafen.privatebrowsercare.wrapper.WebPage
import java.io.ByteArrayOutputStream
import java.net.URLEncoder

/**
 * The browser: an address bar over the current tab's WebView, and the overflow menu. Each tab is a
 * WebPage holding its own WebView; "new tab" opens a fresh one in the same place.
 */
class BrowserActivity : BaseActivity(), OnMenuItemClickListener {
    /**
     * Every tab opened, in opening order; this class only ever adds to it.
     */
    private val pages = ArrayList<WebPage>()
    /**
     * The tab whose WebView sits in webContainer; openNewTab sets it, and onCreate calls
     * openNewTab before anything reads it.
     */
    private lateinit var currentPage: WebPage
    private lateinit var rootView: View
    private lateinit var addressBar: EditText
    private lateinit var menuButton: View
    private lateinit var progressBar: ProgressBar
    private lateinit var webContainer: FrameLayout
    private lateinit var id_FrameLayout_adp: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeMulLang(this)
        setContentView(R.layout.activity_browser)
        rootView = findViewById(R.id.browserRoot)
        addressBar = findViewById(R.id.addressBar)
        menuButton = findViewById(R.id.menuButton)
        progressBar = findViewById(R.id.progressBar)
        webContainer = findViewById(R.id.webContainer)
        id_FrameLayout_adp = findViewById(R.id.id_FrameLayout_adp)
        Common.manageAd(id_FrameLayout_adp, this, 0)
        // Only the keyboard's Go action loads the typed text; returning false leaves other editor
        // actions to the default handling.
        addressBar.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                loadUrl(toUrl(addressBar.text.toString().trim()))
                true
            } else false
        }
        menuButton.setOnClickListener { showMenu() }
        // The first tab has to exist before loadIntentUrl, since loadUrl writes into currentPage
        // and its WebView.
        openNewTab()
        loadIntentUrl(intent)
    }

    /**
     * When the activity is already running, a new VIEW intent loads into the current tab rather
     * than opening another tab.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        loadIntentUrl(intent)
    }

    // Opened as a browser (VIEW of an http or https address): that address loads.
    private fun loadIntentUrl(intent: Intent) {
        val url = intent.dataString
        // A null or non-web address, as on a plain launcher start, loads nothing, so the !! only
        // runs on a checked value.
        if (isHttp(url)) loadUrl(url!!)
    }

    private fun isHttp(url: String?) = URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)

    /**
     * An address loads as typed, with https:// put in front when it has no scheme; anything else,
     * e.g. "private browser", goes to the web search.
     */
    private fun toUrl(text: String): String =
        if (!Patterns.WEB_URL.matcher(text).matches()) SEARCH_URL + URLEncoder.encode(text, "UTF-8")
        else if (text.contains("://")) text else "https://$text"

    /**
     * The page URL and address bar are set at once, before onPageStarted later reports the address
     * the WebView actually loads, which may differ after a redirect.
     */
    private fun loadUrl(url: String) {
        currentPage.url = url
        addressBar.setText(url)
        currentPage.webView!!.loadUrl(url)
    }

    /**
     * Each client captures this tab's page in a closure, so callbacks from a tab that is no longer
     * current still update its own WebPage but leave the shared bars alone.
     */
    private fun openNewTab() {
        val page = WebPage()
        page.tab_text = getString(R.string.new_tab_title)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                page.url = url
                page.favIcon = favicon
                if (page == currentPage) addressBar.setText(url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                page.url = url
                page.title = view.title
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                page.progress = newProgress
                if (page == currentPage) {
                    progressBar.progress = newProgress
                    // The bar shows while loading and hides at 100, so a finished load leaves no
                    // bar behind.
                    progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                page.title = title
            }

            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                page.favIcon = icon
                // Every icon received is also written into the matching saved bookmark, if there
                // is one.
                saveBookmarkIcon(page)
            }
        }
        // Downloads pass the URL and MIME type to FileUtils; the other listener arguments are
        // ignored.
        webView.setDownloadListener { url, _, _, mimeType, _ -> FileUtils.downloadFile(this, url, mimeType) }
        page.webView = webView
        pages.add(page)
        currentPage = page
        // The previous tab's WebView is only detached from the container; its WebPage stays in
        // pages.
        webContainer.removeAllViews()
        webContainer.addView(webView)
        addressBar.setText("")
        progressBar.visibility = View.GONE
    }

    /**
     * The popup is built anew on each press, so its header, default-browser, desktop-site and
     * add-bookmark states reflect currentPage at that moment.
     */
    private fun showMenu() {
        val popupMenu = CustomPopupMenu(this, layoutInflater.inflate(R.layout.browser_popup_menu, null), this)
        popupMenu.updateHeaderView(currentPage)
        popupMenu.updateDefaultBrowser(Utils.isDefaultBrowser(this))
        popupMenu.updateDesktopSite(!currentPage.isMobileSite)
        // Add bookmark is offered only for http or https pages, which keeps currentPage.url
        // non-null when addBookmark runs.
        popupMenu.updateAddBookmark(isHttp(currentPage.url))
        popupMenu.show(rootView, menuButton)
    }

    override fun onMenuItemClick(view: View) {
        val webView = currentPage.webView!!
        when (view.id) {
            R.id.backMenuItem -> webView.goBack()
            R.id.forwardMenuItem -> webView.goForward()
            R.id.refreshMenuItem -> webView.reload()
            R.id.newTabMenuItem -> openNewTab()
            R.id.desktopSiteMenuItem -> {
                // A null user agent puts the WebView's own (mobile) one back.
                currentPage.isMobileSite = !currentPage.isMobileSite
                webView.settings.userAgentString = if (currentPage.isMobileSite) null else DESKTOP_USER_AGENT
                // Reloading requests the page again with the new user agent.
                webView.reload()
            }
            R.id.setAsDefaultMenuItem -> Utils.setAsDefaultBrowser(this)
            R.id.addbookmarkMenuItem -> addBookmark()
            R.id.bookmarksMenuItem -> startActivityForResult(Intent(this, BookMarksActivity::class.java), REQUEST_BOOKMARK)
            R.id.settingsMenuItem -> startActivity(Intent(this, Settings::class.java))
            R.id.aboutMenuItem -> startActivity(Intent(this, About::class.java))
            R.id.shareMenuItem -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, currentPage.url)
                startActivity(Intent.createChooser(shareIntent, getString(R.string.browser_share)))
            }
            R.id.rateUsMenuItem -> Utils.openStorePage(this)
            R.id.tutorialMenuItem -> AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.browser_tutorial)
                .setMessage(R.string.browser_tutorial_text)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    // The list holds each link once (BookMarks.equals compares links).
    private fun addBookmark() {
        // The menu shows this item only when isHttp(url) holds, so url is not null here.
        val url = currentPage.url!!
        val bookMarks = Utils.savedBookmarks(this)
        if (bookMarks.any { it.link == url }) return
        // The title falls back to the URL when the page has none, and the icon is PNG bytes or
        // null.
        bookMarks.add(BookMarks(currentPage.title ?: url, Uri.parse(url).host, url, iconBytes(currentPage.favIcon)))
        Utils.saveBookmarks(this, bookMarks)
        Utils.showToast(this, getString(R.string.browser_bookmark_added))
    }

    // A bookmarked page's icon is stored with its bookmark, and the bookmarks screen told to reload.
    private fun saveBookmarkIcon(page: WebPage) {
        val bookMarks = Utils.savedBookmarks(this)
        // Runs for every icon a tab receives; a page whose URL is not bookmarked returns before
        // anything is written.
        val bookMark = bookMarks.firstOrNull { it.link == page.url } ?: return
        bookMark.icon = iconBytes(page.favIcon)
        Utils.saveBookmarks(this, bookMarks)
        // The broadcast goes out only after the file is saved, so a receiver that reloads the list
        // sees the new icon.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("ACTION_ICON_RECEIVED"))
    }

    /**
     * Encodes the favicon as PNG, where the quality of 100 has no effect because PNG is lossless;
     * a null icon gives null.
     */
    private fun iconBytes(icon: Bitmap?): ByteArray? {
        if (icon == null) return null
        val stream = ByteArrayOutputStream()
        icon.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_BOOKMARK && resultCode == RESULT_OK) {
            // A result from the bookmarks screen loads into the current tab; the result is
            // expected to carry a link extra.
            loadUrl(data!!.getStringExtra("link")!!)
        }
    }

    /**
     * Back walks the current tab's history first, and the screen closes only once that history is
     * at its start.
     */
    override fun onBackPressed() {
        val webView = currentPage.webView!!
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
            finish()
        }
    }

    /**
     * SEARCH_URL gets the encoded query appended to it, DESKTOP_USER_AGENT replaces the WebView's
     * own agent while desktop site is on, and REQUEST_BOOKMARK tags the bookmarks screen's result.
     */
    companion object {
        const val SEARCH_URL = "https://duckduckgo.com/?q="
        const val DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
        private const val REQUEST_BOOKMARK = 101
    }
}
