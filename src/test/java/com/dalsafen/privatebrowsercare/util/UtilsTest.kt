/*
 * Checks Utils and related helpers. The stored language index drives both the app locale and the
 * checked row in the language dialog, and bookmarks survive serialization through edit and delete.
 * The forgot-passcode dialog mails the passcode to the recovery email, and Media classifies files
 * by extension. Bookmarks are stored as one serialized list under the file name below, and each
 * edit or delete rewrites it and reports to an OnProcessFinishedListener.
 */
package com.dalsafen.privatebrowsercare.util

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.adapter.FontArrayAdpter
import com.dalsafen.privatebrowsercare.listener.OnProcessFinishedListener
import com.dalsafen.privatebrowsercare.ui.PasscodeLockActivity
import com.dalsafen.privatebrowsercare.ui.Settings
import com.dalsafen.privatebrowsercare.utils.LOCK_TYPE
import com.dalsafen.privatebrowsercare.wrapper.BookMarks
import com.dalsafen.privatebrowsercare.wrapper.Media
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * The same file name BookMarksActivityTest seeds, so the bookmark tests share one store.
     */
    private val file = "BOOK_MARKS_SERIALIZE_FILE"

    @Test
    fun savedLanguageIndexMarksItsRowInSettingsAndSetsTheLocale() {
        // Position in this list is the stored index; each entry is the locale language expected
        // for it, so 3 gives "de".
        val codes = listOf("en", "ar", "pt", "de", "ru", "zh", "fr", "es", "el", "hi")
        for ((index, code) in codes.withIndex()) {
            val context = RuntimeEnvironment.getApplication()
            // commit writes synchronously, so the Settings built next reads the new index.
            Utils.getLanguageSharedPreferences(context).edit().putInt("multilangcode", index).commit()
            val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
            // The locale is applied when Settings is created, from the saved index alone.
            assertEquals(code, settings.resources.configuration.locales[0].language)
            settings.findViewById<android.view.View>(R.id.changeLangLayout).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val list = dialog.findViewById<ListView>(R.id.listview)!!
            // The dialog's adapter marks the same index as checked.
            assertEquals(index, (list.adapter as FontArrayAdpter).getCheckedItemPos())
            // Dismissed so the next round finds only its own dialog as the latest.
            dialog.dismiss()
        }
    }

    @Test
    fun bookmarksAreSavedEditedAndDeleted() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With no saved file yet, the store reads as an empty list.
        assertEquals(emptyList<BookMarks>(), Utils.getSerializedObject(activity, file))
        val first = BookMarks("Example", "example.com", "https://example.com/", null)
        // The second bookmark carries icon bytes, to show that editing another entry leaves them
        // intact.
        val second = BookMarks("Other", "other.org", "https://other.org/", byteArrayOf(1, 2))
        Utils.saveSerializedObject(activity, arrayListOf(first, second), file)
        val reported = mutableListOf<Boolean>()
        val listener = object : OnProcessFinishedListener {
            override fun processFinishedListener(isdelete: Boolean) {
                reported.add(isdelete)
            }
        }

        Utils.showEditDialog(activity, first, listener)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editTitle)!!.setText("Renamed")
        dialog.findViewById<EditText>(R.id.editLink)!!.setText("https://renamed.net/page")
        // The positive button saves the new title and link, and the domain is taken afresh from
        // the new link.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        var saved = Utils.getSerializedObject(activity, file) as List<BookMarks>
        assertEquals(listOf("Renamed", "Other"), saved.map { it.title })
        assertEquals("renamed.net", saved[0].domain)
        assertEquals(listOf(1.toByte(), 2.toByte()), saved[1].icon!!.toList())

        // Deleting "second" leaves only the renamed bookmark.
        Utils.deleteBookmark(activity, second, listener)
        saved = Utils.getSerializedObject(activity, file) as List<BookMarks>
        assertEquals(listOf("https://renamed.net/page"), saved.map { it.link })
        // The edit reported false and the delete true, in that order.
        assertEquals(listOf(false, true), reported)
    }

    @Test
    fun forgotPasscodeMailsItToTheRecoveryEmail() {
        Preferences.passcode = "4321"
        Preferences.recoveryEmail = "me@example.com"
        val intent = Intent(RuntimeEnvironment.getApplication(), PasscodeLockActivity::class.java)
            .putExtra("lock_type", LOCK_TYPE.UNLOCK)
        val activity = Robolectric.buildActivity(PasscodeLockActivity::class.java, intent).setup().get()
        // The dialog is opened directly; its OK button starts the mail.
        activity.showForgotDialog()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).findViewById<TextView>(R.id.txtOk).performClick()
        // The started intent wraps the mail intent under EXTRA_INTENT, so the inner one is
        // unpacked first.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:me@example.com", mail.dataString)
        // The body contains the stored passcode "4321".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("4321"))
    }

    @Test
    fun mediaFlagsFollowTheFileType() {
        val context = RuntimeEnvironment.getApplication()
        // The files are never created, so the flags come from the names alone.
        fun flags(name: String) = Media(context, File(name)).run { listOf(isImage, isVideo, isAudio) }
        // Upper-case "JPG" still counts as an image, so matching ignores case.
        assertEquals(listOf(true, false, false), flags("photo.JPG"))
        assertEquals(listOf(false, true, false), flags("clip.mp4"))
        assertEquals(listOf(false, false, true), flags("song.mp3"))
        // An unknown extension sets none of the three flags.
        assertEquals(listOf(false, false, false), flags("notes.unknownext"))
    }
}
