// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what util.Common calls.
// It serves no ads: every load reports a failure on the main thread, as with no network.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
