/*
 * Runs the 4-digit passcode screen: it reads the requested flow from the launching intent,
 * collects digits from the keypad view and moves a step state through UNLOCK, CREATE_PASSWORD and
 * CONFIRM_PASSWORD until the code is checked or saved. Each full entry goes from onKeyboardClick
 * to onPinCodeInputed, which compares or stores the code in Preferences and then calls success().
 * success() sets the activity result and finishes, or first asks for a recovery email. Biometric
 * prompts have two roles, chosen by isUnlock: unlocking directly, or proving identity on the
 * forgot-passcode path so a new code can be created. Dialogs share the alertDialog field, and
 * updateView clears the entry after a short delay so the keypad is reset before the next step.
 */
package com.dalsafen.privatebrowsercare.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lib.enums.KeyboardButtonEnum
import com.lib.interfaces.KeyboardButtonClickedListener
import com.lib.managers.FingerprintUiHelper
import com.lib.views.ForgotPasscodeMenu
import com.lib.views.KeyboardView
import com.lib.views.PinCodeRoundView
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.UILApplication
import com.dalsafen.privatebrowsercare.util.Common
import com.dalsafen.privatebrowsercare.util.Constants
import com.dalsafen.privatebrowsercare.util.Preferences
import com.dalsafen.privatebrowsercare.util.Utils
import com.dalsafen.privatebrowsercare.utils.LOCK_TYPE
import java.util.concurrent.Executor

/**
 * Passcode screen for unlocking, creating and confirming a 4-digit code. lock_type is the current
 * step, while requestedLockType keeps the flow that was asked for, so a CHANGE_PASSWORD request
 * can run as UNLOCK first and then CREATE_PASSWORD.
 */
class PasscodeLockActivity : AppCompatActivity(), KeyboardButtonClickedListener, FingerprintUiHelper.Callback {
    /**
     * Length of every code; it caps keypad input in onKeyboardClick and sets the number of dots in
     * the round view.
     */
    private val PASSCODE_LENGTH = 4
    /**
     * Set when the fourth digit triggers onPinCodeInputed, so the same full entry is not handled
     * twice. It is cleared again on the next key press, or after the shake animation's duration
     * inside updateView.
     */
    var isCleared = false

    // view
    private var pin_code_keyboard_view: KeyboardView? = null
    private var keyboardLayout: LinearLayout? = null
    private var three_dot_icon: ImageView? = null
    private var titleText: TextView? = null
    private var mPinCodeRoundView: PinCodeRoundView? = null

    private var mFingerprintImageView: ImageView? = null
    private var mFingerprintTextView: TextView? = null
    private var mFingerprintManager: FingerprintManager? = null
    private var mFingerprintUiHelper: FingerprintUiHelper? = null

    /**
     * Raw lock_type extra from the intent. Null means the caller passed no type, which is also the
     * condition for the first-time biometric prompt in onCreate.
     */
    private var unlock_by: LOCK_TYPE? = null
    /**
     * Current step of the flow, read by updateText, onPinCodeInputed and onBackPressed. It may
     * differ from requestedLockType while a change is in progress.
     */
    private var lock_type: LOCK_TYPE? = LOCK_TYPE.UNLOCK
    private var animation: Animation? = null

    // String that holds PIN code
    private var mPinCode = ""
    /**
     * First entry from the CREATE_PASSWORD step, compared with the second entry in
     * CONFIRM_PASSWORD.
     */
    private var mOldPinCode = ""
    private var isFromSettings = false

    /**
     * From the isClearStorage extra. When true, back returns RESULT_OK with an empty intent before
     * any step handling.
     */
    private var isClearStorage: Boolean = false
    // number of password attempts
    private var mAttempts = 0
    private var requestedLockType: LOCK_TYPE? = null
    private var alertDialog: AlertDialog? = null
    /**
     * Set by showBioMetric before the availability check, so it is true even if no prompt
     * appeared. success() then returns the isLockVisible result instead of the settingCodeScreen
     * extra.
     */
    var isBiometricRequested = false
    private var id_FrameLayout_adp: FrameLayout? = null
    /**
     * From the isLock extra. It hides the three-dot icon at start, reduces the forgot flow to the
     * too-many-attempts message, makes back go to the home screen and makes success() send the
     * lock-screen-closed broadcast.
     */
    private var isLock = false
    /**
     * Chooses what a biometric success does: true calls success() directly, false switches to
     * creating a new code. While true it also keeps a permanent lockout from opening an error
     * dialog.
     */
    private var isUnlock = false

