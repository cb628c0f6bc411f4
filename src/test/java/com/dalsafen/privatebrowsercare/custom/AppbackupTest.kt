/*
 * Verifies that the manage-space screen measures the cache and clears it when its row is pressed.
 * Sizes are worked out off the main thread and posted back. Each check therefore polls through
 * waitFor, which drains the main looper between short sleeps until the label matches or the time
 * runs out.
 */
package com.dalsafen.privatebrowsercare.custom

import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import com.dalsafen.privatebrowsercare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppbackupTest {
    /** The sizes are measured on threads and an AsyncTask that post back to the main looper. */
    private fun waitFor(done: () -> Boolean) {
        // 500 rounds of 10 ms give roughly five seconds before failing with "timed out".
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun clearingTheCacheEmptiesItAndShowsTheNewSize() {
        val controller = Robolectric.buildActivity(Appbackup::class.java)
        // The file is written before setup, so the size measured at creation already includes its
        // 5000 bytes.
        val cached = File(controller.get().cacheDir, "page.bin")
        cached.writeBytes(ByteArray(5000))
        val screen = controller.setup().get()
        val label = screen.findViewById<TextView>(R.id.clear_cache)
        val row = screen.findViewById<View>(R.id.ll_clear_cache)
        // Builds the expected label as the screen shows it: the string resource, a space, then the
        // platform's formatted size.
        val sizeText = { n: Long -> screen.getString(R.string.cache_size_label) + " " + Formatter.formatFileSize(screen, n) }
        waitFor { label.text.toString() == sizeText(5000) }
        assertTrue(row.isEnabled)
        // Waits for the data label to leave its bare text too, so both measurements have reported
        // before the click.
        waitFor { screen.findViewById<TextView>(R.id.clear_data).text.toString() != screen.getString(R.string.data_size_label) }

        row.performClick()
        waitFor { label.text.toString() == sizeText(0) }
        assertFalse(cached.exists())
        // With nothing left to clear, the row is disabled.
        assertFalse(row.isEnabled)
    }
}
