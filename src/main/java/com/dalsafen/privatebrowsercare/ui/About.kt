package com.dalsafen.privatebrowsercare.ui

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.custom.BaseActivity
import com.dalsafen.privatebrowsercare.util.Preferences
import com.dalsafen.privatebrowsercare.util.Utils
import java.util.Calendar

class About : BaseActivity() {
    var aboutmain: RelativeLayout? = null
    private lateinit var versionTxt: TextView
    private lateinit var aboutLinkTxt: TextView
    private lateinit var copyrighttext: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeMulLang(this)
        setContentView(R.layout.about)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.about)
        aboutmain = findViewById(R.id.aboutmain)
        versionTxt = findViewById(R.id.version_code)
        aboutLinkTxt = findViewById(R.id.about_rb_link)
        copyrighttext = findViewById(R.id.copyrighttext)
        try {
            // Flag 0 asks for no extra package data, since only versionName is read; if the lookup
            // fails, the version text keeps its layout value.
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            versionTxt.text = resources.getString(R.string.version) + version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val year = Calendar.getInstance()[Calendar.YEAR]
        copyrighttext.text = resources.getString(R.string.copyright) + year + " "
        aboutLinkTxt.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy)))) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected menu item ends the screen here, not only up; the stored value is one second
        // ahead of now.
        Preferences.setCurrentMiliSec(System.currentTimeMillis() + 1000)
        finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Preferences.setCurrentMiliSec(System.currentTimeMillis() + 1000)
        finish()
    }
}
