/*
 * Walks the app's launch chain under Robolectric, one screen per round. The current intent names
 * the activity to build; its window is rendered to a PNG; the paused main looper is advanced 2 s;
 * and whatever activity the screen started becomes the next intent.
 */
package com.dorredor.cstable

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The host's part: starts the app as a phone's launcher would, lets the splash's 2 s pass, and
 * launches the activity that it started. Prints each screen and draws it to target/screen-N.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var step = 1
        // Ends after two screens or as soon as a screen starts nothing, so the loop is bounded.
        while (intent != null && step <= 2) {
            // asSubclass fails at once if the intent's component is not an Activity.
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            // setup() takes the activity through create, start, resume and visible, so the decor
            // view is laid out and has a real width and height to draw into.
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screen-$step.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("step $step: ${type.simpleName} shows, drawn to $file")
            // Runs posted work due within 2000 ms, such as the splash timer; nextStartedActivity
            // then pops the started intent, or gives null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
            intent = shadowOf(activity).nextStartedActivity
            step++
        }
    }
}