    /**
     * Built once, on first use in showBioMetric, and reused. Its callback reads isUnlock when it
     * fires, not when it was built.
     */
    private var biometricPrompt: BiometricPrompt? = null
    private lateinit var executor: Executor
    private var promptInfo: BiometricPrompt.PromptInfo? = null

    /**
     * Reads the launch extras and settles both step fields before the views are set from them; the
     * biometric prompt and the title update run last.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //lang
        Utils.changeMulLang(this)

        // Passcode lock
        setContentView(R.layout.activity_passcode_lock)

        lock_type = intent.getSerializableExtra("lock_type") as LOCK_TYPE?
        isFromSettings = if (intent.hasExtra("isFromSettings")) {
            intent.getBooleanExtra("isFromSettings", false)
        } else {
            false
        }
        isClearStorage = intent.getBooleanExtra("isClearStorage", false)

        // unlock_by keeps the raw extra, including null, for the biometric check below, while
        // lock_type falls back to UNLOCK.
        unlock_by = lock_type

        if (unlock_by == null) {
            lock_type = LOCK_TYPE.UNLOCK
        }
        requestedLockType = lock_type
        // A change request first checks the current code, so the step starts at UNLOCK. For
        // example, the extra CHANGE_PASSWORD gives requestedLockType CHANGE_PASSWORD and lock_type
        // UNLOCK.
        lock_type =
            if (requestedLockType == LOCK_TYPE.CHANGE_PASSWORD) LOCK_TYPE.UNLOCK else lock_type

        animation = AnimationUtils.loadAnimation(this, R.anim.shake)
        // findViewById

        keyboardLayout = findViewById<LinearLayout>(R.id.keyboardLayout)
        titleText = findViewById<TextView>(R.id.titleText)
        pin_code_keyboard_view = findViewById(R.id.pin_code_keyboard_view)
        three_dot_icon = findViewById<ImageView>(R.id.three_dot_icon)
        mFingerprintTextView = findViewById(R.id.pin_code_fingerprint_textview)
        id_FrameLayout_adp = findViewById<FrameLayout>(R.id.id_FrameLayout_adp)
        Common.manageAd(id_FrameLayout_adp!!, this, 0)

        isLock = (intent != null
                && intent.hasExtra("isLock")
                && intent.getBooleanExtra("isLock", false))

        three_dot_icon!!.visibility = if (isLock) View.GONE else View.VISIBLE

        pin_code_keyboard_view!!.setKeyboardButtonClickedListener(this)

        mPinCodeRoundView = findViewById<PinCodeRoundView>(R.id.pin_code_round_view)
        mPinCodeRoundView!!.setPinLength(PASSCODE_LENGTH)

        // With no stored code, or when opened from settings, every request becomes creation,
        // overriding the change mapping above.
        if (!isPasscodeSetup() || isFromSettings) {
            lock_type = LOCK_TYPE.CREATE_PASSWORD
            requestedLockType = LOCK_TYPE.CREATE_PASSWORD
        }

        Log.e(
            "fingerprintauth",
            "------" + Preferences.isFirstTimeFingerPrint + "------------" + unlock_by
        )
        // Only when no lock_type extra was passed. isUnlock true makes a biometric success finish
        // the same way a correct code does.
        if (Preferences.isFirstTimeFingerPrint && unlock_by == null) {
            Log.e("fingerprintauth", "fingerprintauth")
            isUnlock = true
            showBioMetric()
        }

        // Runs after the step is final, so the title and the three-dot visibility match it.
        updateText()

        three_dot_icon!!.setOnClickListener(View.OnClickListener { showForgotPasscodeMenu() })
    }

    /**
     * Reads the Passcode key straight from the default shared preferences; an empty or missing
     * value counts as not set up.
     */
    private fun isPasscodeSetup(): Boolean {
        val preferences = UILApplication.getInstance()!!.defaultSharedPreferences
        val pass = preferences.getString("Passcode", "")!!
        return pass.isNotEmpty()
    }

