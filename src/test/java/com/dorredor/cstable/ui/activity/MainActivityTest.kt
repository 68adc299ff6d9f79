/*
 * Exercises the main table screen end to end: the bundled first table, range switching through the
 * spinner, highlighting driven by header taps, scroll sync between body and headers, menu dialogs
 * and intents, the double-back exit, and running with no ads. Every test goes through start(),
 * which builds a fresh MainActivity, resumes it and drains the main looper. The helpers read each
 * TableLayout as rows of TableRows of TextViews. Highlight state is compared only through the
 * drawable resource each cell's background or foreground was created from.
 */
package com.dorredor.cstable.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.HorizontalScrollView
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.dorredor.cstable.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Runs every main-looper task due within millis of paused clock time; the default 0 runs only
     * what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Idles after setup so that dialogs or callbacks posted during start-up have run before a test
     * looks.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun MainActivity.table(id: Int) = findViewById<TableLayout>(id)

    /**
     * Assumes every row is a TableRow of TextViews; any other child throws ClassCastException.
     */
    private fun TableLayout.cell(row: Int, col: Int) = (getChildAt(row) as TableRow).getChildAt(col) as TextView

    private fun TableLayout.texts(row: Int) = (0 until (getChildAt(row) as TableRow).childCount).map { cell(row, it).text.toString() }

    /**
     * Reads one column across all rows, so column(0) of the row header gives its labels from top
     * to bottom.
     */
    private fun TableLayout.column(col: Int) = (0 until childCount).map { cell(it, col).text.toString() }

    private fun TextView.backgroundRes() = shadowOf(background).createdFromResId

    @Test
    fun showsFirstTableFromAssets() {
        val activity = start()
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).logo)
        assertEquals(5, activity.findViewById<Spinner>(R.id.spinner).count)
        // The first range's row labels run 1 to 50, and the column header starts at 0.995.
        assertEquals((1..50).map { "$it" }, activity.table(R.id.tableLayout_rows).column(0))
        assertEquals("0.995", activity.table(R.id.tableLayout_cols).texts(0).first())
        val body = activity.table(R.id.tableLayout_main)
        assertEquals(50, body.childCount)
        // Cell (0, 6) is row 1, seventh column: 3.841; row 50 is then checked whole against all
        // ten values.
        assertEquals("3.841", body.cell(0, 6).text)
        assertEquals(listOf("27.991", "29.707", "32.357", "34.764", "37.689", "63.167", "67.505", "71.420", "76.154", "79.490"), body.texts(49))
    }

    @Test
    fun pickingRangeReplacesTable() {
        val activity = start()
        // Index 4 is the last of the five entries; idle(1000) lets delayed work from the selection
        // finish.
        activity.findViewById<Spinner>(R.id.spinner).setSelection(4)
        idle(1000)
        val rows = activity.table(R.id.tableLayout_rows).column(0)
        // That range has 16 rows starting at 250; its first row's seventh column reads 287.882.
        assertEquals(16, rows.size)
        assertEquals("250", rows.first())
        assertEquals("287.882", activity.table(R.id.tableLayout_main).cell(0, 6).text)
    }

    @Test
    fun headerTapsHighlightRowColumnAndCrossingAndCornerClears() {
        val activity = start()
        val rows = activity.table(R.id.tableLayout_rows)
        val cols = activity.table(R.id.tableLayout_cols)
        val body = activity.table(R.id.tableLayout_main)

        // A row-header tap marks the header through its foreground, not its background, and gives
        // all ten body cells in that row the accent border; other row headers stay plain.
        rows.cell(2, 0).performClick()
        assertEquals(R.drawable.background_accent_border, shadowOf(rows.cell(2, 0).foreground).createdFromResId)
        assertEquals(R.drawable.background_border, shadowOf(rows.cell(1, 0).foreground).createdFromResId)
        assertEquals(List(10) { R.drawable.background_accent_border }, (0 until 10).map { body.cell(2, it).backgroundRes() })

        // Adding column 6: the crossing cell (2, 6) turns solid accent, the rest of row 2 and
        // column 6 carry the accent border, and cells in neither, like (40, 5), stay plain.
        cols.cell(0, 6).performClick()
        assertEquals(R.drawable.background_accent_border, cols.cell(0, 6).backgroundRes())
        assertEquals(R.drawable.background_accent, body.cell(2, 6).backgroundRes())
        assertEquals(R.drawable.background_accent_border, body.cell(2, 5).backgroundRes())
        assertEquals(R.drawable.background_accent_border, body.cell(40, 6).backgroundRes())
        assertEquals(R.drawable.background_border, body.cell(40, 5).backgroundRes())

        // A new row tap moves the row highlight and keeps the column: the crossing moves to (7,
        // 6), (2, 6) drops to the column's border and (2, 5) back to plain.
        rows.cell(7, 0).performClick()
        assertEquals(R.drawable.background_accent, body.cell(7, 6).backgroundRes())
        assertEquals(R.drawable.background_accent_border, body.cell(2, 6).backgroundRes())
        assertEquals(R.drawable.background_border, body.cell(2, 5).backgroundRes())

        // The corner cell resets everything: both headers and all 50 × 10 body cells return to the
        // plain border.
        activity.findViewById<TextView>(R.id.textView_corner).performClick()
        assertEquals(R.drawable.background_border, shadowOf(rows.cell(7, 0).foreground).createdFromResId)
        assertEquals(R.drawable.background_border, cols.cell(0, 6).backgroundRes())
        assertTrue((0 until 50).all { r -> (0 until 10).all { body.cell(r, it).backgroundRes() == R.drawable.background_border } })
    }

    @Test
    fun scrollingBodyMovesHeadersAndBack() {
        val activity = start()
        val svMain = activity.findViewById<ScrollView>(R.id.scrollView_main)
        val svRows = activity.findViewById<ScrollView>(R.id.scrollView_rows)
        val hsvMain = activity.findViewById<HorizontalScrollView>(R.id.horizantalScrollView_main)
        val hsvCols = activity.findViewById<HorizontalScrollView>(R.id.horizantalScrollView_cols)

        // Body scrolls must move the row header vertically and the column header horizontally by
        // the same offsets, here 300 and 200.
        svMain.scrollTo(0, 300)
        hsvMain.scrollTo(200, 0)
        assertEquals(300, svRows.scrollY)
        assertEquals(200, hsvCols.scrollX)

        // The sync also runs the other way: header scrolls move the body.
        svRows.scrollTo(0, 100)
        hsvCols.scrollTo(50, 0)
        assertEquals(100, svMain.scrollY)
        assertEquals(50, hsvMain.scrollX)
    }

    @Test
    fun howToUseOpensOnFirstLaunchOnlyAndFromMenu() {
        val first = start()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(first.getString(R.string.action_how_to_use), dialog.titleView.text)
        dialog.dismiss()

        // A second start must add no dialog, so the latest is still the dismissed one; the first
        // launch is remembered across activity instances.
        val second = start()
        assertSame(dialog, ShadowDialog.getLatestDialog())

        // The menu entry opens the dialog again even though this is not the first launch.
        shadowOf(second).clickMenuItem(R.id.action_how_to_use)
        val fromMenu = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(fromMenu.isShowing)
        assertEquals(second.getString(R.string.how_to_use), fromMenu.contentView!!.text.toString())
    }

    @Test
    fun infoDialogShowsTextAndImage() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_info)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(activity.getString(R.string.title_info), dialog.titleView.text)
        assertEquals(activity.getString(R.string.message_info), dialog.customView!!.findViewById<TextView>(R.id.textView_dialog_message).text)
        val image = dialog.customView!!.findViewById<ImageView>(R.id.imageView_dialog).drawable
        assertEquals(R.drawable.x, shadowOf(image).createdFromResId)
    }

    @Test
    fun shareSendsStoreLink() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_share)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("text/plain", intent.type)
        // Only containment is checked, so other text may surround the store link.
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=com.dorredor.cstable"))
    }

    @Test
    fun rateOpensStorePageOrWebPageWithoutStore() {
        val app = RuntimeEnvironment.getApplication()
        // With checkActivities(true), starting an intent that nothing resolves throws. Only the
        // web URL has a handler at first, which is how a device without the store is modelled.
        shadowOf(app).checkActivities(true)
        val web = "http://play.google.com/store/apps/details?id=com.dorredor.cstable"
        val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)), handler)
        val activity = start()

        shadowOf(activity).clickMenuItem(R.id.action_rate)
        // With no market handler, rating falls back to the http store page.
        assertEquals(web, shadowOf(activity).nextStartedActivity.dataString)

        val market = "market://details?id=com.dorredor.cstable"
        // Once the market URI resolves too, the same action opens it instead.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(market)), handler)
        shadowOf(activity).clickMenuItem(R.id.action_rate)
        assertEquals(market, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun backOnceShowsToastTwiceWithinTwoSecondsExits() {
        val activity = start()
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.press_once_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // The clock is paused and never advanced, so this second press falls well within two
        // seconds of the first.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun adsFailToLoadAndScreensKeepWorking() {
        val activity = start()
        // The failed banner load's message must be logged under the MainActivity tag, proving the
        // failure callback ran.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg.contains("No ad server") })
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.relativeLayout_ad_container).childCount)

        // Menu actions must still work with no ad loaded: info shows its dialog and About still
        // starts.
        shadowOf(activity).clickMenuItem(R.id.action_info)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        shadowOf(activity).clickMenuItem(R.id.action_about)
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
