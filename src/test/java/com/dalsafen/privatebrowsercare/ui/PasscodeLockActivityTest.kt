/*
 * Walks the passcode screen through its create, confirm, unlock and change flows. It is reached
 * either from the Settings passcode switch or by an intent carrying "isClearStorage" and
 * optionally "lock_type". Passcode, recovery email and lock state live in the global Preferences
 * object, so each test seeds them first and reads them afterwards. Digits are typed by clicking
 * keypad buttons, and type() advances the main looper one second so the screen's delayed reset
 * runs before the next code.
 */
package com.dalsafen.privatebrowsercare.ui

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.util.Preferences
import com.dalsafen.privatebrowsercare.utils.LOCK_TYPE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PasscodeLockActivityTest {
    /**
     * Builds the screen from whatever intent started it, such as the one Settings asked to launch.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(PasscodeLockActivity::class.java, intent).setup().get()

    /**
     * Without lock_type, the screen asks to enter the stored passcode, as the unlock test shows.
     */
    private fun intent() = Intent(RuntimeEnvironment.getApplication(), PasscodeLockActivity::class.java).putExtra("isClearStorage", false)

    /** Presses the digit keys, then lets the screen's delayed reset (300 ms, then the shake) run. */
    private fun type(screen: Activity, code: String) {
        val keys = screen.findViewById<android.view.View>(R.id.pin_code_keyboard_view).touchables
        // Picks the keypad button labelled with the digit; a character with no button throws
        // NoSuchElementException.
        for (c in code) keys.first { it is Button && it.text == c.toString() }.performClick()
        // One second covers the 300 ms reset and the shake that follows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private fun assertTitle(screen: Activity, title: Int) =
        assertEquals(screen.getString(title), screen.findViewById<TextView>(R.id.titleText).text.toString())

    @Test
    fun settingsSwitchCreatesAndConfirmsAPasscodeAndTurnsTheLockOn() {
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
        val switch = settings.findViewById<SwitchCompat>(R.id.setAsPasscodeEnableSwitch)
        // With no passcode set, turning the switch on starts the passcode screen for a result
        // instead of flipping the lock at once.
        switch.performClick()
        val started = shadowOf(settings).nextStartedActivityForResult
        val screen = open(started.intent)
        assertTitle(screen, R.string.create_passcode)
        type(screen, "1234")
        assertTitle(screen, R.string.confirm_passcode)
        // A mismatched confirmation keeps the confirm title, saves nothing and leaves the screen
        // open for another try.
        type(screen, "9999")
        assertTitle(screen, R.string.confirm_passcode)
        assertEquals("", Preferences.passcode)
        assertFalse(screen.isFinishing)
        type(screen, "1234")
        // The passcode is saved on the matching confirmation, before the recovery-email prompt is
        // answered.
        assertEquals("1234", Preferences.passcode)
        // A new user is asked for a recovery email; skipping it still turns the lock on.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtSkip).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(screen.isFinishing)

        // Feeds the lock screen's result back to Settings, which then turns the lock on and checks
        // the switch.
        shadowOf(settings).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertTrue(Preferences.isLockVisible)
        assertTrue(switch.isChecked)
    }

    @Test
    fun backingOutOfTurningTheLockOffKeepsItOnAndOpensNoOtherPasscodeScreen() {
        Preferences.passcode = "1234"
        Preferences.isLockVisible = true
        // With the lock on and a passcode stored, pressing the switch asks for the current code
        // before turning it off.
        Preferences.setPermission(true)
        val controller = Robolectric.buildActivity(Settings::class.java).setup()
        val settings = controller.get()
        val switch = settings.findViewById<SwitchCompat>(R.id.setAsPasscodeEnableSwitch)
        switch.performClick()
        val started = shadowOf(settings).nextStartedActivityForResult
        val screen = open(started.intent)
        assertTitle(screen, R.string.enter_passcode)
        // Backing out finishes the screen without a correct entry.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        shadowOf(settings).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // After a pause and resume the switch stays checked and no second passcode screen is
        // launched.
        controller.pause().resume()
        assertTrue(switch.isChecked)
        assertTrue(Preferences.isLockVisible)
        assertNull(shadowOf(settings).nextStartedActivityForResult)
    }

    @Test
    fun threeWrongCodesOpenTheForgotDialogAndTheRightCodeUnlocks() {
        Preferences.passcode = "1234"
        Preferences.recoveryEmail = "me@example.com"
        // Fingerprint is off, so only the keypad is in play.
        Preferences.setFingerPrint(false)
        val screen = open(intent())
        assertTitle(screen, R.string.enter_passcode)
        type(screen, "1111")
        type(screen, "2222")
        // Two wrong codes show no dialog; the third opens the forgot-passcode dialog.
        assertNull(ShadowDialog.getLatestDialog())
        type(screen, "3333")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(screen.getString(R.string.activity_dialog_title), dialog.findViewById<TextView>(R.id.title).text.toString())
        // Cancelling closes the dialog but keeps the lock screen up, and the right code still
        // unlocks.
        dialog.findViewById<TextView>(R.id.txtCancel).performClick()
        assertFalse(screen.isFinishing)
        type(screen, "1234")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun changePasscodeAsksForTheOldThenTheNewCodeTwice() {
        Preferences.passcode = "1234"
        // With the recovery email skipped beforehand, the screen finishes right after
        // confirmation, with no email prompt.
        Preferences.skipRecoveryEmail(true)
        // CHANGE_PASSWORD checks the old code first, then runs create and confirm.
        val screen = open(intent().putExtra("lock_type", LOCK_TYPE.CHANGE_PASSWORD))
        assertTitle(screen, R.string.enter_passcode)
        type(screen, "1234")
        assertTitle(screen, R.string.create_passcode)
        type(screen, "5678")
        assertTitle(screen, R.string.confirm_passcode)
        type(screen, "5678")
        assertEquals("5678", Preferences.passcode)
        assertTrue(screen.isFinishing)
    }
}
