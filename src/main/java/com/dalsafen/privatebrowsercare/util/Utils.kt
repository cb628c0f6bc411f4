/*
 * Collects helpers that the screens share. Language switching is keyed by a stored index, and
 * bookmarks are stored in a Java-serialized file. Further helpers check and set the default
 * browser, open mail, open the store page, and show toasts. The bookmark helpers always read the
 * whole list, change it in memory and write the whole list back, so each save replaces the file's
 * previous contents. Callers of showEditDialog and deleteBookmark learn that the change is done
 * only through OnProcessFinishedListener.
 */
package com.dalsafen.privatebrowsercare.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.listener.OnProcessFinishedListener
import com.dalsafen.privatebrowsercare.wrapper.BookMarks
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Locale

object Utils {
    /**
     * Name of the file in the app's files directory that holds the serialized ArrayList of
     * bookmarks.
     */
    private const val BOOK_MARKS_FILE = "BOOK_MARKS_SERIALIZE_FILE"

    /** Language codes in the order of language_arrays; "multilangcode" stores an index into it. */
    private val languageCodes = arrayOf("en", "ar", "pt", "de", "ru", "zh", "fr", "es", "el", "hi")

    /** Dialogs shown over the app's own screens take the plain application window type. */
    val windowType: Int = WindowManager.LayoutParams.TYPE_APPLICATION

    fun getLanguageSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("multilang", Context.MODE_PRIVATE)

    /**
     * An index past the array, for example 12, gives null, which changeLang turns into English.
     */
    fun getLangID(index: Int): String? = languageCodes.getOrNull(index)

    /** Applies the saved language to the context's resources. */
    fun changeMulLang(context: Context) {
        // Index 0 is the default, so without a saved choice the language is "en".
        changeLang(getLangID(getLanguageSharedPreferences(context).getInt("multilangcode", 0)), context)
    }

    fun changeLang(code: String?, context: Context) {
        val locale = Locale(code ?: "en")
        Locale.setDefault(locale)
        // The configuration is copied and the new locale set on the copy, which
        // updateConfiguration then applies to the resources.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }

    /** True when this app is what opens a web address. */
    fun isDefaultBrowser(context: Context): Boolean {
        // With MATCH_DEFAULT_ONLY, this resolves to the app that opens an http link without
        // asking. When the system would show a chooser instead, the resolved package is not this
        // app, so the result is false.
        val info = context.packageManager.resolveActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY)
        return info?.activityInfo?.packageName == context.packageName
    }

    /** Opens the system screen where the user picks the default browser. */
    fun setAsDefaultBrowser(activity: Activity) {
        // From Android N the default-apps settings screen opens; on older versions an http view
        // intent lets the system ask which app to use.
        activity.startActivity(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Intent(android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS)
            else Intent(Intent.ACTION_VIEW, Uri.parse("http://")))
    }

    /** Reads the object stored under name in the app's files; a missing file reads as an empty list. */
    fun getSerializedObject(context: Context, name: String): Any? {
        val file = File(context.filesDir, name)
        // This lets savedBookmarks' cast work before the first save has created the file.
        if (!file.exists()) return ArrayList<Any>()
        // use closes the stream even when readObject throws, and the exception still reaches the
        // caller.
        return ObjectInputStream(file.inputStream()).use { it.readObject() }
    }

    fun saveSerializedObject(context: Context, obj: Serializable, name: String) {
        // Each save overwrites the whole file with the given object.
        ObjectOutputStream(File(context.filesDir, name).outputStream()).use { it.writeObject(obj) }
    }

    /**
     * The cast is unchecked, so the file is taken to hold an ArrayList of BookMarks.
     */
    @Suppress("UNCHECKED_CAST")
    fun savedBookmarks(context: Context) =
        getSerializedObject(context, BOOK_MARKS_FILE) as ArrayList<BookMarks>

    fun saveBookmarks(context: Context, bookMarks: ArrayList<BookMarks>) =
        saveSerializedObject(context, bookMarks, BOOK_MARKS_FILE)

    /** Edits a bookmark's title and address, saves the list and reports false (not a delete). */
    fun showEditDialog(activity: Activity, bookMarks: BookMarks, listener: OnProcessFinishedListener) {
        val view = View.inflate(activity, R.layout.edit_bookmark_dialog, null)
        val title = view.findViewById<EditText>(R.id.editTitle)
        val link = view.findViewById<EditText>(R.id.editLink)
        title.setText(bookMarks.title)
        link.setText(bookMarks.link)
        AlertDialog.Builder(activity)
            .setTitle(R.string.edit_bookmark)
            .setView(view)
            .setPositiveButton(R.string.ok) { _, _ ->
                val list = savedBookmarks(activity)
                // The list is read again when OK is pressed, and the match is found with ==, which
                // calls BookMarks.equals against the object as it was when the dialog opened. With
                // no match, the list is saved unchanged.
                list.find { it == bookMarks }?.apply {
                    this.title = title.text.toString()
                    this.link = link.text.toString()
                    // The domain becomes the new link's host, or the whole link when it has none,
                    // as with "example.com/a" typed without a scheme.
                    domain = Uri.parse(this.link).host ?: this.link
                }
                saveBookmarks(activity, list)
                listener.processFinishedListener(false)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun deleteBookmark(activity: Activity, bookMarks: BookMarks, listener: OnProcessFinishedListener) {
        val list = savedBookmarks(activity)
        // remove also matches with equals. A bookmark that is not in the list removes nothing, yet
        // the list is still saved and true is reported.
        list.remove(bookMarks)
        saveBookmarks(activity, list)
        listener.processFinishedListener(true)
    }

    /** Opens the device's mail app with the passcode addressed to the recovery email. */
    fun sendEmail(activity: Activity) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Preferences.recoveryEmail))
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
            .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.passcode_mail_text, Preferences.passcode))
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.activity_dialog_title)))
    }

    /** Opens this app's store page, or its web page when no store app is installed. */
    fun openStorePage(activity: Activity) {
        with(activity) {
            val link =
                "market://details?id=" + packageName
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            // The store page opens in its own task and is kept out of history, so Back
            // returns here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            // The fallback web intent carries none of the flags set above.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "http://play.google.com/store/apps/details?id=" + packageName)
                    )
                )
            }
        }
    }

    fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /** The MIME type that the file's extension maps to, or null. */
    fun getMimeType(context: Context, file: File): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())

    /**
     * Before Android M, drawing overlays needed no runtime grant, so this is false there.
     */
    fun needsOverlayPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(context)
}
