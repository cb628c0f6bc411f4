/*
 * AppLockActivity subclass for tests that records callbacks instead of acting on them. successes
 * counts accepted PINs, failures keeps each reported attempt count, and forgotDialog holds the
 * dialog built from getForgotText. It finishes on success unless type is 0.
 */
package com.lib

import android.app.AlertDialog
import com.lib.managers.AppLockActivity

/**
 * A caller's PIN screen: start it with the intent extra "type"
 * (0 create, 1 disable, 2 change, 4 unlock).
 */
class ExampleLockActivity : AppLockActivity() {
    var successes = 0
    val failures = ArrayList<Int>()
    var forgotDialog: AlertDialog? = null

    override fun onPinSuccess(attempts: Int) {
        successes++
        // type is 0 here only after a change's old PIN was accepted: the new PIN comes next.
        if (type != 0) finish()
    }

    override fun onPinFailure(attempts: Int) {
        failures.add(attempts)
    }

    override fun showForgotDialog() {
        forgotDialog = AlertDialog.Builder(this)
            .setMessage(getForgotText())
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
