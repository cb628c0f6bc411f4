/*
 * Measures and deletes directory trees on the device's file system. getFileSize and getFileLength
 * call each other to total the bytes under a directory, skipping entries that isSymlink reports as
 * links. deleteDirectory, deleteAllFiles and deleteEntry recurse the same way to empty a tree and
 * then remove the directory itself. Exceptions for a single entry are swallowed, so one failure
 * does not stop work on the other entries.
 */
package com.dalsafen.privatebrowsercare.utils

import android.util.Log

import java.io.File
import java.io.IOException

object FileUtil {

    /**
     * Get the file size in bytes from a file.
     *
     * @param file to retrieve size.
     * @return the file size.
     */
    @JvmStatic
    fun getFileSize(file: File): Long {
        requireDirectory(file)
        // requireDirectory throws unless the file is an existing directory; if listFiles still
        // returns null, the size is 0.
        val files = file.listFiles() ?: return 0
        var size: Long = 0

        for (f in files) {
            try {
                // Symbolic links are not counted
                if (!isSymlink(f)) {
                    size += getFileLength(f)

                    // Once the running total wraps past Long.MAX_VALUE it turns negative, so the
                    // loop stops and that negative sum is returned.
                    if (size < 0) break // Overflow
                }
            } catch (ex: Exception) {
            }

        }
        return size
    }

    fun getFileLength(file: File): Long {

        return when {

            !file.exists() -> 0
            // Directories recurse through getFileSize so nested sizes add up, and a missing file
            // counts as 0.
            file.isDirectory -> getFileSize(file)
            else -> file.length()
        }

    }

    private val separatorChar = File.separatorChar

    fun isWindows(): Boolean {
        return separatorChar == '\\'
    }

    // Returns true when the file is a symbolic link (always false on Windows-style separators)
    fun isSymlink(file: File?): Boolean {
        try {
            if (file == null) {
                throw NullPointerException("File must not be null")
            }
            if (isWindows()) {
                return false
            }
            var fileToTest = file
            if (fileToTest.getParent() != null) {
                // Only the parent is made canonical, so a link higher up the path does not make
                // this entry look like a link; the entry counts as a link only if it resolves to
                // some other place.
                fileToTest = File(fileToTest.getParentFile().getCanonicalFile(), fileToTest.getName())
            }
            return fileToTest.getCanonicalFile() != fileToTest.getAbsoluteFile()
        }
        catch (e: IOException)
        {
            // When a canonical path cannot be computed, the error is printed and the file is
            // treated as not a link.
            e.printStackTrace()
        }
        return false
    }

    private fun requireDirectory(file: File)
    {
        if (!file.exists()) {
            throw IllegalArgumentException("$file does not exist")
        }
        if (!file.isDirectory){
            throw IllegalArgumentException("$file is not a directory")
        }

    }

    fun deleteDirectory(file: File) {

        if (file.exists()) {

            // A linked directory is not followed, so only the link itself is removed and its
            // target's contents stay.
            if (!isSymlink(file)) {
                deleteAllFiles(file)
            }

            if (!file.delete()) {
                Log.e("couldn't delete", "couldn't delete")
            }

        }

    }

    @JvmStatic
    fun deleteAllFiles(file: File) {
        if (!file.exists()) {
            throw IllegalArgumentException("$file does not exist")
        }

        if (!file.isDirectory){
            throw IllegalArgumentException("$file is not a directory")
        }

        val files = file.listFiles()


        // Each entry is attempted even if an earlier one threw.
        for (entry in files!!) {
            try {
                deleteEntry(entry)
            } catch (ex: Exception) {
            }

        }

    }


    /**
     * Subdirectories recurse through deleteDirectory; plain files are deleted and a failed delete is
     * ignored.
     */
    fun deleteEntry(entry: File)
    {
        if (entry.isDirectory()) {
            deleteDirectory(entry)
        } else {

            if (entry.exists()) {
                entry.delete()
            }

    }

    }



}