    /**
     * Sets the title for the current step and shows the three-dot menu only in UNLOCK. Any other
     * value leaves the views unchanged.
     */
    private fun updateText() {

        when (lock_type) {
            LOCK_TYPE.UNLOCK -> {
                three_dot_icon!!.visibility = View.VISIBLE
                titleText!!.text = getString(R.string.enter_passcode)
            }
            LOCK_TYPE.CREATE_PASSWORD -> {
                three_dot_icon!!.visibility = View.GONE
                titleText!!.text = getString(R.string.create_passcode)
            }
            LOCK_TYPE.CONFIRM_PASSWORD -> {
                three_dot_icon!!.visibility = View.GONE
                titleText!!.text = getString(R.string.confirm_passcode)
            }
            else -> {}
        }
    }

    private fun showForgotPasscodeMenu() {
        // The menu's callback opens showForgotDialog.
        ForgotPasscodeMenu.show(this, three_dot_icon) { showForgotDialog() }
    }

    /*open forgot dialog based on what cases*/
    fun showForgotDialog() {
        // In locked mode no recovery is offered; the message's OK button sends the user to the
        // home screen.
        if (isLock) {
            showMessage(this@PasscodeLockActivity, getString(R.string.toomanyattempts))
            return
        }

        // Without a recovery email, recovery is possible only by biometrics. isBiometricAvailable
        // may show its own error dialog before these dialogs.
        if (TextUtils.isEmpty(Preferences.recoveryEmail) && !isBiometricAvailable()) {
            val title = getString(R.string.forgot_password_title)
            val message = getString(R.string.forgot_msg)
            showInformativeDialog(title, message, false)
            return
        } else if (TextUtils.isEmpty(Preferences.recoveryEmail) && isBiometricAvailable()) {
            val title =getString(R.string.forgot_password_title)
            val message =getString(R.string.auth_with_fingerprint)
            showInformativeDialog(title, message, true)
            return
        }

        // With a recovery email stored, this offers to send it; OK dismisses the dialog and hands
        // off to Utils.sendEmail.
        val builder = AlertDialog.Builder(this)
        val view = View.inflate(this, R.layout.send_email_dialog, null)
        builder.setView(view)

        // AD setup
        val id_FrameLayout_adp =
            view.findViewById<FrameLayout>(R.id.id_FrameLayout_adp)
        Common.manageAd(id_FrameLayout_adp, this, Gravity.BOTTOM)

        val messageView = view.findViewById<TextView>(R.id.titleMessage)
        val titleView = view.findViewById<TextView>(R.id.title)
        val txtOk = view.findViewById<TextView>(R.id.txtOk)
        val txtCancel = view.findViewById<TextView>(R.id.txtCancel)

        titleView.text = getString(R.string.activity_dialog_title)
        messageView.text = getString(R.string.activity_dialog_content)


        txtOk.setOnClickListener {
            alertDialog?.dismiss()
            Utils.sendEmail(this@PasscodeLockActivity)
        }

        txtCancel.setOnClickListener { alertDialog?.dismiss() }

        // Stored in the field so the click listeners above, which run later, dismiss this dialog.
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    /**
     * Non-cancelable message whose only button dismisses it and opens the home screen in a new
     * task. The window type comes from Utils.windowType and is applied before show().
     */
    fun showMessage(context: Context, msg: String?) {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) AlertDialog.Builder(
            context,
            android.R.style.Theme_Material_Light_Dialog_Alert
        ) else AlertDialog.Builder(context)
        builder.setMessage(msg)
        builder.setCancelable(false)
        builder.setPositiveButton("Ok") { dialog, id ->
            dialog.dismiss()
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(startMain)
        }
        val dialog = builder.create()
        dialog.window!!.setType(Utils.windowType)
        dialog.show()
    }

