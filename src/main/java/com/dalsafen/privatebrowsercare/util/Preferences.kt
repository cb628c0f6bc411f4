/*
 * Wraps SharedPreferences in typed properties and getter and setter pairs, each tied to a fixed
 * key. A read falls back to a default when its key is absent: false, 0 or an empty string, with
 * only the fingerprint flag defaulting to true. Writes use apply, so they reach memory at once and
 * disk in the background. Every access goes through UILApplication.getInstance(), so the
 * application object must exist first.
 */
package com.dalsafen.privatebrowsercare.util

import android.content.SharedPreferences
import com.dalsafen.privatebrowsercare.UILApplication

/**
 * The app's stored settings. The passcode lives in the default shared preferences, where
 * PasscodeLockActivity.isPasscodeSetup reads it; every other value lives in the app's own file.
 */
object Preferences {
    /**
     * Looked up on every access rather than held in a field.
     */
    private val prefs: SharedPreferences
        get() = UILApplication.getInstance()!!.sharedPreferences

    var isLockVisible: Boolean
        get() = prefs.getBoolean("isLockVisible", false)
        set(value) = prefs.edit().putBoolean("isLockVisible", value).apply()

    fun getCurrentMiliSec(): Long = prefs.getLong("currentMiliSec", 0)

    fun setCurrentMiliSec(time: Long) = prefs.edit().putLong("currentMiliSec", time).apply()

    fun isPermission(): Boolean = prefs.getBoolean("permission", false)

    fun setPermission(permission: Boolean) = prefs.edit().putBoolean("permission", permission).apply()

    fun usePassCode() = prefs.edit().putBoolean("usePasscode", true).apply()

    fun setFingerPrint(fingerPrint: Boolean) = prefs.edit().putBoolean("fingerPrint", fingerPrint).apply()

    /**
     * Reads the same key setFingerPrint writes, and stays true until it is first set.
     */
    val isFirstTimeFingerPrint: Boolean
        get() = prefs.getBoolean("fingerPrint", true)

    var recoveryEmail: String
        get() = prefs.getString("recoveryEmail", "")!!
        set(value) = prefs.edit().putString("recoveryEmail", value).apply()

    fun skipRecoveryEmail(skip: Boolean) = prefs.edit().putBoolean("recoveryEmailSkipped", skip).apply()

    val isRecoveryEmailSkipped: Boolean
        get() = prefs.getBoolean("recoveryEmailSkipped", false)

    var passcode: String
        get() = UILApplication.getInstance()!!.defaultSharedPreferences.getString("Passcode", "")!!
        set(value) = UILApplication.getInstance()!!.defaultSharedPreferences.edit().putString("Passcode", value).apply()

    var lockTime: Long
        get() = prefs.getLong("lockTime", 0)
        set(value) = prefs.edit().putLong("lockTime", value).apply()

    fun getAutoIncrementId(): Long = prefs.getLong("autoIncrementId", 0)

    fun setAutoIncrementId(id: Long) = prefs.edit().putLong("autoIncrementId", id).apply()

    /**
     * Empty until setInstallReferrer stores a value; Splash starts the referrer request only while
     * this is empty.
     */
    fun getInstallReferrer(): String = prefs.getString("installReferrer", "")!!

    fun setInstallReferrer(value: String) = prefs.edit().putString("installReferrer", value).apply()
}
