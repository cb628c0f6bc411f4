// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what util.Common calls.
// It serves no ads: every load reports a failure on the main thread, as with no network.
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String) {
    companion object {
        /** Reported for every load: there is no ad server. */
        internal fun noFill() = LoadAdError(3, "No ad to show.")
    }
}
