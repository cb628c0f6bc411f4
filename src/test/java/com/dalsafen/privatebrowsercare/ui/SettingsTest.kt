/*
 * Checks that picking a language in Settings stores the row index and restarts the app through
 * Splash. The browser that Splash then starts shows its text in the chosen language. The index is
 * kept under "multilangcode" in the language preferences that Utils exposes.
 */
package com.dalsafen.privatebrowsercare.ui

import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun languageDialogSavesTheCheckedRowAndRestartsThroughSplash() {
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
        // With no stored choice, English is shown.
        assertEquals("English", settings.findViewById<TextView>(R.id.changeLangCountry).text.toString())
        settings.findViewById<android.view.View>(R.id.changeLangLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val rows = dialog.findViewById<ListView>(R.id.listview)!!
        // Row 3 is German: UtilsTest maps index 3 to "de", and the German address-bar hint below
        // confirms it.
        rows.getChildAt(3).performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The checked row's index, not a language code, is what gets saved.
        assertEquals(3, Utils.getLanguageSharedPreferences(settings).getInt("multilangcode", 0))
        assertEquals(Splash::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertTrue(settings.isFinishing)

        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        // The browser is built from the intent Splash started, so it comes up under the saved
        // locale.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        assertEquals("Suchbegriff oder Webadresse eingeben", browser.findViewById<EditText>(R.id.addressBar).hint.toString())
    }
}
