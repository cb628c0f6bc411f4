/*
 * Shows how much space the app's data directory and its cache take, and lets the user wipe either
 * one. onCreate sizes both on background threads, which post the readable sizes back to the UI and
 * enable a row only when its size is above zero. Tapping the cache row runs ClearDataAsync with
 * false, which deletes the cache and then measures it again. Tapping the data row asks for
 * confirmation and then runs ClearDataAsync with true, which wipes user data and finishes the
 * activity. Both paths share one progress dialog, shown before the task and dismissed after it.
 */
package com.dalsafen.privatebrowsercare.custom

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.UILApplication
import com.dalsafen.privatebrowsercare.utils.FileUtil
import java.io.File

class Appbackup : BaseActivity() {

    private var clear_data: TextView? = null
    private var clear_cache: TextView? = null
    /**
     * Created once in onCreate and reused by both clearing paths; its message is set just before
     * each task starts.
     */
    private var progressDialog: ProgressDialog? = null
    private var ll_clear_cache: LinearLayout? = null
    private var ll_clear_data: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_space)

        try {

            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = resources.getString(R.string.app_name)

            progressDialog = ProgressDialog(this)
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)

            ll_clear_data = findViewById(R.id.ll_clear_data)
            ll_clear_cache = findViewById(R.id.ll_clear_cache)

            clear_data = findViewById(R.id.clear_data)
            clear_cache = findViewById(R.id.clear_cache)

            // Both size readings run off the main thread and reach the views through
            // runOnUiThread, so the views must already be found when these start.
            AppDataThread().start()
            measureCacheSize()

            // logic in on click of app data
            ll_clear_data!!.setOnClickListener { showDeleteConfirmDialog() }

            // logic in on click of cache data
            ll_clear_cache!!.setOnClickListener(View.OnClickListener {
                Log.e("click", " clear_cache clicked  " + ll_clear_cache!!.isEnabled)
                progressDialog!!.setMessage("Clearing data...")
                // The cache directory is passed, but the false flag makes doInBackground call
                // deleteCache, which uses cacheDir itself; files[0] is read only in the catch
                // fallback on this path.
                ClearDataAsync(false).execute(cacheDir)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun deleteCache() {
        try {
            deleteDirCache(cacheDir)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Deletes a tree depth first and returns false at the first child that cannot be deleted,
     * leaving the rest in place. A plain file is deleted directly, and null or a path that is
     * neither file nor directory gives false.
     */
    fun deleteDirCache(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            return dir.delete()
        } else if (dir != null && dir.isFile) {
            return dir.delete()
        } else {
            return false
        }
    }

    // Deletes everything in the app directory except the native library folder
    fun clearApplicationData(appDir: File) {
        if (appDir.exists()) {
            val children = appDir.list()
            for (s in children) {
                // Entries are matched by name only, so any top-level entry called lib is kept.
                // Deletion results are ignored, so one failure does not stop the others.
                if (s != LIB_FOLDER) {
                    deleteDir(File(appDir, s))
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/$s DELETED *******************")
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun measureCacheSize() {
        Thread {
            val cacheFile = cacheDir
            val size = FileUtil.getFileSize(cacheFile)
            val readableSize = Formatter.formatFileSize(this@Appbackup, size)
            Log.e("cache data", "cache data $size")
            runOnUiThread {
                // The row is enabled only when the size is above zero, so an empty cache cannot be
                // cleared again until a later measurement finds data.
                ll_clear_cache!!.setEnabled(size > 0)
                clear_cache!!.text = getString(R.string.cache_size_label) + " " + readableSize
            }
        }.start()
    }

    inner class AppDataThread : Thread() {
        override fun run() {
            // The parent of filesDir is the app's data directory, so the reported size counts
            // everything under it, not only filesDir.
            val appDataDir = filesDir.parentFile
            val size = FileUtil.getFileSize(appDataDir)
            val readableSize = Formatter.formatFileSize(this@Appbackup, size)
            Log.e("app data", "app data $size")
            runOnUiThread {
                ll_clear_data!!.setEnabled(size > 0)
                clear_data!!.text = getString(R.string.data_size_label) + " " + readableSize
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_HOME) {        //Method to minimize the application

            moveTaskToBack(true)
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * isClearData selects the full wipe (true) or the cache-only clear (false); the first vararg
     * file is the directory used by the manual wipe.
     */
    inner class ClearDataAsync(var isClearData: Boolean) : AsyncTask<File, Void, Void>() {

        override fun onPreExecute() {
            super.onPreExecute()
            if (!progressDialog!!.isShowing) {
                progressDialog!!.show()
            }
        }

        override fun doInBackground(vararg files: File): Void? {
            try {
                if (isClearData) {
                    // From KITKAT on, the system clears all of the app's user data. That call also
                    // stops the app process, so onPostExecute may not run on this path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        val am = this@Appbackup.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        am.clearApplicationUserData()
                    } else {
                        // On older devices both preference stores are cleared, then the
                        // directory's entries other than lib are deleted, then
                        // FileUtil.deleteAllFiles runs on the same directory.
                        UILApplication.getInstance()!!.sharedPreferences.edit().clear().apply()
                        UILApplication.getInstance()!!.defaultSharedPreferences.edit().clear().apply()
                        clearApplicationData(files[0])
                        FileUtil.deleteAllFiles(files[0])
                    }
                } else {
                    deleteCache()
                }
            } catch (e: Exception) {
                // Any exception from either branch falls back to the manual wipe on files[0]. On
                // the cache path, files[0] is the cache directory, so the wipe acts there.
                UILApplication.getInstance()!!.sharedPreferences.edit().clear().apply()
                UILApplication.getInstance()!!.defaultSharedPreferences.edit().clear().apply()
                clearApplicationData(files[0])
                FileUtil.deleteAllFiles(files[0])
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            UILApplication.getInstance()!!.isApplicationModified = true
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }

            // After a full wipe the activity closes with a fade. After a cache clear it stays
            // open, and measureCacheSize refreshes the label and the row's enabled state.
            if (isClearData) {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                this@Appbackup.finish()
            } else {
                measureCacheSize()
            }

        }
    }


    private fun showDeleteConfirmDialog() {
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this@Appbackup)
        dialog.setTitle(resources.getString(R.string.del_confirm_title))
        dialog.setMessage(resources.getString(R.string.del_confirm_msg))
        dialog.setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
            Log.e("click", " cardview_clear_data clicked")
            progressDialog!!.setMessage("Clearing data...")
            // The data wipe receives the app's data directory, which only the pre-KITKAT and
            // fallback paths read.
            ClearDataAsync(true).execute(filesDir.parentFile)
        }
        dialog.setNegativeButton(resources.getString(R.string.cancel)) { _, _ -> }
        dialog.show()
    }

    /**
     * Replaces BaseActivity's back handling, which only records the time, so that back closes this
     * screen.
     */
    override fun onBackPressed() {
        this.finish()
    }

    companion object {

        private val TAG = "Appbackup"
        private val LIB_FOLDER = "lib"

        /**
         * Deletes children depth first and returns false at the first failure; a file or an empty
         * directory is deleted directly. The argument must be non-null.
         */
        fun deleteDir(dir: File?): Boolean {
            if (dir != null && dir.isDirectory) {
                val children = dir.list()
                for (i in children.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
            }
            return dir!!.delete()
        }

    }

}
