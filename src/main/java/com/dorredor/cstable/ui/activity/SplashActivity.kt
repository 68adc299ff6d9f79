package com.dorredor.cstable.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.dorredor.cstable.R

class SplashActivity : AppCompatActivity() {

    private var isHandlerFinished = false
    private var isAdLoaded = false
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // After 2000 ms the main screen opens, and the splash finishes so Back does not return to
        // it. Closing the splash before then (Back) cancels this in onDestroy.
        handler.postDelayed({
            isHandlerFinished = true
            startMainActivity()
        }, 2000)

    }

    /**
     * Proceeds only after the delay has elapsed.
     */
    private fun startMainActivity() {
        if (isHandlerFinished) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
