// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what util.Common calls.
// It serves no ads: every load reports a failure on the main thread, as with no network.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {
    /**
     * The context is ignored and the height is fixed, while the real SDK computes the height from
     * the device screen.
     */
    companion object {
        /** A banner as wide as asked, of the standard 50 dp height. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}
