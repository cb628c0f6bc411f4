/*
 * Wraps a file with the MIME type that Utils.getMimeType reports for it and three flags derived
 * from that type by substring checks.
 */
package com.dalsafen.privatebrowsercare.wrapper

import android.content.Context

import com.dalsafen.privatebrowsercare.util.Utils

import java.io.File

import kotlin.jvm.JvmStatic

//Represents media files contained in the folder (image, audio , video)
class Media(context: Context?, var file: File) {

    var mimeType: String?
    var isImage: Boolean
    var isVideo: Boolean
    var isAudio: Boolean

    init {
        // A null context makes the !! throw here, before any flag is set.
        mimeType = Utils.getMimeType(context!!, file)
        isImage = mimeType != null && mimeType!!.contains("image")
        isVideo = mimeType != null && mimeType!!.contains("video")
        // A null type leaves all three flags false; "application/ogg" counts as audio, while
        // "video/ogg" sets isVideo instead.
        isAudio = (mimeType != null
                && (mimeType!!.contains("audio") || mimeType!!.contains("application/ogg")))
    }

    override fun toString(): String {
        return "Media{" +
                "file=" + file +
                ", MimeType='" + mimeType + '\'' +
                ", isImage=" + isImage +
                ", isVideo=" + isVideo +
                ", isAudio=" + isAudio +
                '}'
    }

    companion object {

        @JvmStatic
        fun main(args: Array<String>) {
            val name = "image.jpg"
            // Takes the text after the last dot: "image.jpg" splits into [image, jpg] and prints
            // "jpg", and a name without a dot yields the whole name.
            val token = name.split(".")
            val extension = token[token.size - 1]
            println(extension)
        }
    }

    private fun isImageExtension(extension: String): Boolean {

        val imageExtensions = arrayOf("jpg", "png", "gif", "jpeg");
        for (i in imageExtensions.indices) {
            // Matching is by substring, so an extension such as "xpng" also returns true.
            if (extension.contains(imageExtensions[i])) {
                return true;
            }
        }
        return false;
    }
}
