/*
 * Base for activities that show the passcode screen again after the app returns from the
 * background. onPause stores the current time, and onStart compares it with the present time. The
 * passcode screen opens when the lock is enabled, more than 500 ms have passed and no permission
 * flag is set. Appbackup opens it for a result, so an OK result finishes Appbackup as well.
 */
package com.dalsafen.privatebrowsercare.custom

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.dalsafen.privatebrowsercare.ui.PasscodeLockActivity
import com.dalsafen.privatebrowsercare.util.Constants
import com.dalsafen.privatebrowsercare.util.Preferences

abstract class BaseActivity : AppCompatActivity() {
    private val REQUEST_BACK_FROM_ACTIVITY: Int = 201
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onStart() {
        super.onStart()
        // Show the passcode screen when the app comes back after more than 500 ms in background
        Log.e("BaseActivity",  "jordan")
        // While adShowPasscode is true the check is skipped. onPause resets it, so the skip lasts
        // only until the next pause.
        if (Preferences.isLockVisible && !Constants.adShowPasscode) {
            Log.e("BaseActivity", "OnResume time " + (Preferences.getCurrentMiliSec() + 500 < System.currentTimeMillis())+" ispermission "+Preferences.isPermission())
            // Example: paused at 10000 ms and started at 10400 gives 10500 < 10400, false, so
            // there is no lock; a start at 10600 shows the lock.
            if (Preferences.getCurrentMiliSec() + 500 < System.currentTimeMillis() && !Preferences.isPermission()) {
                val isClearStorage = this is Appbackup
                Preferences.usePassCode()
                if (isClearStorage) {
                    startActivityForResult(Intent(this, PasscodeLockActivity::class.java).putExtra("isClearStorage", isClearStorage).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS),
                            REQUEST_BACK_FROM_ACTIVITY)
                } else {
                    startActivity(Intent(this, PasscodeLockActivity::class.java).putExtra("isClearStorage", isClearStorage).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS))
                }
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            // Both flags are reset on every start while the lock is enabled, so each one lets the
            // app pass only a single check.
            Preferences.setPermission(false)
            Preferences.setFingerPrint(false)
        }
    }

    override fun onPause() {
        super.onPause()
        Constants.adShowPasscode = false
        Preferences.setCurrentMiliSec(System.currentTimeMillis())
    }

    override fun onBackPressed() {
        // Only records the time and does not call super, so a subclass must close itself, as
        // Appbackup does.
        Preferences.setCurrentMiliSec(System.currentTimeMillis())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_HOME) {        //Method to minimize the application

            moveTaskToBack(true)
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from the passcode screen opened by Appbackup closes the calling activity
        // too.
        if (requestCode == REQUEST_BACK_FROM_ACTIVITY && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
