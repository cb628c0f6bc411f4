/*
 * Runs the settings screen for choosing a display language, opening the default-browser choice,
 * turning the passcode lock on or off and changing it, editing the recovery email, and sharing,
 * rating or opening the privacy policy. onCreate binds the views, sends row taps to this
 * activity's onClick and wires the lock switch so each flip launches PasscodeLockActivity for a
 * result. onActivityResult writes the returned value into Preferences.isLockVisible and the
 * switch. onResume re-reads the default-browser status, lock state and recovery email on every
 * return. Picking a language stores its index, applies it and restarts the app through Splash.
 */
package com.dalsafen.privatebrowsercare.ui

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat

import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.adapter.FontArrayAdpter
import com.dalsafen.privatebrowsercare.custom.BaseActivity
import com.dalsafen.privatebrowsercare.util.Common
import com.dalsafen.privatebrowsercare.util.ListData
import com.dalsafen.privatebrowsercare.util.Preferences
import com.dalsafen.privatebrowsercare.util.Utils
import com.dalsafen.privatebrowsercare.utils.LOCK_TYPE

/**
 * Settings screen: language, default browser, passcode lock, recovery email and passcode, and
 * share, rate and privacy links. Both switches sit in the companion object, so the rest of the app
 * can reach them while this screen lives.
 */
class Settings : BaseActivity(), View.OnClickListener {

    private var languageAdapter: FontArrayAdpter? = null
    private var languageDialog: AlertDialog? = null
   /**
    * Request code used for both directions of the lock switch; onActivityResult acts only when the
    * returning request carries this same value.
    */
   var REQUEST_PASSCODE_SCREEN: Int = 1
    private var changeLangLayout: RelativeLayout? = null
    private var setAsDefaultLayout: RelativeLayout? = null
    private var aboutLayout: RelativeLayout? = null
    private var shareLayout: RelativeLayout? = null
    private var rateUsLayout: RelativeLayout? = null
    private var privacyPolicyLayout: RelativeLayout? = null
    private var language: TextView? = null
    private var sharedPreferences: SharedPreferences? = null
    /**
     * Row index into languageItem, read from "multilangcode" with a default of 0; the language
     * dialog also uses it to mark the checked row.
     */
    private var languageCode = 0
    /**
     * Empty until onCreate fills it from resources, so showSavedLanguage and openLanguageDialog
     * must not run before that.
     */
    private var languageItem = arrayOf<String>()
    private var recoveryEmailLayout: RelativeLayout? = null
    private var id_FrameLayout_adp: FrameLayout? = null
    private var recoveryPasscodeLayout: RelativeLayout? = null
    private var setPasscodeEnableLayout: RelativeLayout? = null
    private var changeRecoveryEmail: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView and the getString calls below, so any locale it sets is
        // already in place when the layout and title resolve their strings.
        Utils.changeMulLang(this)
        setContentView(R.layout.settings)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(getString(R.string.settings))
        languageItem = resources.getStringArray(R.array.language_arrays)
        language = findViewById(R.id.changeLangCountry)
        changeLangLayout = findViewById(R.id.changeLangLayout)
        setAsDefaultSwitch = findViewById(R.id.setAsDefaultSwitch)
        setAsDefaultLayout = findViewById(R.id.setAsDefaultLayout)
        aboutLayout = findViewById(R.id.aboutLayout)
        shareLayout = findViewById(R.id.shareLayout)
        rateUsLayout = findViewById(R.id.rateUsLayout)
        privacyPolicyLayout = findViewById(R.id.privacyPolicyLayout)
        recoveryEmailLayout = findViewById(R.id.RecoveryEmailLayout)
        recoveryPasscodeLayout = findViewById(R.id.recoveryPasscodeLayout)
        changeRecoveryEmail = findViewById(R.id.changeRecoveryEmail)
        setAsPasscodeEnableSwitch = findViewById(R.id.setAsPasscodeEnableSwitch)
        setPasscodeEnableLayout = findViewById(R.id.setPasscodeEnableLayout)
        id_FrameLayout_adp=findViewById(R.id.id_FrameLayout_adp)
        Common.manageAd(id_FrameLayout_adp!!, this, 0)


        // Sets the switch from the stored state before its listener is attached, so this first
        // assignment opens no passcode screen.
        if (Preferences.isLockVisible) {
            setAsPasscodeEnableSwitch!!.isChecked=true
        } else {
            setAsPasscodeEnableSwitch!!.isChecked=false
        }

