package com.dalsafen.privatebrowsercare.adblocker.util

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.widget.Toast
import com.dalsafen.privatebrowsercare.R

object FileUtils {

    //  Extracts all the appropriate data from arguments and passes it to the DownloadManager.
    fun downloadFile(context: Context, url: String, mimeType: String?): Long {
        try {
            // get filename and domain
            val fileTokens = url.split("/");
            val fileDefaultName = getFileName(fileTokens[fileTokens.size - 1]);
            val domain = fileTokens[2]

            var extension = MimeTypeMap.getFileExtensionFromUrl(url)
            // getFileExtensionFromUrl returns an empty string when the URL has no extension. The
            // MIME type then gives it, or "bin" when the type maps to none.
            if (extension == "") {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "bin"
            }

            val fileName = if (fileDefaultName.endsWith(".$extension")) fileDefaultName else fileDefaultName + "." + extension

            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            val source = Uri.parse(url)
            val request = DownloadManager.Request(source)
            request.setTitle(fileName)
            request.setMimeType(mimeType)
            request.setDescription(domain)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

            // Create the parent path if it doesn't exist
            val file = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!file.exists()) {
                file.mkdirs()
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            } else {
                request.setShowRunningNotification(true)
            }
            request.setVisibleInDownloadsUi(true)

            val downloadID = downloadManager.enqueue(request)

            Toast.makeText(context, context.getString(R.string.download_started), Toast.LENGTH_SHORT).show()

            return downloadID
        } catch (e: SecurityException) {
            throw SecurityException("No permission allowed: android.permission.WRITE_EXTERNAL_STORAGE")
        }

    }

    // Private method to extract appropriate name from url
    private fun getFileName(fileName: String): String {
        var fileName = fileName
        if (!TextUtils.isEmpty(fileName)) {
            var start = fileName.lastIndexOf('#')
            // To filter left hash url
            if (start > 0) {
                fileName = fileName.substring(0, start)
            }
            start = fileName.lastIndexOf('?')
            // To filter url
            if (start > 0) {
                fileName = fileName.substring(0, start)
            }
        } else {
            fileName = ""
        }
        return fileName
    }
}
