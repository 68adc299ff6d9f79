/*
 * Hosts a toolbar spinner that picks one of five MainActivityFragment table types and swaps it
 * into the container with a flip animation, plus menu actions that open dialogs, another activity,
 * a share sheet or the store page. An interstitial ad is loaded in onCreate, and most user actions
 * call showInterstitialAd, which shows the ad only on every third call that finds one loaded and
 * reloads it after dismissal. Companion fields hold the ad counter and the last Back time for the
 * whole process. Pressing Back twice within two seconds exits by killing the process.
 */
package com.dorredor.cstable.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.dorredor.cstable.CSApplication
import com.dorredor.cstable.R
import com.dorredor.cstable.ui.fragment.MainActivityFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class MainActivity : AppCompatActivity() {

    /**
     * Companion fields belong to the class, not an instance, so they survive activity recreation
     * (such as rotation) until the process ends.
     */
    companion object {
        private var adCounter = 0
        private var lastBackPressedTime: Long = 0
    }

    /**
     * Null until a load succeeds, and set back to null after a failed load or after a shown ad is
     * dismissed; showInterstitialAd checks it before showing.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * The initial fragment is added directly at the end of onCreate, so the first spinner callback
     * is swallowed instead of replacing it again. It is an instance field, so a recreated activity
     * skips its first callback too.
     */
    private var isFirstTime = true
    private val TAG = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loadAd()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setLogo(R.drawable.ic_action_x)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val spinnerTables = findViewById<Spinner>(R.id.spinner)
        spinnerTables.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (isFirstTime) { // prevent onItemSelected() from being called upon activity starting
                    isFirstTime = false
                } else {
                    val fragment: Fragment
                    // Positions 0 to 4 map in order to the five table types; any other position
                    // falls back to the first type.
                    when (position) {
                        0 -> fragment = MainActivityFragment.newInstance(MainActivityFragment.TableType._1_50)
                        1 -> fragment = MainActivityFragment.newInstance(MainActivityFragment.TableType._51_100)
                        2 -> fragment = MainActivityFragment.newInstance(MainActivityFragment.TableType._101_150)
                        3 -> fragment = MainActivityFragment.newInstance(MainActivityFragment.TableType._151_200)
                        4 -> fragment = MainActivityFragment.newInstance(MainActivityFragment.TableType._201_1000)
                        else -> fragment = MainActivityFragment.newInstance(MainActivityFragment.TableType._1_50)
                    }
                    // The ad attempt runs before the replace, but it only appears when the shared
                    // counter is a multiple of three.
                    showInterstitialAd()
                    changeFragment(R.id.container, fragment, true)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Added without the flip animation so the first screen appears without a transition.
        changeFragment(R.id.container, MainActivityFragment.newInstance(MainActivityFragment.TableType._1_50), false)
        if (CSApplication.isFirstLaunch()) {
            openHowToUseDialog() // first launch ? open "how to use" dialog
        }
    }

    /**
     * Loading is asynchronous, so mInterstitialAd stays null until onAdLoaded runs. It is reloaded
     * only here in onCreate or after a shown ad is dismissed, so a failed load leaves
     * showInterstitialAd logging until the next onCreate.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        val unitId = getString(R.string.ad_id_main)

        InterstitialAd.load(this, unitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d(TAG, loadAdError.toString())
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(TAG, "Ad was loaded.")
                mInterstitialAd = interstitialAd
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        when (item.itemId) {
            R.id.action_info -> {
                showInfoDialog()
                return true
            }
            R.id.action_about -> {
                val intent = Intent(this, AboutActivity::class.java)
                startActivity(intent)
                showInterstitialAd()
                return true
            }
            R.id.action_how_to_use -> {
                openHowToUseDialog()
            }
            R.id.action_share -> {
                // The share text resource receives the https store link as its format argument.
                showShareAppsList(getString(R.string.share_text, getGooglePlayLink()))
                return true
            }
            R.id.action_rate -> {
                openGooglePlayAppPage()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getGooglePlayLink(): String {
        return "https://play.google.com/store/apps/details?id=" + packageName
    }

    private fun openHowToUseDialog() {
        MaterialDialog.Builder(this)
                .title(R.string.action_how_to_use)
                .content(R.string.how_to_use)
                .positiveText(R.string.done)
                .show()
        showInterstitialAd()
    }

    /**
     * The fragment replaces whatever is in the container. With the flip, the incoming fragment
     * grows from the middle and the outgoing one shrinks. The transaction is not added to the back
     * stack, so Back never returns to an earlier table and goes straight to onBackPressed.
     */
    fun changeFragment(containerViewId: Int, newFragment: Fragment, setFlipAnimation: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (setFlipAnimation) {
            transaction.setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle)
        }
        transaction.replace(containerViewId, newFragment)
        transaction.commit()
    }

    private fun showInfoDialog() {
        // initialize the view of the dialog view
        val dialogView = layoutInflater.inflate(R.layout.dialog_table_info, null)
        val dialogText = dialogView.findViewById<TextView>(R.id.textView_dialog_message)
        dialogText.setText(R.string.message_info)
        val dialogImage = dialogView.findViewById<ImageView>(R.id.imageView_dialog)
        dialogImage.setImageResource(R.drawable.x)
        MaterialDialog.Builder(this)
                .title(R.string.title_info)
                .customView(dialogView, true)
                .positiveText(R.string.done)
                .show()
        showInterstitialAd()
    }

    /**
     * The market: scheme opens a store app if one is installed. Otherwise
     * ActivityNotFoundException triggers the web URL instead, and that second call is not guarded.
     */
    private fun openGooglePlayAppPage() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }

    }

    /**
     * The send intent is started directly, without a chooser, so the system resolves which app
     * handles plain text.
     */
    private fun showShareAppsList(sendingText: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, sendingText)
        intent.type = "text/plain"
        startActivity(intent)
    }

    override fun onBackPressed() {
        // The timestamp starts at 0, so the first press always shows the toast. For example, a
        // press at 10000 ms followed by one at 11500 ms gives 12000 > 11500 and exits, while a
        // second press at 12500 ms shows the toast again. The timestamp is reset on every press.
        if (lastBackPressedTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed()
            // Killing the process after finish also ends any other activities and resets the
            // companion counters.
            Process.killProcess(Process.myPid())
        } else {
            Toast.makeText(baseContext, R.string.press_once_again_to_exit, Toast.LENGTH_SHORT).show()
        }
        lastBackPressedTime = System.currentTimeMillis()
    }

    private fun showInterstitialAd() {
        if (mInterstitialAd != null) {
            // The callback is reassigned on every call, even on calls where the counter skips
            // showing.
            mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdClicked() {
                    Log.d(TAG, "Ad was clicked.")
                }

                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad dismissed fullscreen content.")
                    // An interstitial can be shown only once, so it is dropped and a fresh one
                    // requested for the next show.
                    mInterstitialAd = null
                    loadAd()
                }

                override fun onAdImpression() {
                    Log.d(TAG, "Ad recorded an impression.")
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.")
                }
            }
            // The counter starts at 0 and advances only while an ad is loaded, so the ad shows on
            // the 1st, 4th, 7th and so on of those calls.
            if (adCounter % 3 == 0) {// per 3 times
                mInterstitialAd?.show(this)
            }
            adCounter++
        } else {
            // The counter is not advanced here, so calls made while no ad is ready do not count
            // toward the every-third rule.
            Log.d(TAG, "The interstitial ad wasn't ready yet.")
        }
    }
}
