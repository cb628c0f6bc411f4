/*
 * Runs one fingerprint authentication at a time: startListening starts it with a fresh
 * CancellationSignal, and stopListening cancels it. The system then reports back here. A finger
 * that does not match only changes the message, while a match or an error ends the attempt, clears
 * the signal and is passed on to Callback. Instances come only from FingerprintUiHelperBuilder.
 */
package com.lib.managers

import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.widget.ImageView
import android.widget.TextView
import com.dalsafen.privatebrowsercare.R

/**
 * Listens for a fingerprint through FingerprintManager while started, shows its messages in the
 * text view and reports a match or an error to the callback.
 */
class FingerprintUiHelper private constructor(
    private val mFingerprintManager: FingerprintManager,
    private val mErrorTextView: TextView,
    private val mCallback: Callback
) : FingerprintManager.AuthenticationCallback() {
    private var mCancellationSignal: CancellationSignal? = null

    val isFingerprintAuthAvailable: Boolean
        get() = mFingerprintManager.isHardwareDetected && mFingerprintManager.hasEnrolledFingerprints()

    fun startListening() {
        // Without hardware or an enrolled finger, nothing starts and the text view keeps its text.
        if (!isFingerprintAuthAvailable) return
        mCancellationSignal = CancellationSignal()
        mFingerprintManager.authenticate(null, mCancellationSignal, 0, this, null)
        mErrorTextView.setText(R.string.pin_code_fingerprint_text)
    }

    fun stopListening() {
        // After a success or an error the signal is already null, so this call then changes
        // nothing.
        mCancellationSignal?.cancel()
        mCancellationSignal = null
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
        mCancellationSignal = null
        mCallback.onAuthenticated()
    }

    override fun onAuthenticationFailed() {
        mErrorTextView.setText(R.string.auth_fail)
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        mCancellationSignal = null
        mErrorTextView.text = errString
        mCallback.onError()
    }

    interface Callback {
        fun onAuthenticated()

        fun onError()
    }

    class FingerprintUiHelperBuilder(private val mFingerprintManager: FingerprintManager) {
        fun build(icon: ImageView, errorTextView: TextView, callback: Callback): FingerprintUiHelper {
            return FingerprintUiHelper(mFingerprintManager, errorTextView, callback)
        }
    }
}
