package com.dalsafen.privatebrowsercare.ui

import android.widget.TextView
import com.dalsafen.privatebrowsercare.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @Test
    fun showsTheManifestVersionAndThisYear() {
        // setup() runs the activity through create, start and resume, so both views are filled
        // before they are read.
        val about = Robolectric.buildActivity(About::class.java).setup().get()
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.version_code).text.toString())
        val year = Calendar.getInstance()[Calendar.YEAR]
        // The expected year comes from the current clock, and the expected text keeps a trailing
        // space after it.
        assertEquals("Copyright © $year ", about.findViewById<TextView>(R.id.copyrighttext).text.toString())
    }
}
