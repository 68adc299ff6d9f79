/*
 * Stand-in for the Google Mobile Ads API (com.google.android.gms.ads), which no registry serves
 * and whose ad server is not reachable here: only the members that the app calls. Every load
 * fails on the main thread with a LoadAdError that says so, and no ad is ever shown.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(private val message: String) {
    override fun toString() = message
}

internal fun failLoad(onFailed: (LoadAdError) -> Unit) {
    Handler(Looper.getMainLooper()).post { onFailed(LoadAdError("No ad server can be reached.")) }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

class AdSize private constructor() {
    companion object {
        /**
         * Ignores context and width and returns an empty AdSize, whereas the SDK derives the
         * banner's height from the given width.
         */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize()
    }
}

class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(adRequest: AdRequest) = failLoad { adListener?.onAdFailedToLoad(it) }

    fun pause() {}

    fun resume() {}

    fun destroy() {}
}