        // The switch does not change the lock on its own. Either direction opens
        // PasscodeLockActivity, and the lock state is saved in onActivityResult once that screen
        // returns. Setting the switch back to the saved state opens nothing.
        setAsPasscodeEnableSwitch!!.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked == Preferences.isLockVisible) return@setOnCheckedChangeListener

                    if (isChecked) {

                            // The two branches differ only in "settingCodeScreen", which carries
                            // the requested state as the string "true" or "false"; the answer
                            // comes back as the "result" extra.
                            val intent = Intent(this, PasscodeLockActivity::class.java)
                            intent.putExtra("isClearStorage", false)
                            intent.putExtra("lock_type", LOCK_TYPE.UNLOCK)
                            intent.putExtra("isFromSettings", false)
                            intent.putExtra("settingCodeScreen", "true")
                            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            startActivityForResult(intent, REQUEST_PASSCODE_SCREEN)
                    } else {

                            val intent = Intent(this, PasscodeLockActivity::class.java)
                            intent.putExtra("isClearStorage", false)
                            intent.putExtra("lock_type", LOCK_TYPE.UNLOCK)
                            intent.putExtra("isFromSettings", false)
                            intent.putExtra("settingCodeScreen", "false")
                            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            startActivityForResult(intent, REQUEST_PASSCODE_SCREEN)

                    }
            }



            // Every row below is dispatched by view id in onClick; the lock row is driven by its
            // switch listener instead.
            changeLangLayout!!.setOnClickListener(this)
            setAsDefaultLayout!!.setOnClickListener(this)
            aboutLayout!!.setOnClickListener(this)
            shareLayout!!.setOnClickListener(this)
            rateUsLayout!!.setOnClickListener(this)
            privacyPolicyLayout!!.setOnClickListener(this)
            recoveryEmailLayout!!.setOnClickListener(this)
            recoveryPasscodeLayout!!.setOnClickListener(this)
            // Must come after the lookups above, since it writes into language and indexes
            // languageItem.
            showSavedLanguage()

    }

    /**
     * Also caches sharedPreferences, which the language dialog's OK button later writes to, so
     * this must run before that dialog can open. For example, a saved 2 shows languageItem[2], and
     * a fresh install shows the first entry.
     */
    private fun showSavedLanguage() {
        sharedPreferences = Utils.getLanguageSharedPreferences(this)
        languageCode = sharedPreferences!!.getInt("multilangcode", 0)
        language!!.text = languageItem[languageCode]
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either case shows the tap-to-add prompt
     * instead of an address.
     */
    private fun setData() {
        changeRecoveryEmail!!.text =
            if (TextUtils.isEmpty(Preferences.recoveryEmail)) getString(R.string.taptoaddemail) else Preferences.recoveryEmail
    }

    /**
     * Resyncs with changes made on other screens. Setting the lock switch to the stored value may
     * fire its listener, but the listener then sees equal states and returns without opening a
     * screen.
     */
    override fun onResume() {
        super.onResume()
        setAsDefaultSwitch!!.isChecked = Utils.isDefaultBrowser(this)
        setAsPasscodeEnableSwitch!!.isChecked=Preferences.isLockVisible
        setData()
    }

    /**
     * Any menu item, the Up arrow included, finishes the screen and stamps the current time in
     * Preferences.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        Preferences.setCurrentMiliSec(System.currentTimeMillis())
        return super.onOptionsItemSelected(item)
    }

    /**
     * Dispatches on the tapped row's view id; ids not listed fall through and do nothing.
     */
    override fun onClick(view: View) {


            when (view.id) {
                R.id.changeLangLayout -> openLanguageDialog()
                R.id.setAsDefaultLayout -> Utils.setAsDefaultBrowser(this)

                R.id.aboutLayout -> startActivity(Intent(this, About::class.java))
                R.id.setPasscodeEnableLayout -> Toast.makeText(this, "test", Toast.LENGTH_SHORT).show()
                R.id.shareLayout -> {
                    // The shared text is sharing_content followed by a store details link whose id
                    // is the running app's packageName, offered through a chooser.
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                        resources.getString(R.string.sharing_content) +
                            " https://play.google.com/store/apps/details?id=" + packageName)
                    startActivity(Intent.createChooser(shareIntent, "Share using"))
                }
                R.id.rateUsLayout -> Utils.openStorePage(this)
                R.id.privacyPolicyLayout -> {
                    // The privacy_policy string resource is parsed as the URI to view.
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy)))
                    startActivity(i)
                }
                R.id.RecoveryEmailLayout -> {
                    // Sets the permission flag before opening PasswordActivity in email-change
                    // mode; the new address appears through setData when this screen resumes.
                    Preferences.setPermission(true)
                    startActivity(
                        Intent(
                            this,
                            PasswordActivity::class.java
                        ).putExtra("isEmailChange", true)
                    )
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                R.id.recoveryPasscodeLayout -> {
                    // Opens PasscodeLockActivity in CHANGE_PASSWORD mode with plain startActivity,
                    // so no result comes back and the lock on/off state is not touched here.
                    Preferences.usePassCode()
                    val intent = Intent(this, PasscodeLockActivity::class.java)
                    intent.putExtra("lock_type", LOCK_TYPE.CHANGE_PASSWORD)
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    intent.putExtra("isClearStorage", false)
                    startActivity(intent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
      }


    /**
     * Android calls this before onResume when the passcode screen returns. The "result" string is
     * parsed with toBoolean, so only "true", in any case, counts as true. The switch is set before
     * the stored value, and the user's flip already put it in the requested state, so neither
     * outcome relaunches the screen. For example, enabling with result "false" moves the switch
     * back to false, which equals the still-stored false, so the listener returns early.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // See which child activity is calling us back.
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_PASSCODE_SCREEN) {
            if (resultCode == Activity.RESULT_OK) {
                val result = data!!.getStringExtra("result")
                setAsPasscodeEnableSwitch!!.setChecked(result.toBoolean())
                Preferences.isLockVisible = result.toBoolean()
                Log.e("result", result!!)
            }
            // The stored lock state stays as it was; the switch, left in its flipped position, is
            // put back by onResume.
            if (resultCode == Activity.RESULT_CANCELED) {
                Preferences.isLockVisible = Preferences.isLockVisible
            }
        }
    }




    /**
     * Unlike the Up path, the stamp here is one second, 1000 ms, ahead of the current time.
     */
    override fun onBackPressed() {
        Preferences.setCurrentMiliSec(System.currentTimeMillis() + 1000)
        finish()
        super.onBackPressed()
    }


    /**
     * Builds one row per language, all unchecked, then marks the saved one. The dialog has no
     * cancel button, so dismissing it leaves the saved language unchanged.
     */
    private fun openLanguageDialog() {
        val arrayList = ArrayList<ListData>()
        for (languageName in languageItem) {
            arrayList.add(ListData(languageName, false))
        }
        val inflater = layoutInflater
        val alert: View = inflater.inflate(R.layout.alert_list, null)
        val listview = alert.findViewById<ListView>(R.id.listview)
        // Mark the currently selected language in the list
        // (the saved index is its row: language_arrays and the language codes share one order).
        arrayList[languageCode].setVal(true)
        // The OK handler reads the user's pick back from this adapter through getCheckedItemPos.
        languageAdapter = FontArrayAdpter(arrayList, 1)
        listview.adapter = languageAdapter
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(R.string.select_ur_choice)
        builder.setMessage(resources.getString(R.string.app_restart_language))
        builder.setView(alert)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
            val checkedPos: Int = languageAdapter!!.getCheckedItemPos()
            // Saved under the same key showSavedLanguage reads, so the pick survives the restart.
            sharedPreferences!!.edit().putInt("multilangcode", checkedPos).apply()
            val languageCode: String? = Utils.getLangID(checkedPos)
            Utils.changeLang(languageCode, this@Settings)
            // Restarting through Splash and finishing this screen rebuilds the UI so the new
            // language takes effect.
            startActivity(Intent(this@Settings, Splash::class.java))
            finish()
        }
        languageDialog = builder.create()
        languageDialog!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets this screen's views go, unless a newer Settings already holds the fields.
        if (setAsPasscodeEnableSwitch?.context === this) {
            setAsDefaultSwitch = null
            setAsPasscodeEnableSwitch = null
        }
    }

    companion object {
        /**
         * Assigned in every onCreate, so the fields point at the newest Settings screen's views;
         * onResume and onActivityResult dereference them with !!.
         */
        var setAsDefaultSwitch: SwitchCompat? = null
        @JvmField
        var setAsPasscodeEnableSwitch: SwitchCompat? = null
    }
}
