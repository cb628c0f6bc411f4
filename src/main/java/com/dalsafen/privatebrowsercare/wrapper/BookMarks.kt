/*
 * Serializable bookmark whose equality and hash depend only on link, so two bookmarks with the
 * same link match in sets and lookups whatever their title, domain or icon.
 */
package com.dalsafen.privatebrowsercare.wrapper

import android.util.Log

import com.dalsafen.privatebrowsercare.util.Preferences

import java.io.Serializable
import java.util.Objects

class BookMarks : Serializable {

    var title: String? = null
    var domain: String? = null
    var link: String? = null
    var icon: ByteArray? = null
    private val id: Long

    constructor(title: String?, domain: String?, link: String?, icon: ByteArray?) {
        this.title = title
        this.domain = domain
        this.link = link
        this.icon = icon
        // Each new bookmark reads the stored counter, takes the next value and writes it back; a
        // stored 7 gives id 8 and leaves 8 stored.
        this.id = Preferences.getAutoIncrementId() + 1
        Preferences.setAutoIncrementId(id)

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null ||  javaClass != other.javaClass) return false
        val that = other as BookMarks
        Log.e("id", "id ${that.id}")
        return link == that.link
    }

    override fun hashCode(): Int {
        return Objects.hash(link)
    }

    companion object {
        const val serialVersionUID = 5832063776451490808L
    }


}
