/*
 * Stores and checks the PIN in a private preferences file, alongside the time of last activity.
 * The two flags are kept in memory only, so they start as true and false on every new instance.
 */
package com.lib.managers

import android.content.Context

/**
 * The PIN lock's state. The passcode and the last active time are kept in the library's own
 * shared preferences, so they survive a restart.
 */
class AppLock(context: Context) {
    private val preferences = context.getSharedPreferences("com.lib.applock", Context.MODE_PRIVATE)
    var isFingerprintAuthEnabled = true
    var pinChallengeCancelled = false

    fun checkPasscode(passcode: String?): Boolean {
        val stored = preferences.getString(KEY_PASSCODE, null)
        // With no passcode stored, every check fails, including a check of null.
        return stored != null && stored == passcode
    }

    /** A null passcode clears it. */
    fun setPasscode(passcode: String?) {
        if (passcode == null) {
            preferences.edit().remove(KEY_PASSCODE).apply()
        } else {
            preferences.edit().putString(KEY_PASSCODE, passcode).apply()
        }
    }

    fun setLastActiveMillis() {
        // Records the current time in milliseconds since the epoch.
        preferences.edit().putLong(KEY_LAST_ACTIVE_MILLIS, System.currentTimeMillis()).apply()
    }

    companion object {
        private const val KEY_PASSCODE = "passcode"
        private const val KEY_LAST_ACTIVE_MILLIS = "last_active_millis"
    }
}
