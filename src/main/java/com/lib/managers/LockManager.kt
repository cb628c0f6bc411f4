/*
 * Keeps one lazily created LockManager, whose appLock stays null until enableAppLock sets it to an
 * AppLock bound to the application context.
 */
package com.lib.managers

import android.content.Context

/**
 * Holds the app's one AppLock; enableAppLock makes it.
 */
class LockManager<T : AppLockActivity> private constructor() {
    var appLock: AppLock? = null

    fun enableAppLock(context: Context, activityClass: Class<out AppLockActivity>) {
        appLock = AppLock(context.applicationContext)
    }

    companion object {
        private var mInstance: LockManager<AppLockActivity>? = null

        @Synchronized
        fun getInstance(): LockManager<*> {
            if (mInstance == null) {
                mInstance = LockManager()
            }
            return mInstance!!
        }
    }
}
