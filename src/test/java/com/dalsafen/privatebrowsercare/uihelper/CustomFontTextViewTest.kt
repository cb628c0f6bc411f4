/*
 * Checks the custom text view. A font file named in a layout is loaded from assets through
 * FontCache and shared by every view that names it. A view with no font name keeps the same
 * typeface as a plain AppCompatTextView.
 */
package com.dalsafen.privatebrowsercare.uihelper

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.dalsafen.privatebrowsercare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomFontTextViewTest {
    @Test
    fun fontNameFromLayoutLoadsTheAssetFontAndNoNameKeepsTheDefault() {
        // Inflating the menu needs the app theme, so the application is wrapped with BaseAppTheme.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.BaseAppTheme)
        val menu = LayoutInflater.from(context).inflate(R.layout.browser_popup_menu, null)
        val font = FontCache.getTypeface("DejaVuSans.ttf", context)
        assertNotNull(font)
        // assertSame shows that both views hold the object FontCache returns, so one typeface is
        // reused rather than loaded per view.
        assertSame(font, menu.findViewById<TextView>(R.id.aboutMenuItem).typeface)
        assertSame(font, menu.findViewById<TextView>(R.id.desktopSiteMenuItem).typeface)

        assertEquals(AppCompatTextView(context).typeface, CustomFontTextView(context).typeface)
    }
}
