package com.dalsafen.privatebrowsercare.listener

/** Handed to Common.showFullPageAd, which keeps it while the full-page ad shows. */
interface AdDismissCallBack
