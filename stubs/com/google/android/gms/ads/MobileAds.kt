// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what util.Common calls.
// It serves no ads: every load reports a failure on the main thread, as with no network.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun interface OnInitializationCompleteListener {
        fun onInitializationComplete()
    }

    /** Nothing to set up: the listener is called at once. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // The real SDK calls back asynchronously, passing an InitializationStatus.
        listener.onInitializationComplete()
    }
}
