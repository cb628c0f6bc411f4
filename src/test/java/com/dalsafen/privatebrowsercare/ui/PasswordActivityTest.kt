/*
 * Checks the recovery-email screen opened from Settings. It shows the stored address and refuses
 * text that is not an email address by setting an error on the field. A valid address is saved to
 * Preferences, the screen finishes, and Settings shows the new value once it resumes.
 */
package com.dalsafen.privatebrowsercare.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.util.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PasswordActivityTest {
    @Test
    fun recoveryEmailFromSettingsIsSavedOnlyWhenValidAndShownInSettings() {
        Preferences.recoveryEmail = "old@example.com"
        val settingsController = Robolectric.buildActivity(Settings::class.java).setup()
        val settings = settingsController.get()
        settings.findViewById<View>(R.id.RecoveryEmailLayout).performClick()
        // Started with the exact intent Settings issued for the recovery-email row.
        val screen = Robolectric.buildActivity(PasswordActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val field = screen.findViewById<EditText>(R.id.recoveryEmail)
        assertEquals("old@example.com", field.text.toString())

        field.setText("not an address")
        screen.findViewById<View>(R.id.saveEmail).performClick()
        // An invalid address sets the field error, keeps the old stored value and keeps the screen
        // open.
        assertNotNull(field.error)
        assertEquals("old@example.com", Preferences.recoveryEmail)
        assertFalse(screen.isFinishing)

        field.setText("new@example.com")
        screen.findViewById<View>(R.id.saveEmail).performClick()
        assertEquals("new@example.com", Preferences.recoveryEmail)
        assertTrue(screen.isFinishing)
        // The resume lets Settings show the newly saved address.
        settingsController.pause().resume()
        assertEquals("new@example.com", settings.findViewById<TextView>(R.id.changeRecoveryEmail).text.toString())
    }
}
