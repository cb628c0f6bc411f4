/*
 * Forwards every launch to BrowserActivity once the saved language is applied. The referrer
 * request is started only while no referrer value has been stored. The new-task and clear-task
 * flags drop any browser screens already open, and finish removes the splash from the stack.
 */
package com.dalsafen.privatebrowsercare.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalsafen.privatebrowsercare.util.InstallReferrerHandler
import com.dalsafen.privatebrowsercare.util.Preferences
import com.dalsafen.privatebrowsercare.util.Utils

/**
 * The launcher: applies the saved language, sends the install referrer report until it has run
 * once, and hands over to the browser as a fresh task. Settings restarts the app through here.
 */
class Splash : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeMulLang(this)
        if (Preferences.getInstallReferrer().isEmpty()) {
            InstallReferrerHandler().getInstallReferrer(this)
        }
        startActivity(Intent(this, BrowserActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
