/*
 * Checks three building blocks used by the bookmarks, language and storage screens, each against
 * small fixtures under Robolectric's application context. The bookmarks adapter is driven through
 * successive filter queries on one list. The language adapter is driven through view creation and
 * clicks. The file helpers are run on a directory tree built in the app's files area.
 */
package com.dalsafen.privatebrowsercare.adapter

import android.widget.CheckedTextView
import android.widget.FrameLayout
import com.dalsafen.privatebrowsercare.custom.Appbackup
import com.dalsafen.privatebrowsercare.listener.OnItemClickListener
import com.dalsafen.privatebrowsercare.listener.OnProcessFinishedListener
import com.dalsafen.privatebrowsercare.util.ListData
import com.dalsafen.privatebrowsercare.utils.FileUtil
import com.dalsafen.privatebrowsercare.wrapper.BookMarks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Rules the bookmarks, settings and manage-space screens rest on. */
@RunWith(RobolectricTestRunner::class)
class ScreenRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bookmarksFilterMatchesTitleOrDomainAndEmptyQueryRestores() {
        val shown = mutableListOf(
            BookMarks("Example", "example.com", "https://example.com/", null),
            BookMarks("Free encyclopedia", "wikipedia.org", "https://wikipedia.org/", null))
        val listener = object : OnItemClickListener, OnProcessFinishedListener {
            override fun onItemClick(position: Int) {}
            override fun processFinishedListener(isdelete: Boolean) {}
        }
        val adapter = Bookmarks_Adapter(app, shown, listener)
        adapter.filter("wiki")
        // The adapter narrows the very list it was given, so the caller's list shows the matches:
        // "wiki" hits only the domain, "exam" the title and domain.
        assertEquals(listOf("Free encyclopedia"), shown.map { it.title })
        adapter.filter("exam")
        assertEquals(listOf("Example"), shown.map { it.title })
        adapter.filter("nothing")
        assertEquals(0, adapter.itemCount)
        // An empty query brings back both rows, so the adapter keeps the full set apart from the
        // shown list.
        adapter.filter("")
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun languageListKeepsOneRowChecked() {
        val rows = arrayListOf(ListData("a", false), ListData("b", true), ListData("c", false))
        val adapter = FontArrayAdpter(rows, 1)
        val parent = FrameLayout(app)
        assertTrue((adapter.getView(1, null, parent) as CheckedTextView).isChecked)
        // Clicking row 2 unchecks row 1 in the backing data, so one row stays checked.
        adapter.getView(2, null, parent).performClick()
        assertEquals(listOf(false, false, true), rows.map { it.getVal() })
        assertEquals(2, adapter.getCheckedItemPos())
        // Clearing the flag on the data alone moves the answer to 0, so the checked position is
        // read from the rows each time and falls back to 0 when none is set.
        rows[2].setVal(false)
        assertEquals(0, adapter.getCheckedItemPos())
    }

    @Test
    fun folderSizeCountsNestedFilesAndDeleteDirRemovesTheTree() {
        val root = File(app.filesDir, "made")
        File(root, "sub").mkdirs()
        File(root, "a.bin").writeBytes(ByteArray(100))
        File(root, "sub/b.bin").writeBytes(ByteArray(50))
        // 100 bytes at the top plus 50 in the subfolder give 150, so the size counts subfolders.
        assertEquals(150L, FileUtil.getFileSize(root))
        // A plain file, rather than a folder, is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { FileUtil.getFileSize(File(root, "a.bin")) }
        assertTrue(Appbackup.deleteDir(root))
        assertFalse(root.exists())
    }
}
