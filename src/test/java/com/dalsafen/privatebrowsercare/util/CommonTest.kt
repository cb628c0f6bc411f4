/*
 * Checks shared helpers against a plain set-up Activity: banner and interstitial ad setup when no
 * ad can load, clipboard copy and read, and the progress dialog. Ad results arrive through posts
 * to the main looper, so each ad check drains it before asserting.
 */
package com.dalsafen.privatebrowsercare.util

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.dalsafen.privatebrowsercare.adblocker.util.ClipboardUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommonTest {
    /**
     * A fresh activity is built for each test, since the interstitial test finishes it.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun bannerFrameIsHiddenWhenNoAdLoads() {
        val frame = FrameLayout(activity)
        Common.manageAd(frame, activity, 0)
        // The banner view is added to the frame at once; after the failed load is delivered, the
        // frame is hidden.
        assertEquals(1, frame.childCount)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, frame.visibility)
    }

    @Test
    fun failedInterstitialFinishesTheActivityOnlyWhenAsked() {
        // adShowPasscode is global state; it is set first to see which call clears it.
        Constants.adShowPasscode = true
        Common.setupInterstitialAd(activity, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        // With false, a failed load leaves the activity running and the flag untouched.
        assertTrue(Constants.adShowPasscode)
        Common.setupInterstitialAd(activity, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // With true, the failure finishes the activity and clears the flag.
        assertFalse(Constants.adShowPasscode)
    }

    @Test
    fun clipboardCopiesPlainText() {
        // An empty clipboard reads as the empty string rather than null.
        assertFalse(ClipboardUtils.hasText(activity))
        assertEquals("", ClipboardUtils.getText(activity))
        ClipboardUtils.copyText(activity, "https://example.com")
        assertTrue(ClipboardUtils.hasText(activity))
        // getText returns a CharSequence, so it is turned into a String before comparing.
        assertEquals("https://example.com", ClipboardUtils.getText(activity).toString())
    }

    @Test
    fun progressDialogShowsUntilHidden() {
        utility.showProgress(activity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Hiding dismisses the same dialog instance that showProgress put up.
        utility.hideProgress(activity)
        assertFalse(dialog.isShowing)
    }
}
