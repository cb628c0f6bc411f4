/*
 * Checks the passcode gate on a screen's restart: the lock screen is launched only when the stored
 * pause time is more than 500 ms old. The lock flag and a passcode are set first, because both are
 * global preferences that the restart reads.
 */
package com.dalsafen.privatebrowsercare.custom

import com.dalsafen.privatebrowsercare.ui.About
import com.dalsafen.privatebrowsercare.ui.PasscodeLockActivity
import com.dalsafen.privatebrowsercare.util.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @Test
    fun passcodeShowsOnlyWhenTheScreenStartsMoreThan500msAfterThePause() {
        Preferences.isLockVisible = true
        Preferences.passcode = "1234"
        // A time of now keeps the first restart inside the window, so nothing is started.
        Preferences.setCurrentMiliSec(System.currentTimeMillis())
        val about = Robolectric.buildActivity(About::class.java).setup()
        about.pause().stop().restart()
        assertNull(shadowOf(about.get()).nextStartedActivity)

        about.resume().pause().stop()
        // Set after pausing and 600 ms back, past the 500 ms limit, so this restart must open
        // PasscodeLockActivity.
        Preferences.setCurrentMiliSec(System.currentTimeMillis() - 600)
        about.restart()
        assertEquals(PasscodeLockActivity::class.java.name, shadowOf(about.get()).nextStartedActivity.component!!.className)
    }
}
