/*
 * Shows the About screen: the app version, an adaptive banner ad placed into a container once it
 * loads, and a list of third-party software with its license texts built from string arrays.
 * onCreate wires up the toolbar, the version text and the ad, then initLicenses adds views whose
 * HTML text comes from createHtmlText. The banner follows the activity lifecycle through onPause,
 * onResume and onDestroy, and a privacy-policy link opens in a Custom Tab.
 */
package com.dorredor.cstable.ui.activity

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.util.Linkify
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.dorredor.cstable.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

@Suppress("DEPRECATION")
class AboutActivity : AppCompatActivity() {
    private lateinit var mAdView: AdView
    private lateinit var mAdContainer: FrameLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }


        findViewById<TextView>(R.id.app_version).text =
            getString(R.string.msg_app_version, getVersionName())

        mAdContainer = findViewById(R.id.relativeLayout_ad_container)
        mAdView = AdView(this)
        // The adSize getter reads mAdContainer, so the container must be assigned before this
        // line.
        mAdView.adSize = adSize
        mAdView.adUnitId = getString(R.string.ad_id_about_banner)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // The banner is added to the container only after it loads, replacing whatever the
        // container held.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                mAdContainer.removeAllViews()
                mAdContainer.addView(mAdView)
            }
        }
        initLicenses()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initLicenses() {
        val inflater = LayoutInflater.from(this)

        val licensesLayout: LinearLayout = findViewById(R.id.licenses)
        val softwareList = resources.getStringArray(R.array.software_list)
        val licenseList = resources.getStringArray(R.array.license_list)

        // The list of all software names comes first, followed by one divider, header and license
        // block per entry. license_list is read by the same index, so it needs at least as many
        // entries as software_list.
        licensesLayout.addView(createItemsText(*softwareList))

        for (i in softwareList.indices) {
            licensesLayout.addView(createDivider(inflater))
            licensesLayout.addView(createHeader(softwareList[i]))
            licensesLayout.addView(createHtmlText(licenseList[i]))
        }
    }

    private fun createHeader(s: String): TextView {
        return createHtmlText("<big><b>" + s + "</b></big>", 8)
    }

    /**
     * Joins items as HTML bullet lines; for example, "A" and "B" give "- A<br>- B", and no items
     * give an empty text.
     */
    private fun createItemsText(vararg items: String): TextView {
        val sb = StringBuilder()
        for (each in items) {
            if (sb.isNotEmpty())
                sb.append("<br>")
            sb.append("- ").append(each)
        }
        return createHtmlText(sb.toString(), 8)
    }

    private fun createHtmlText(html: String, dpMargin: Int = 8): TextView {
        val textView = TextView(this)
        textView.autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES
        textView.text = Html.fromHtml(html)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        var px = 0
        // Converts dp to pixels using the display density and applies the result as the top and
        // bottom margin; for example, 8 dp at density 2.0 gives 16 px. A zero or negative dp value
        // gives no margin.
        if (dpMargin > 0) {
            px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpMargin.toFloat(), resources.displayMetrics
            ).toInt()
        }
        lp.setMargins(0, px, 0, px)
        textView.layoutParams = lp
        return textView
    }

    @SuppressLint("InflateParams")
    private fun createDivider(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.divider, null)
    }

    /**
     * Falls back to an empty string if the package is not found, but a null versionName throws
     * instead.
     */
    private fun getVersionName(): String {
        return try {
            packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_META_DATA
            ).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }

    }

    override fun onPause() {
        mAdView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdView.resume()
    }

    override fun onDestroy() {
        mAdView.destroy()
        super.onDestroy()
    }

    /**
     * Takes a View so it matches a click-handler signature, and opens the privacy policy URL in a
     * Custom Tab tinted with the primary color.
     */
    fun onPrivacyPolicyClick(v: View) {
        val url = getString(R.string.privacy_policy_url)
        val colorPrimary = resources.getColor(R.color.primary)
        CustomTabsIntent.Builder()
            .setToolbarColor(colorPrimary)
            .build()
            .launchUrl(this, Uri.parse(url))
    }

    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density

            // Before the container is laid out its width is 0, so the screen width is used
            // instead; for example, 1080 px at density 2.75 gives a 392 dp banner width.
            var adWidthPixels = mAdContainer.width.toFloat()

            if (adWidthPixels == 0f)
                adWidthPixels = outMetrics.widthPixels.toFloat()

            val adWidth = (adWidthPixels / density).toInt()

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
}
