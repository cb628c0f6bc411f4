/*
 * Process-wide flags shared by the ad and passcode screens; both start false again in each new
 * process.
 */
package com.dalsafen.privatebrowsercare.util

object Constants {
    /** Set while a full-page ad shows, so BaseActivity skips one passcode check. */
    @JvmField
    var adShowPasscode = false

    /** Set when the passcode screen has let the user in. */
    @JvmField
    var openLock = false
}
