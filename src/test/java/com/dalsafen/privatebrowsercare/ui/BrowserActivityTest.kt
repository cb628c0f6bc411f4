/*
 * Drives the browser screen through its address bar, overflow menu, WebView callbacks and download
 * handler. Each test starts from a freshly set-up activity. Helpers type an address and press Go,
 * open the popup menu to click an item, and read bookmarks back from storage, draining the main
 * looper so posted work has run. Assertions read what the WebView's Robolectric shadow recorded,
 * not real page loads.
 */
package com.dalsafen.privatebrowsercare.ui

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    private lateinit var activity: BrowserActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The page view is the first child of the web container, looked up afresh on each call.
     */
    private fun webView() = activity.findViewById<FrameLayout>(R.id.webContainer).getChildAt(0) as WebView

    /** Types text in the address bar, presses Go and returns what the WebView was asked to load. */
    private fun go(text: String): String? {
        val bar = activity.findViewById<EditText>(R.id.addressBar)
        bar.setText(text)
        bar.onEditorAction(EditorInfo.IME_ACTION_GO)
        // Returns the last URL handed to the WebView, or null if none was loaded.
        return shadowOf(webView()).lastLoadedUrl
    }

    /** Opens the overflow menu and returns one of its items. */
    private fun menuItem(id: Int): View {
        activity.findViewById<View>(R.id.menuButton).performClick()
        idle()
        // The menu is a popup window, so items are found in its content view rather than the
        // activity layout.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        return popup.contentView.findViewById(id)
    }

    private fun click(id: Int) {
        menuItem(id).performClick()
        idle()
    }

    private fun bookmarks() = Utils.savedBookmarks(activity)

    @Test
    fun userBookmarksAPageThenOpensItFromBookmarks() {
        // Before any page loads, adding a bookmark is disabled.
        assertFalse(menuItem(R.id.addbookmarkMenuItem).isEnabled)
        go("example.com")
        click(R.id.addbookmarkMenuItem)
        // Pressing it twice on the same page still leaves one bookmark.
        click(R.id.addbookmarkMenuItem)
        assertEquals(listOf("https://example.com"), bookmarks().map { it.link })
        assertEquals("example.com", bookmarks()[0].domain)

        // The page's icon arrives: the bookmark keeps it and the bookmarks screen is told.
        var told = false
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                told = true
            }
        }, IntentFilter("ACTION_ICON_RECEIVED"))
        // Delivering an icon through the chrome client updates the saved bookmark and sends
        // ACTION_ICON_RECEIVED as a local broadcast.
        shadowOf(webView()).webChromeClient.onReceivedIcon(webView(), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888))
        idle()
        assertNotNull(bookmarks()[0].icon)
        assertTrue(told)

        // Moving to another page first shows that the returned link, not the current page, decides
        // what loads.
        go("elsewhere.org")
        click(R.id.bookmarksMenuItem)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BookMarksActivity::class.java.name, started.intent.component!!.className)
        // Hands back the result shape BookMarksActivity sends: RESULT_OK and the link under
        // "link".
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("link", bookmarks()[0].link))
        assertEquals("https://example.com", shadowOf(webView()).lastLoadedUrl)
        assertEquals("https://example.com", activity.findViewById<EditText>(R.id.addressBar).text.toString())
    }

    @Test
    fun addressLoadsAsTypedOrOverHttpsAndWordsAreSearched() {
        assertEquals("http://example.com/a?b=1", go("http://example.com/a?b=1"))
        assertEquals("https://example.org/page", go("example.org/page"))
        assertEquals(BrowserActivity.SEARCH_URL + "private+browser", go("private browser"))
        assertEquals(BrowserActivity.SEARCH_URL + "kotlin", go("kotlin"))
    }

    @Test
    fun desktopSiteSwitchesUserAgentAndReloads() {
        go("example.com")
        // The default agent is kept so that switching back can be compared with it.
        val mobileAgent = webView().settings.userAgentString
        assertNotEquals(BrowserActivity.DESKTOP_USER_AGENT, mobileAgent)
        click(R.id.desktopSiteMenuItem)
        assertEquals(BrowserActivity.DESKTOP_USER_AGENT, webView().settings.userAgentString)
        // Each switch reloads the page once, so the count goes to 1, then 2.
        assertEquals(1, shadowOf(webView()).reloadInvocations)

        // Reopening the menu shows the item checked, and clicking it again restores the mobile
        // agent.
        val item = menuItem(R.id.desktopSiteMenuItem) as CheckBox
        assertTrue(item.isChecked)
        item.performClick()
        assertEquals(mobileAgent, webView().settings.userAgentString)
        assertEquals(2, shadowOf(webView()).reloadInvocations)
    }

    @Test
    fun downloadIsHandedToTheDownloadManager() {
        go("example.com")
        // The query stays in the request address but is dropped from the title, and the page host
        // becomes the description.
        shadowOf(webView()).downloadListener.onDownloadStart("https://example.com/files/report.pdf?v=2", "", "", "application/pdf", 10)
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("https://example.com/files/report.pdf?v=2", request.uri.toString())
        assertEquals("example.com", request.description)
        assertEquals("report.pdf", request.title)
        // No extension in the address and none known for the type: the name gets the default one.
        shadowOf(webView()).downloadListener.onDownloadStart("https://example.com/get", "", "", "application/x-unknown", 10)
        assertEquals(2, downloads.requestCount)
        assertEquals("get.bin", shadowOf(downloads.getRequest(1)).title)
    }
}
