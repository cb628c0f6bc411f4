/*
 * Runs the app from its launcher entry under Robolectric. startFromLauncher follows each activity
 * that finishes to the one it started, which covers Splash handing over to BrowserActivity. One
 * test checks that the screen that stays is the browser and saves a picture of it. The other
 * installs a fake Play Store referrer service and checks that the referrer is asked for only once
 * across two launches.
 */
package com.dalsafen.privatebrowsercare

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.dalsafen.privatebrowsercare.ui.BrowserActivity
import com.dalsafen.privatebrowsercare.util.Preferences
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    private val app = RuntimeEnvironment.getApplication() as UILApplication

    /** Starts what the launcher starts and follows each started screen to the first one that stays. */
    private fun startFromLauncher(): Activity {
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        while (true) {
            // setup runs create through resume and makes the activity visible, so Splash's
            // onCreate has already started the next screen.
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            if (!activity.isFinishing) return activity
            // The intent the finished screen started drives the next pass, for example Splash's
            // intent for BrowserActivity.
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun launcherOpensTheBrowserScreen() {
        val activity = startFromLauncher()
        assertTrue(activity is BrowserActivity)
        val view = activity.window.decorView
        // The bitmap takes the decor view's size, which the Config qualifiers set to a 360dp by
        // 640dp xhdpi screen.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun installReferrerIsReportedOnceAcrossStarts() {
        // A Play Store that answers the referrer service, as on a device.
        var asked = 0
        // This is the fake store's component, and the intent filter below lets a bind for the
        // referrer action resolve to it.
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = store.packageName
            versionCode = 80837300
        })
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = store.packageName
            name = store.className
        })
        shadowOf(app.packageManager).addIntentFilterForService(store,
            android.content.IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        // Binding that component returns this stub, whose c method counts the calls and answers
        // with a referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(store, object : IGetInstallReferrerService.Stub() {
            override fun c(bundle: Bundle): Bundle {
                asked++
                return Bundle().apply { putString("install_referrer", "utm_source=test") }
            }
        })

        startFromLauncher()
        // Polls up to 100 times, 50 ms apart, idling the looper each time, so the referrer result
        // has about five seconds to be stored.
        for (i in 0 until 100) {
            if (Preferences.getInstallReferrer().isNotEmpty()) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The stored value is the string "true", not the referrer text the stub returned.
        assertEquals("true", Preferences.getInstallReferrer())
        startFromLauncher()
        // The second launch finds a non-empty stored value and does not ask again, so the count
        // stays at 1.
        assertEquals(1, asked)
    }
}