    /**
     * Returns true only for BIOMETRIC_SUCCESS. Each of the three listed errors shows an
     * informative dialog with an empty title before returning false; any other status returns
     * false without a dialog.
     */
    private fun isBiometricAvailable(): Boolean {
        val biometricManager = BiometricManager.from(this)
        Log.e("fingerprintauth ---- 1", "fingerprintauth" + biometricManager.canAuthenticate())
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                Log.e(
                    "fingerprintauth ---- 2",
                    "fingerprintauth" + biometricManager.canAuthenticate()
                )
                return true
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                val title = ""
                val message = getString(R.string.fingerprint_error_hw_not_available)
                showInformativeDialog(title, message, false)
                return false
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                val title = ""
                val message = getString(R.string.fingerprint_error_hw_not_available)
                showInformativeDialog(title, message, false)
                return false
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                val title =""
                val message = getString(R.string.fingerprint_error_no_fingerprints)
                showInformativeDialog(title, message, false)
                Log.e(
                    "fingerprintauth ---- 3",
                    "fingerprintauth" + biometricManager.canAuthenticate()
                )
                return false
            }
        }
        return false
    }

    /**
     * Shared dialog for plain messages and for the biometric offer. With isToAuthenticate, OK
     * reads yes and starts the prompt with isUnlock false; otherwise only the OK button is shown.
     */
    private fun showInformativeDialog(
        titletxt: String,
        msgtxt: String,
        isToAuthenticate: Boolean
    ) {
        val builder = AlertDialog.Builder(this)
        val view = View.inflate(this, R.layout.forgot_passcode_dialog, null)
        builder.setView(view)
        val id_FrameLayout_adp =
            view.findViewById<FrameLayout>(R.id.id_FrameLayout_adp)
        Common.manageAd(id_FrameLayout_adp, this, Gravity.BOTTOM)
        val titleLayout = view.findViewById<RelativeLayout>(R.id.titleLayout)
        val messageView = view.findViewById<TextView>(R.id.titleMessage)
        val titleView = view.findViewById<TextView>(R.id.title)

        // The title row is made visible only for a non-empty title, so the empty-titled errors
        // from isBiometricAvailable keep the layout's default.
        if (!TextUtils.isEmpty(titletxt)) {
            titleLayout.visibility = View.VISIBLE
        }
        val txtOk = view.findViewById<TextView>(R.id.txtOk)
        val txtCancel = view.findViewById<TextView>(R.id.txtCancel)
        titleView.setText(titletxt)
        messageView.text = msgtxt
        if (isToAuthenticate) {
            txtOk.text = getString(R.string.yes)
        } else {
            txtOk.text =getString(R.string.ok)
            txtCancel.visibility = View.GONE
        }
        // Each button closes its own dialog: an error dialog may still be open under a later one.
        val dialog = builder.create()
        txtOk.setOnClickListener {
            dialog.dismiss()
            if (isToAuthenticate) {
                isUnlock = false
                showBioMetric()
            }
        }
        txtCancel.setOnClickListener { dialog.dismiss() }
        // Replaces any earlier reference, so later alertDialog?.dismiss() calls reach only the
        // newest dialog.
        alertDialog = dialog
        alertDialog!!.show()
    }

    private fun showBioMetric() {
        // Marks the request first, then stops without a prompt if biometrics are unavailable.
        // isBiometricAvailable may already have shown an error dialog in that case.
        isBiometricRequested = true
        if (!isBiometricAvailable()) {
            Log.e("fingerprintauth ---- 4", "fingerprintauth")
            return
        }
        if (biometricPrompt == null) {
            Log.e(
                "fingerprintauth ---- 5",
                "fingerprintauth" + biometricPrompt
            )
            executor = ContextCompat.getMainExecutor(this)
            biometricPrompt = BiometricPrompt(this,
                executor, object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(
                        errorCode: Int,
                        errString: CharSequence
                    ) {
                        super.onAuthenticationError(errorCode, errString)
                        // Only a permanent lockout is reported on screen. Any other error, such as
                        // pressing the negative button, just hides the fingerprint text.
                        if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                            mFingerprintTextView!!.text = errString
                            mFingerprintTextView!!.visibility = View.VISIBLE
                            // During a direct unlock the text alone is shown; on the recovery path
                            // an error dialog is added.
                            if (!isUnlock)
                                showErrorMsg(errString.toString())
                        } else {
                            mFingerprintTextView!!.visibility = View.GONE
                        }

                    }

                    override fun onAuthenticationSucceeded(
                        result: BiometricPrompt.AuthenticationResult
                    ) {
                        super.onAuthenticationSucceeded(result)
                        Log.e("fingerprintauth ---- 7", "fingerprintauth")
                        // On a direct unlock, completes like a correct code. On the recovery path,
                        // skips checking the old code and starts creating a new one. Both step
                        // fields are set to CREATE_PASSWORD, so the later confirm toast says the
                        // passcode was set.
                        if (isUnlock) {
                            success()
                        } else {
                            lock_type = LOCK_TYPE.CREATE_PASSWORD
                            requestedLockType = LOCK_TYPE.CREATE_PASSWORD
                            mFingerprintTextView!!.visibility = View.GONE
                            updateView(true)
                            val title = getString(R.string.auth_success)
                            val message = getString(R.string.can_create_pattern)
                            showInformativeDialog(title, message, false)
                        }

                    }

                    override fun onAuthenticationFailed() {
                        super.onAuthenticationFailed()
                        // A rejected attempt leaves the prompt open and only shows this toast.
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.auth_fail), Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                })
            // Built together with the prompt, so the title and texts stay fixed for the activity's
            // lifetime.
            promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.fingerprint_auth))
                .setSubtitle(getString(R.string.auth_recover_pass))
                .setNegativeButtonText(getString(R.string.cancel))
                .build()
        }
        biometricPrompt!!.authenticate(promptInfo!!)
    }

    /**
     * Non-cancelable dialog whose single OK button only dismisses it. Any exception from building
     * or showing it is printed and ignored.
     */
    private fun showErrorMsg(msg: String?) {
        try {
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) AlertDialog.Builder(
                this,
                android.R.style.Theme_Material_Light_Dialog_Alert
            ) else AlertDialog.Builder(this)
            builder.setMessage(msg)
            builder.setCancelable(false)
            builder.setPositiveButton("Ok") { dialog, id -> dialog.dismiss() }
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Change displayed PIN code
     *
     * @param pinCode Current PIN code
     */
    private fun setPinCode(pinCode: String?) {
        mPinCode = pinCode!!
        // The round view shows as many filled dots as characters entered.
        mPinCodeRoundView!!.refresh(mPinCode.length)
    }

    /**
     * Check if inputed PIN code is correct
     *
     * @return True if correct, false otherwise
     */
    private val isPinCorrect: Boolean
        get() = Preferences.passcode == mPinCode

    /**
     * Update screen ui
     *
     * @param isTextUpdate Boolean used to handle update of text
     */
    private fun updateView(isTextUpdate: Boolean) {
        // After 300 ms the entry is cleared; isCleared is reset after a further delay equal to the
        // shake animation's duration. The title changes only when isTextUpdate is true, so failed
        // entries keep the current step's text.
        Handler().postDelayed({
            setPinCode("")
            Handler().postDelayed(
                { this@PasscodeLockActivity.isCleared = false },
                animation!!.duration
            )
            if (!isTextUpdate) {
                return@postDelayed
            }
            updateText()
        }, 300)
    }

    /**
     * When PIN code is inputed, this method swill handle all further actions
     */
    protected fun onPinCodeInputed() {
        // Runs once per full four-digit entry and acts on the current step.
        when (lock_type) {
            LOCK_TYPE.UNLOCK -> if (isPinCorrect) {
                mAttempts = 0
                unlockNextView()
            } else {
                // Wrong codes count up, and the third one resets the count and opens
                // showForgotDialog. For example, counts 1 and 2 only shake; 3 opens the dialog,
                // and the next wrong entry starts again at 1.
                ++mAttempts
                keyboardLayout!!.startAnimation(animation)
                updateView(false)

                if (mAttempts >= 3) {
                    mAttempts = 0
                    showForgotDialog()
                }
            }
            LOCK_TYPE.CREATE_PASSWORD -> {
                // Keeps the first entry for the confirm step.
                mOldPinCode = mPinCode
                this.lock_type = LOCK_TYPE.CONFIRM_PASSWORD
                // lock_type was just set to CONFIRM_PASSWORD, so this always passes GONE.
                setVisibilityOfFingerIcon(if (lock_type == LOCK_TYPE.UNLOCK) View.VISIBLE else View.GONE)
                updateView(true)
            }
            // A mismatch shakes and clears the entry but stays in CONFIRM_PASSWORD with
            // mOldPinCode unchanged, so the user retries only the second entry.
            LOCK_TYPE.CONFIRM_PASSWORD -> if (mOldPinCode == mPinCode) {
                setLockPin()
                updateView(false)
                // The toast depends on the requested flow: a change request says changed, anything
                // else says set.
                Utils.showToast(
                    this, if (requestedLockType == LOCK_TYPE.CHANGE_PASSWORD)
                        getString(R.string.passcode_changed) else
                            getString(R.string.passcode_set)
                )
                Preferences.usePassCode()
                success()
            } else {
                keyboardLayout!!.startAnimation(animation)
                updateView(false)
            }
            else -> {}
        }
    }

    /**
     * If password is correct, show next view
     */
    private fun unlockNextView() {
        // In a change flow, a correct current code leads to creating a new one instead of
        // finishing.
        if (requestedLockType == LOCK_TYPE.CHANGE_PASSWORD) {
            this.lock_type = LOCK_TYPE.CREATE_PASSWORD
            this.setVisibilityOfFingerIcon(View.GONE)
            updateView(true)
            return
        }
        // Writes mPinCode back as the passcode, then finishes through success().
        setLockPin()
        updateView(false)
        success()
    }

    /**
     * Sets activity result based on if pattern was entered successfully,
     * or request was canceled and finish activity
     */
    private fun success() {
        // Completing requires a recovery email or a recorded skip; otherwise showAlert asks for
        // one first.
        if (Preferences.isRecoveryEmailSkipped || Preferences.recoveryEmail!!.isNotEmpty()) {
            setVisibilityOfFingerIcon(View.GONE)
            Preferences.setCurrentMiliSec(System.currentTimeMillis())
            // In locked mode, listeners receive the lock-screen-closed action through the local
            // broadcast manager.
            if (isLock) {
                val intent = Intent("com.dalsafen.privatebrowsercare.action.ACTION_LOCK_SCREEN_CLOSED")
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(intent)
            }
            Log.e("testttt", "testttt")

            // isBiometricRequested is set once a biometric prompt was requested. In that case the
            // result carries isLockVisible as text rather than the settingCodeScreen extra.
            if ((!isFromSettings) &&
                (isBiometricRequested)
            ) {

                val resultIntent = Intent()
                resultIntent.putExtra(
                    "result",
                    Preferences.isLockVisible.toString()
                )
                // The settings switch is synced only when the caller passed a non-empty
                // settingCodeScreen extra.
                if (!TextUtils.isEmpty(
                        intent.getStringExtra(
                            "settingCodeScreen"
                        )
                    )
                ) {
                    Settings.setAsPasscodeEnableSwitch
                        ?.isChecked = Preferences.isLockVisible
                }
                Log.e(
                    "isVisible", Preferences.isLockVisible.toString() + ""
                )
                setResult(RESULT_OK, resultIntent)
                Constants.openLock = true
                finish()
                return
            }
            // Without a biometric request, the caller gets its own settingCodeScreen extra back as
            // the result. A launch from settings finishes with no result set, so the caller sees
            // the default canceled result.
            if (!isFromSettings) {
                val intent = Intent()
                intent.putExtra("result", getIntent().getStringExtra("settingCodeScreen"))
                Log.e("result", "" + getIntent().getStringExtra("settingCodeScreen"))
                setResult(RESULT_OK, intent)
                finish()
            } else {
                finish()
            }
        } else {
            showAlert()
        }
    }

    /*show dialog to ask for recovery email*/
    private fun showAlert() {
        // The passcode is set by now, so the caller gets its result whichever way the dialog ends.
        setResult(RESULT_OK, Intent().putExtra("result", intent.getStringExtra("settingCodeScreen")))
        // Both buttons record the skip, so the next success() no longer stops here.
        val builder = AlertDialog.Builder(this)
        val view = View.inflate(this, R.layout.recovery_email_dialog, null)
        builder.setView(view)
        val id_FrameLayout_adp =
            view.findViewById<FrameLayout>(R.id.id_FrameLayout_adp)
        Common.manageAd(id_FrameLayout_adp, this, Gravity.BOTTOM)
        val setup = view.findViewById<TextView>(R.id.txtSetup)
        val skip = view.findViewById<TextView>(R.id.txtSkip)
        setup.setOnClickListener {
            Preferences.skipRecoveryEmail(true)
            val i = Intent(
                this@PasscodeLockActivity,
                PasswordActivity::class.java
            )
            // Setting up an email continues in PasswordActivity, and this screen finishes.
            startActivity(i)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            Preferences.setCurrentMiliSec(System.currentTimeMillis())
            finish()
            alertDialog?.dismiss()
        }
        skip.setOnClickListener {
            Preferences.skipRecoveryEmail(true)
            // lockTime and the saved timestamp are both set 1000 ms ahead of now. The browser
            // start waits 150 ms after the dialog is dismissed.
            Preferences.lockTime = System.currentTimeMillis() + 1000
            alertDialog?.dismiss()
            Handler().postDelayed({
                val i = Intent(
                    this@PasscodeLockActivity,
                    BrowserActivity::class.java
                )
                i.putExtra("unlock", "unlock")
                startActivity(i)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                Preferences.setCurrentMiliSec(System.currentTimeMillis() + 1000)
                Constants.openLock = true
                finish()
            }, 150)
        }
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    private fun setLockPin() {
        // Clears and then writes the passcode; the stored value ends up as mPinCode.
        Preferences.passcode = ""
        Preferences.passcode = mPinCode
    }

    fun setVisibilityOfFingerIcon(visibility: Int) {
        // Does nothing while mFingerprintManager is null.
        if (mFingerprintManager == null) return
        try {
            // checked whether fingerprint is in setting or not
            val isFingerprintEnabled = visibility == View.VISIBLE &&
                UILApplication.getInstance()!!.defaultSharedPreferences.getBoolean(
                    "fingure_auth",
                    true
                )
            // The icon and text are shown, and the helper listens, only when VISIBLE is requested,
            // the fingure_auth preference is true (true when unset), hardware is detected and the
            // helper reports authentication available. Every other case stops listening and hides
            // both views.
            if (isFingerprintEnabled && mFingerprintManager!!.isHardwareDetected) {
                if (mFingerprintUiHelper!!.isFingerprintAuthAvailable) {
                    mFingerprintImageView!!.visibility = View.VISIBLE
                    mFingerprintTextView!!.visibility = View.VISIBLE
                    mFingerprintUiHelper!!.startListening()
                } else {
                    mFingerprintUiHelper!!.stopListening()
                    mFingerprintImageView!!.visibility = View.GONE
                    mFingerprintTextView!!.visibility = View.GONE
                }
            } else {
                mFingerprintUiHelper!!.stopListening()
                mFingerprintImageView!!.visibility = View.GONE
                mFingerprintTextView!!.visibility = View.GONE
            }
        } catch (e: SecurityException) {
            // A SecurityException from the fingerprint calls hides both views instead of
            // propagating.
            e.printStackTrace()
            mFingerprintImageView!!.visibility = View.GONE
            mFingerprintTextView!!.visibility = View.GONE
        }
    }

    override fun onKeyboardClick(keyboardButtonEnum: KeyboardButtonEnum?) {
        // Keys are taken only while fewer than four digits are entered, so presses during the
        // delay after a full entry are ignored. Example: "123" plus "4" gives "1234"; the clear
        // key turns "12" into "1" and leaves an empty code empty.
        if (mPinCode.length < PASSCODE_LENGTH) {
            isCleared = false
            val keyValue = keyboardButtonEnum!!.buttonValue
            if (keyValue == KeyboardButtonEnum.BUTTON_CLEAR.buttonValue) {
                if (mPinCode.isNotEmpty()) setPinCode(
                    mPinCode.substring(
                        0,
                        mPinCode.length - 1
                    )
                ) else setPinCode("")
            } else {
                setPinCode(mPinCode + keyValue)
            }
        }
        // isCleared keeps a full entry from being handled again before updateView clears it.
        if (mPinCode.length == PASSCODE_LENGTH && !isCleared) {
            isCleared = true
            onPinCodeInputed()
        }
    }

    override fun onAuthenticated() {
        // A fingerprint success from FingerprintUiHelper takes the same route as a correct code,
        // including the step to creation in a change flow.
        unlockNextView()
    }

    /**
     * No action on fingerprint error or ripple animation end.
     */
    override fun onError() {}
    override fun onRippleAnimationEnd() {}

    /**
     * Handle back button action on Activity.
     * Depending on the current state, steps back in the passcode flow,
     * returns to the caller or sends the app to the home screen.
     */
    override fun onBackPressed() {
        // Order matters: locked mode and clear-storage take priority over the steps, and the
        // confirm step goes back before the change and settings cases leave.
        if (isLock) {
            moveTaskToBack()
            return
        }
        if (isClearStorage) {
            setVisibilityOfFingerIcon(View.GONE)
            setResult(RESULT_OK, Intent())
            finish()
            return
        }
        // Backing out of confirmation returns to the first entry; mOldPinCode is replaced by the
        // next entry.
        if (lock_type == LOCK_TYPE.CONFIRM_PASSWORD) {
            lock_type = LOCK_TYPE.CREATE_PASSWORD
            setVisibilityOfFingerIcon(if (lock_type == LOCK_TYPE.UNLOCK) View.VISIBLE else View.GONE)
            updateView(true)
            return
        }
        // Change and settings flows save the current time and use the default back behaviour.
        if (requestedLockType == LOCK_TYPE.CHANGE_PASSWORD) {
            setVisibilityOfFingerIcon(View.GONE)
            Preferences.setCurrentMiliSec(System.currentTimeMillis())
            super.onBackPressed()
            return
        }
        if (isFromSettings) { //Android pattern enable from setting
            setVisibilityOfFingerIcon(View.GONE)
            Preferences.setCurrentMiliSec(System.currentTimeMillis())
            super.onBackPressed()
            return
        }

        /*setting set asPasscode enable switch when back button pressed*/
        if ((lock_type == LOCK_TYPE.UNLOCK) &&
            !TextUtils.isEmpty(intent.getStringExtra("settingCodeScreen"))
        ) {
            // An unlock started from the settings screen syncs the switch with isLockVisible and
            // finishes with no result set.
            Settings.setAsPasscodeEnableSwitch?.isChecked = Preferences.isLockVisible
            Preferences.setCurrentMiliSec(System.currentTimeMillis() + 1000)
            finish()
            return
        }

        // Every other case, including a plain unlock, hides the fingerprint views and goes to the
        // home screen.
        setVisibilityOfFingerIcon(View.GONE)
        moveTaskToBack()
    }

    private fun moveTaskToBack() {
        // Starts the home screen and then finishes, so this screen is not left behind.
        val startMain = Intent()
        startMain.action = Intent.ACTION_MAIN
        startMain.addCategory(Intent.CATEGORY_HOME)
        startActivity(startMain)
        finish()
    }

    override fun onStop() {
        // Finishing on every stop means the screen never resumes. A partly typed code or an open
        // dialog is dropped, and the caller gets whatever result was set so far.
        super.onStop()
        finish()
    }
}
