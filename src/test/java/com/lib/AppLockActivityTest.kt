/*
 * Robolectric tests that drive ExampleLockActivity through its PIN flows: create and confirm,
 * disable, change, unlock by PIN, and unlock by fingerprint. Each test starts with LockManager
 * holding no AppLock, may seed a stored PIN, then opens the screen with a "type" extra. It taps
 * keyboard keys found by their labels and checks the step text, the dot views, and the callbacks
 * the activity recorded. isStored needs LockManager to hold an AppLock again by the time it is
 * called.
 */
package com.lib

import android.app.Activity
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dalsafen.privatebrowsercare.R
import com.lib.managers.LockManager
import com.lib.views.KeyboardView
import com.lib.views.PinCodeRoundView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppLockActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshProcess() {
        // A new process has no AppLock yet; the passcode is read back from shared preferences.
        LockManager.getInstance().appLock = null
    }

    /**
     * Saves a PIN through a temporary AppLock, so the screen under test must find it in storage.
     */
    private fun storedPin(pin: String) {
        LockManager.getInstance().enableAppLock(app, ExampleLockActivity::class.java)
        LockManager.getInstance().appLock!!.setPasscode(pin)
        // Dropping the AppLock here keeps the activity from reusing this in-memory instance.
        LockManager.getInstance().appLock = null
    }

    /**
     * The !! throws if no AppLock exists, so call this only after the activity has run.
     */
    private fun isStored(pin: String) = LockManager.getInstance().appLock!!.checkPasscode(pin)

    /**
     * Types follow ExampleLockActivity's KDoc. setup() runs create, start and resume, and idle()
     * then runs any main-thread work they posted, before the test asserts.
     */
    private fun open(type: Int): ExampleLockActivity {
        val intent = Intent(app, ExampleLockActivity::class.java).putExtra("type", type)
        val activity = Robolectric.buildActivity(ExampleLockActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Taps the keyboard's keys by their labels ("C" is Clear), then lets the 300 ms check run. */
    private fun ExampleLockActivity.press(keys: String) {
        val keyboard = findViewById<KeyboardView>(R.id.pin_code_keyboard_view)
        for (key in keys) {
            val found = ArrayList<View>()
            // 'C' maps to the localized clear label, and every other character is looked up by its
            // own digit text.
            keyboard.findViewsWithText(found, if (key == 'C') getString(R.string.pin_code_clear) else "$key",
                View.FIND_VIEWS_WITH_TEXT)
            // Requiring exactly one match makes an ambiguous or missing label fail the test
            // instead of tapping the wrong view.
            assertEquals(1, found.size)
            found[0].performClick()
        }
        // The idle runs once per call, after all the keys, so every key in the string lands before
        // the check.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
    }

    private fun ExampleLockActivity.step() = findViewById<TextView>(R.id.pin_code_step_textview).text.toString()

    @Test
    fun createThenConfirmStoresThePin_aWrongConfirmReturnsToCreate() {
        // Trace: 1234 then 4321 is a mismatch, reported as attempt 1, and the screen returns to
        // create; 1234 twice then stores the PIN and returns RESULT_OK.
        val activity = open(0)
        assertEquals("Create a 4-digit PIN", activity.step())
        activity.press("1234")
        assertEquals("Confirm your 4-digit PIN", activity.step())
        activity.press("4321")
        assertEquals(listOf(1), activity.failures)
        assertEquals("Create a 4-digit PIN", activity.step())

        activity.press("1234")
        activity.press("1234")
        assertTrue(isStored("1234"))
        assertEquals(1, activity.successes)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aKeyPressedRightAfterTheLastDigitIsIgnored() {
        val activity = open(0)
        // All five taps land before the 300 ms check, so the fifth key, arriving after four
        // digits, must change nothing.
        activity.press("12345")
        assertEquals("Confirm your 4-digit PIN", activity.step())
        assertTrue(activity.failures.isEmpty())
    }

    @Test
    fun unlockWithTheRightPin_dotsFollowTheKeysAndClear() {
        storedPin("1234")
        val activity = open(4)
        assertEquals("Enter your 4-digit PIN", activity.step())
        val dots = activity.findViewById<PinCodeRoundView>(R.id.pin_code_round_view)
        // After two keys, the first two of the four dots are selected.
        activity.press("12")
        assertEquals(4, dots.childCount)
        assertEquals(listOf(true, true, false, false), (0 until 4).map { dots.getChildAt(it).isSelected })
        // Clear is expected to drop one digit: 12 plus 9 gives 129, C leaves 12, and 34 completes
        // 1234.
        activity.press("9C34")
        assertEquals(1, activity.successes)
        assertTrue(activity.failures.isEmpty())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unlockWithAWrongPinFailsThreeTimesThenOffersForgot() {
        storedPin("1234")
        val activity = open(4)
        // Each wrong PIN reports its running attempt count, and the forgot dialog appears only on
        // the third.
        activity.press("0000")
        activity.press("0000")
        assertEquals(null, activity.forgotDialog)
        activity.press("0000")
        assertEquals(listOf(1, 2, 3), activity.failures)
        assertTrue(activity.forgotDialog!!.isShowing)
        assertEquals(0, activity.successes)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun unlockModesThreeDotMenuOffersForgot() {
        storedPin("1234")
        val activity = open(4)
        // The three-dot icon opens a popup whose first item is the forgot entry; invoking its
        // listener directly shows the dialog.
        activity.findViewById<View>(R.id.three_dot_icon).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(activity.getString(R.string.forgot_password_title), menu.menu.getItem(0).title)
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        assertTrue(activity.forgotDialog!!.isShowing)
    }

    @Test
    fun changeChecksTheOldPinFirst() {
        storedPin("1234")
        val activity = open(2)
        assertEquals("Enter your current 4-digit PIN", activity.step())
        // A wrong current PIN records a failure and keeps the screen on the current-PIN step.
        activity.press("5678")
        assertEquals(listOf(1), activity.failures)
        assertEquals("Enter your current 4-digit PIN", activity.step())

        activity.press("1234")
        assertEquals("Create a new 4-digit PIN", activity.step())
        // Accepting the old PIN switches type to 0, so onPinSuccess does not finish yet.
        assertFalse(activity.isFinishing)
        activity.press("5678")
        assertEquals("Confirm your 4-digit PIN", activity.step())
        activity.press("5678")
        // The new PIN replaces the old one rather than being stored beside it.
        assertTrue(isStored("5678"))
        assertFalse(isStored("1234"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun disableClearsThePin() {
        storedPin("1234")
        val activity = open(1)
        assertEquals("Enter your 4-digit PIN to turn it off", activity.step())
        // The correct PIN turns the lock off, so no passcode checks true afterwards.
        activity.press("1234")
        assertFalse(isStored("1234"))
        assertEquals(1, activity.successes)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unlockByAnEnrolledFingerprint() {
        storedPin("1234")
        // The shadow is set before the screen opens so the activity sees hardware and an enrolled
        // fingerprint; authenticationSucceeds then fires the callback the activity registered.
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        val activity = open(4)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pin_code_fingerprint_imageview).visibility)
        fingerprints.authenticationSucceeds()
        assertEquals(1, activity.successes)
        assertTrue(activity.isFinishing)
    }
}
