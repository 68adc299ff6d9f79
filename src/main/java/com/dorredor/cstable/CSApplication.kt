/*
 * Keeps a process-wide application context in a companion object and offers helpers built on it: a
 * one-time first-launch flag, reading asset files as text, and loading and showing a single
 * interstitial ad. onCreate must run before any helper is called, because each helper reads the
 * lateinit context. loadInterstitialAd stores the loaded ad in shared state that
 * showInterstitialAd later reads.
 */
package com.dorredor.cstable

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.dorredor.core.util.ESharedPref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.io.IOException

class CSApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        private var interstitialAd: InterstitialAd? = null

        /**
         * The stored flag defaults to true. The first call reads true, clears the flag and returns
         * true, and later calls read false.
         */
        fun isFirstLaunch(): Boolean {
            return if (ESharedPref.getBoolean(PREF_SHOW_HOW_TO_USE, true)) {
                ESharedPref.putBoolean(PREF_SHOW_HOW_TO_USE, false)
                true
            } else
                false
        }


        lateinit var context: Context
        const val PREF_SHOW_HOW_TO_USE: String = "pref_show_how_to_use"

        /**
         * Reads the whole asset into a buffer sized by available() and decodes it with the default
         * charset. An IOException yields null, but a null fileName throws a NullPointerException
         * that the catch does not handle.
         */
        fun readFileFromAssets(fileName: String?): String? {
            try {
                val inputStream = context.assets.open(fileName!!)
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                inputStream.close()
                return String(buffer)
            } catch (ex: IOException) {
                ex.printStackTrace()
                Log.d("readFileFromAssets","error: ${ex.message}")
                return null
            }
        }

        fun loadInterstitialAd(adUnitId: String, adListener: InterstitialAdLoadCallback) {
            InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    adListener.onAdLoaded(ad)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                    adListener.onAdFailedToLoad(loadAdError)
                }
            })
        }

        /**
         * Does nothing unless a previous load succeeded, since a failed load sets the stored ad
         * back to null.
         */
        fun showInterstitialAd(activity: Activity) {
            interstitialAd?.show(activity)
        }
    }
}
