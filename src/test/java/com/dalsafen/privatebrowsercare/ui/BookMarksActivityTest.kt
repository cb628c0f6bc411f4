/*
 * Runs the bookmarks screen end to end. Bookmarks serialized to storage are listed and a query
 * narrows them. Tapping one returns its link to the caller and closes the screen.
 */
package com.dalsafen.privatebrowsercare.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.util.Utils
import com.dalsafen.privatebrowsercare.wrapper.BookMarks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookMarksActivityTest {
    @Test
    fun listsSavedBookmarksFiltersAndReturnsThePickedLink() {
        // Same file name the screen loads from; saving before buildActivity makes the list present
        // at creation.
        Utils.saveSerializedObject(RuntimeEnvironment.getApplication(), ArrayList(listOf(
            BookMarks("Example", "example.com", "https://example.com/", null),
            BookMarks("Free encyclopedia", "wikipedia.org", "https://wikipedia.org/", null))), "BOOK_MARKS_SERIALIZE_FILE")
        val activity = Robolectric.buildActivity(BookMarksActivity::class.java).setup().get()
        // Loading is posted to the main looper, so it is drained before counting rows.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        // With saved bookmarks, the empty-state view is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nobookmarks).visibility)

        // The upper-case "WIKI" still matches "wikipedia.org", so filtering ignores case.
        activity.adapter!!.filter("WIKI")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The result is RESULT_OK with the link under "link", the same shape BrowserActivityTest
        // feeds back to the browser.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("https://wikipedia.org/", shadowOf(activity).resultIntent.getStringExtra("link"))
        assertTrue(activity.isFinishing)
    }
}
