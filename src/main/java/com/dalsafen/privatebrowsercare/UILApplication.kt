/*
 * Application subclass that enables multidex before startup, keeps a static reference to itself
 * once created, and exposes a named private preferences file alongside the default preferences.
 */
package com.dalsafen.privatebrowsercare

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import androidx.multidex.MultiDex

class UILApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    private val pref : String = "pbc_app_pref"

    var isApplicationModified: Boolean = false

    /**
     * Looked up again on every access; mode 0 keeps the file private to the app.
     */
    val sharedPreferences: SharedPreferences
        get() = getSharedPreferences(pref, 0)

    val defaultSharedPreferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(this)


    companion object {
        private var instance: UILApplication? = null

        // Returns null until onCreate has run.
        fun getInstance(): UILApplication? {
            return instance
        }
    }

}
