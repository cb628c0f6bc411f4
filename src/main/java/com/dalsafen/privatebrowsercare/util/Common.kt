/*
 * Holds ad helpers in a companion object that other code calls without an instance. manageAd
 * builds a banner inside a given container, sizes it from the screen width minus a caller-supplied
 * margin, and loads it only after the Mobile Ads SDK finishes initializing. Its listener then
 * hides or shows the container. setupInterstitialAd loads a full-page ad into a shared field, and
 * showFullPageAd later shows it and stores the dismiss callback. showFullPageAd can only show an
 * ad after a load has succeeded.
 */
package com.dalsafen.privatebrowsercare.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.listener.AdDismissCallBack

class Common {
    companion object{
         /**
          * Assigned only by a successful interstitial load, and each later success replaces the
          * stored ad.
          */
         lateinit var interstitialAd : InterstitialAd
         /**
          * Replaced on every showFullPageAd call, even when no ad is shown; nothing in this file
          * invokes it.
          */
         var adDismissCallBack : AdDismissCallBack? = null

        /**
         * The width argument is a margin in dp that is taken off the full screen width before the
         * banner size is chosen.
         */
        fun manageAd(adRootView: FrameLayout,activity : Context,width : Int){
            try {
                val adaptiveBannerView = AdView(activity)
                adaptiveBannerView.adUnitId = activity.getString(R.string.adaptive_banner_id)
                // The size must be set before the view loads; when it is null the view is still
                // added, just without a size.
                val size = adSize(activity, width)
                if (size != null) {
                    adaptiveBannerView.setAdSize(size)
                }
                adRootView.addView(adaptiveBannerView)

                // The container's visibility follows the load result: it is GONE on failure so no
                // blank space remains, and VISIBLE once the banner has arrived.
                adaptiveBannerView.adListener = object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Code to be executed when an ad request fails.
                        adRootView.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        adRootView.visibility = View.VISIBLE
                    }
                }
                // The banner request is sent only from the SDK's initialization-complete callback,
                // so it is never made before the SDK is ready.
                MobileAds.initialize(activity) {
                    loadBanner(adaptiveBannerView)
                }
            }catch (ex : Exception){
                ex.printStackTrace()
            }

        }

        private fun loadBanner(adaptiveBannerView: AdView) {
            val adRequest = AdRequest.Builder().build()
            adaptiveBannerView.loadAd(adRequest)
        }

        /**
         * Converts the screen width from pixels to dp and subtracts the margin. For example, 1080
         * px at density 2.75 gives 392 dp, and a margin of 16 leaves a 376 dp banner for the
         * current orientation.
         */
        private fun adSize(activity: Context, width : Int): AdSize? {
            val displayMetrics: DisplayMetrics = activity.resources.displayMetrics
            // determine ad width in dp or dip
            val adWidthPixels = displayMetrics.widthPixels.toFloat()
            val density: Float = displayMetrics.density
            val adWidth = (adWidthPixels / density).toInt() - width
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        }

        /**
         * The flag decides what a failed load does: when true, adShowPasscode is cleared and the
         * activity is finished; when false, the failure is ignored and any earlier ad stays in
         * interstitialAd.
         */
        fun setupInterstitialAd(context : Activity, flag: Boolean){
            try {
                val adRequest = AdRequest.Builder().build()
                InterstitialAd.load(
                    context,
                    context.getString(R.string.fullpage_id),
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interAd: InterstitialAd) {
                            super.onAdLoaded(interAd)
                            interstitialAd = interAd
                        }
                        override fun onAdFailedToLoad(loadError: LoadAdError) {
                            super.onAdFailedToLoad(loadError)
                            try {
                                if(flag) {
                                    Constants.adShowPasscode = false
                                    context.finish()
                                }
                            }catch (ex : Exception){
                                ex.printStackTrace()
                            }

                        }
                    })
            }catch (e : Exception){
                e.printStackTrace()
            }

        }

        /**
         * The context must be an Activity. Otherwise, or if no ad has loaded yet, an exception is
         * raised, caught and printed, and nothing is shown.
         */
        fun showFullPageAd(context: Context?, adDismissCallBack: AdDismissCallBack){
            try {
                Companion.adDismissCallBack = adDismissCallBack
                if(interstitialAd!= null){
                    try {
                        // Set before show(), so the flag is already true if show() throws.
                        Constants.adShowPasscode = true
                        interstitialAd.show(context as Activity)
                    }catch (ex : Exception){
                        ex.printStackTrace()
                    }

                }
            }catch (ex : Exception){
                ex.printStackTrace()
            }
        }
    }
}
