/*
 * A PIN-entry screen that runs the create, confirm, change, disable and unlock flows through a
 * numeric type. Keypad digits build a shared PIN string, and once it reaches pinLength it is
 * checked against, or saved to, the lock manager's app lock. onCreate and onNewIntent call
 * initLayout, which reads the type from the intent extras, resets PIN state and binds views;
 * onResume adds fingerprint listening and onPause stops it. The PIN, the old PIN, the dot view,
 * the lock manager and the success flag live in the companion object, so every instance shares
 * them. Subclasses decide what success, failure and the forgot dialog do.
 */
package com.lib.managers

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lib.PinActivity
import com.lib.enums.KeyboardButtonEnum
import com.lib.interfaces.KeyboardButtonClickedListener
import com.lib.views.ForgotPasscodeMenu
import com.lib.views.KeyboardView
import com.lib.views.PinCodeRoundView
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.UILApplication
import com.dalsafen.privatebrowsercare.util.Utils

import java.util.Arrays

abstract class AppLockActivity : PinActivity(), KeyboardButtonClickedListener, View.OnClickListener, FingerprintUiHelper.Callback {
    /**
     * Companion fields are shared by every instance, so initLayout in one instance resets the PIN
     * and rebinds the dot view that setPinCode refreshes for all of them.
     */
    companion object {
        val TAG = "AppLockActivity"
        val ACTION_CANCEL = TAG + ".actionCancelled"
        /**
         * Decides both how many dots are drawn and the length at which onKeyboardClick stops
         * taking keys and starts the check.
         */
        var pinLength = 4
        protected var mPinCodeRoundView: PinCodeRoundView? = null
        /**
         * Set by onPinCodeSuccess and read by finish to decide whether to stamp the app lock's
         * last-active time.
         */
        var isCodeSuccessful = false
        var mLockManager: LockManager<*>? = null
        var mPinCode: String? = null
        var mOldPinCode: String? = null

        /**
         * Needs mPinCodeRoundView to be bound by initLayout first, or the non-null assertion
         * throws; each call redraws the dots to the new length.
         */
        @Synchronized
        fun setPinCode(pinCode: String) {
            mPinCode = pinCode
            Log.e("setpin", "setpin length " + pinCode.length)
            mPinCodeRoundView!!.refresh(mPinCode!!.length);
        }
    }

    protected var mStepTextView: TextView? = null
    protected var tv: TextView? = null
    protected var mKeyboardView: KeyboardView? = null
    protected var three_dot_icon: ImageView? = null
    protected var mFingerprintManager: FingerprintManager? = null
    protected var mFingerprintImageView: ImageView? = null
    protected var mFingerprintTextView: TextView? = null
    protected var mFingerprintUiHelper: FingerprintUiHelper? = null
    // 0 create, 1 disable, 2 change, 3 confirm new pin, 4 unlock
    var type: Int = 4
        protected set
    /**
     * Keeps the type the screen was opened with, so step 3 can tell a change flow (2) from a first
     * creation after type has moved on.
     */
    protected var mTypeTemp: Int = 4
    /**
     * Set when the old PIN is verified in a change flow, so the type 0 prompt reads as create new;
     * getStepText clears it after one use.
     */
    protected var isChangePin = false
    /**
     * Starts at 1 and goes back to 1 after a success or after the forgot dialog, so it counts the
     * current try, not past failures.
     */
    protected var mAttempts = 1
    /**
     * Set true in onCreate so the first onResume skips a second initLayout; cleared there so later
     * resumes rebuild the layout.
     */
    var flag = false
    private var overlayNag: ViewGroup? = null
    var exit = false
    abstract fun onPinSuccess(attempts: Int)
    abstract fun onPinFailure(attempts: Int)
    abstract fun showForgotDialog()

