/*
 * Shows one field for the recovery email, filled with the saved address when the screen is opened
 * to change it. Save checks the trimmed text against Android's email pattern. A mismatch marks the
 * field with an error and keeps the screen open, while a match is stored in Preferences.
 */
package com.dalsafen.privatebrowsercare.ui

import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.custom.BaseActivity
import com.dalsafen.privatebrowsercare.util.Preferences
import com.dalsafen.privatebrowsercare.util.Utils

/**
 * Enters or changes the recovery email. Only a valid address is saved; the screen then closes.
 */
class PasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeMulLang(this)
        setContentView(R.layout.activity_password)
        val recoveryEmail = findViewById<EditText>(R.id.recoveryEmail)
        // Settings sends isEmailChange, so the saved address is shown for editing.
        if (intent.getBooleanExtra("isEmailChange", false)) {
            recoveryEmail.setText(Preferences.recoveryEmail)
        }
        findViewById<Button>(R.id.saveEmail).setOnClickListener {
            val email = recoveryEmail.text.toString().trim()
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                recoveryEmail.error = getString(R.string.scr_invalid_email)
                return@setOnClickListener
            }
            Preferences.recoveryEmail = email
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Leaving with Back stores a time one second ahead of now as currentMiliSec.
        Preferences.setCurrentMiliSec(System.currentTimeMillis() + 1000)
        finish()
    }
}