    override fun onRippleAnimationEnd() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, which is why these lines come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(contentView)
        initLayout(intent)
        flag = true

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent lets onResume's package check read the new extras, not the ones
        // from the first launch.
        setIntent(intent)
        initLayout(intent)
    }

    override fun onResume() {
        super.onResume()
        try {
            if (!flag) {
                initLayout(intent)
            }
            flag = false
            initLayoutForFingerprint()
            // The overlay-permission banner appears only when a pkg extra names a package other
            // than system settings and the permission is still needed; an exception here, such as
            // overlayNag still null after a failed initLayout, is only printed.
            overlayNag!!.visibility = if (intent.hasExtra("pkg") && intent.getStringExtra("pkg") != "com.android.settings" && Utils.needsOverlayPermission(this)) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        // Listening restarts in onResume through initLayoutForFingerprint.
        if (mFingerprintUiHelper != null) {
            mFingerprintUiHelper!!.stopListening()
        }
    }

    protected fun initLayout(intent: Intent) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                overridePendingTransition(R.anim.nothing, R.anim.nothing)
            }
            val bundle = intent.extras
            // With no extras the previous type is kept, which is 4 (unlock) on a new instance.
            if (bundle != null) {
                type = bundle.getInt("type", 4)
                mTypeTemp = type
            }
            mLockManager = LockManager.getInstance()
            // Both PINs are cleared on every layout, so a new intent starts the flow again from
            // empty input.
            mPinCode = ""
            mOldPinCode = ""
            enableAppLockerIfDoesNotExist()
            val appLock = mLockManager!!.appLock!!
            // Marks this challenge as not cancelled each time the screen is laid out.
            appLock.pinChallengeCancelled = false
            mStepTextView = findViewById(R.id.pin_code_step_textview)

            mPinCodeRoundView = findViewById(R.id.pin_code_round_view)
            mPinCodeRoundView!!.setPinLength(AppLockActivity.pinLength)
            mKeyboardView = findViewById(R.id.pin_code_keyboard_view)
            mKeyboardView!!.setKeyboardButtonClickedListener(this)
            three_dot_icon = findViewById(R.id.three_dot_icon)
            val imageView = findViewById<ImageView>(R.id.pin_code_logo_imageview)

            // Shows the locked package's icon when one is named; an unknown package falls back to
            // the built-in icon.
            try {
                if (getIntent().hasExtra("pkg")) {
                    val pm = getPackageManager();
                    val pkg = getIntent().getStringExtra("pkg")
                    imageView.setImageDrawable(pm.getApplicationIcon(pkg!!))
                } else {
                    imageView.setImageResource(R.drawable.app_locker_small_icon)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                imageView.setImageResource(R.drawable.app_locker_small_icon)
            }

            overlayNag = findViewById(R.id.overlaynag)
            // Opens the system overlay-permission page for this app's own package.
            overlayNag!!.setOnClickListener(View.OnClickListener {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivityForResult(intent, 1010)
            })

            // The menu icon is only made visible for unlock; for other types it keeps its layout
            // default.
            if (type == 4) {
                three_dot_icon!!.visibility = View.VISIBLE
            }

            three_dot_icon!!.setOnClickListener() {
                showForgotPasscodeMenu()
            }

            setStepText()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected fun initLayoutForFingerprint() {
        mFingerprintImageView = findViewById(R.id.pin_code_fingerprint_imageview)
        mFingerprintTextView = findViewById(R.id.pin_code_fingerprint_textview)

        // Fingerprint is offered only for unlock on API 23 or later; every other path hides the
        // image and text.
        if (type == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintManager = getSystemService(FINGERPRINT_SERVICE) as FingerprintManager
            // The helper is built before the checks, so onPause can stop it even if listening
            // never started.
            mFingerprintUiHelper = FingerprintUiHelper.FingerprintUiHelperBuilder(mFingerprintManager!!).build(mFingerprintImageView!!, mFingerprintTextView!!, this)
            try {
                val preferences = UILApplication.getInstance()!!.defaultSharedPreferences
                // The preference defaults to true, so fingerprint is on until the user turns it
                // off.
                if (preferences.getBoolean("fingure_auth", true)) {
                    // Listening starts only if the hardware can authenticate and the app lock's
                    // own fingerprint setting is on.
                    if (mFingerprintManager != null && mFingerprintUiHelper!!.isFingerprintAuthAvailable && mLockManager!!.appLock!!.isFingerprintAuthEnabled) {
                        mFingerprintImageView!!.visibility = View.VISIBLE
                        mFingerprintTextView!!.visibility = View.VISIBLE
                        mFingerprintUiHelper!!.startListening()
                    } else {
                        mFingerprintImageView!!.visibility = View.GONE
                        mFingerprintTextView!!.visibility = View.GONE
                    }
                } else {
                    mFingerprintImageView!!.visibility = View.GONE
                    mFingerprintTextView!!.visibility = View.GONE
                }
            } catch (e: SecurityException) {
                mFingerprintImageView!!.visibility = View.GONE
                mFingerprintTextView!!.visibility = View.GONE
            } catch (e: Exception) {
                mFingerprintImageView!!.visibility = View.GONE
                mFingerprintTextView!!.visibility = View.GONE
            }

        } else {
            mFingerprintImageView!!.visibility = View.GONE
            mFingerprintTextView!!.visibility = View.GONE
        }
    }

    private fun enableAppLockerIfDoesNotExist() {
        try {
            // Exceptions are dropped here; if the app lock is still null afterwards, the non-null
            // assertion in initLayout throws and that method's catch ends the layout early.
            if (mLockManager!!.appLock == null) {
                mLockManager!!.enableAppLock(this, AppLockActivity::class.java)
            }
        } catch (e: Exception) {

        }
    }

    val customAppLockActivityClass: Class<out AppLockActivity>
        get() = javaClass

    fun setStepText() {
        mStepTextView!!.text = getStepText(type)
    }

    /**
     * Maps a type to its prompt, each formatted with pinLength. For 0 after a verified change, the
     * first call gives the create-new text and clears isChangePin, so a second call gives the
     * plain create text. Unknown types give null.
     */
    fun getStepText(reason: Int): String? {
        val text: String?
        when (reason) {
            0 -> {
                if (isChangePin) {
                    text = getString(R.string.pin_code_step_create_new, AppLockActivity.pinLength)
                    isChangePin = false
                } else {
                    text = getString(R.string.pin_code_step_create, AppLockActivity.pinLength)
                }
            }
            4 -> text = getString(R.string.pin_code_step_unlock, AppLockActivity.pinLength)
            1 -> text = getString(R.string.pin_code_step_disable, AppLockActivity.pinLength)
            2 -> text = getString(R.string.pin_code_step_change, AppLockActivity.pinLength)
            3 -> text = getString(R.string.pin_code_step_enable_confirm, AppLockActivity.pinLength)
            else -> text = null
        }
        return text
    }

    fun getForgotText(): String {
        return getString(R.string.pin_code_forgot_text)
    }

    override fun finish() {
        super.finish()
        // The last-active time is stamped only after a PIN or fingerprint success, then the
        // closing slide-down animation runs.
        if (AppLockActivity.isCodeSuccessful) {
            if (AppLockActivity.mLockManager != null) {
                val appLock = AppLockActivity.mLockManager!!.appLock
                if (appLock != null) {
                    appLock.setLastActiveMillis()
                }
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            overridePendingTransition(R.anim.nothing, R.anim.slide_down)
        }
    }

    override fun onKeyboardClick(keyboardButtonEnum: KeyboardButtonEnum?) {
        //ignore any button once the pin has reached max length
        if (AppLockActivity.mPinCode!!.length < AppLockActivity.pinLength) {
            val buttonValue = keyboardButtonEnum!!.buttonValue
            // Clear drops the last character: "12" becomes "1", and an empty PIN stays empty.
            if (buttonValue == KeyboardButtonEnum.BUTTON_CLEAR.buttonValue) {
                if (AppLockActivity.mPinCode!!.isNotEmpty()) {
                    AppLockActivity.setPinCode(AppLockActivity.mPinCode!!.substring(0, AppLockActivity.mPinCode!!.length - 1))
                } else {
                    AppLockActivity.setPinCode("")
                }
            } else {
                AppLockActivity.setPinCode(AppLockActivity.mPinCode + buttonValue)
            }
            if (AppLockActivity.mPinCode!!.length == AppLockActivity.pinLength) {
                // The 300 ms delay lets the last dot draw before the check runs on the main
                // thread.
                Handler().postDelayed({ onPinCodeInputed() }, 300)
            }
        }
    }

    protected fun onPinCodeInputed() {
        // Type is the flow state: 0 records a first entry and moves to 3, 3 compares it with a
        // second entry, 2 checks the old PIN and moves to 0, 1 checks and then clears the
        // passcode, and 4 only checks.
        when (type) {
            4 -> {
                val appLock = mLockManager!!.appLock!!
                if (appLock.checkPasscode(mPinCode)) {
                    setResult(Activity.RESULT_OK)
                    onPinCodeSuccess()
                } else {
                    onPinCodeError()
                }
            }
            1 -> {
                val appLock = mLockManager!!.appLock!!
                if (appLock.checkPasscode(mPinCode)) {
                    setResult(Activity.RESULT_OK)
                    mLockManager!!.appLock!!.setPasscode(null)
                    onPinCodeSuccess()
                } else {
                    onPinCodeError()
                }
            }
            0 -> {
                // Keeps the first entry for the confirm step and clears the input for the second
                // entry.
                mOldPinCode = mPinCode
                setPinCode("")
                type = 3
                setStepText()
            }
            2 -> {
                val appLock = mLockManager!!.appLock!!
                if (appLock.checkPasscode(mPinCode)) {
                    // After the old PIN checks out, the flow becomes a fresh create, with
                    // isChangePin giving it the new-PIN prompt.
                    type = 0
                    isChangePin = true
                    setStepText()
                    setPinCode("")
                    onPinCodeSuccess()
                } else {
                    onPinCodeError()
                }
            }
            // Entering "1234" and then "1243" does not match, so the saved first entry is dropped
            // and the flow returns to step 0.
            3 -> if (mPinCode == mOldPinCode) {
                setResult(Activity.RESULT_OK)

                val appLock = mLockManager!!.appLock!!
                appLock.setPasscode(mPinCode)
                val message = if (mTypeTemp == 2)
                    "Your passcode changed successfully."
                else
                    "Passcode set successfully."
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                onPinCodeSuccess()
                // Only a change flow closes itself here; after a first creation the subclass's
                // onPinSuccess decides what happens.
                if (mTypeTemp == 2) {
                    finish()
                }

            } else {
                mOldPinCode = ""
                setPinCode("")
                type = 0
                setStepText()
                onPinCodeError()
            }
        }
    }

    /**
     * A fingerprint match counts as a PIN success and always closes the screen.
     */
    override fun onAuthenticated() {
        setResult(Activity.RESULT_OK)
        onPinCodeSuccess()
        finish()
    }

    override fun onError() {
        Log.e(TAG, "Fingerprint READ ERROR!!!")
    }

    fun getBackableTypes(): List<Int> {
        // Types 2 (change) and 1 (disable).
        return Arrays.asList(2, 1)
    }

    protected fun onPinCodeError() {
        // The count is passed before it is incremented. On unlock, failures report 1, 2 and 3;
        // after the third, mAttempts is 4, so it resets to 1 and the forgot dialog opens.
        onPinFailure(mAttempts++)
        if (mAttempts>3 && type == 4) {
            mAttempts = 1
            showForgotDialog();
        }

        // Clears the PIN and shakes the keyboard on the UI thread.
        runOnUiThread {
            // Sets the shared field directly instead of calling setPinCode, then redraws the dots
            // itself.
            AppLockActivity.mPinCode = ""
            AppLockActivity.mPinCodeRoundView!!.refresh(AppLockActivity.mPinCode!!.length)
            val shake = AnimationUtils.loadAnimation(this@AppLockActivity, R.anim.shake)
            mKeyboardView!!.startAnimation(shake)
        }

    }

    protected fun onPinCodeSuccess() {
        AppLockActivity.isCodeSuccessful = true
        // Reports which try succeeded, e.g. 3 after two failures, then resets for the next prompt.
        onPinSuccess(mAttempts)
        mAttempts = 1
    }

    private fun showForgotPasscodeMenu() {
        // The menu is anchored to the three-dot icon, and its action opens the same forgot dialog
        // as the three failed unlocks.
        ForgotPasscodeMenu.show(this, three_dot_icon) { showForgotDialog() }
    }

    val contentView:Int
        get() {
            // Read by onCreate for setContentView.
            return R.layout.activity_pin_code;
        }

    override fun onClick(view: View) {
        // Any click routed to this listener opens the forgot dialog.
        showForgotDialog();
    }

    /**
     * super is not called, so the back key never leaves this screen.
     */
    override fun onBackPressed() {

    }
}
