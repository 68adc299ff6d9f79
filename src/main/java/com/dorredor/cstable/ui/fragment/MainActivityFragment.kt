/*
 * Shows one of several fixed lookup tables: a frozen row-header column, a frozen column-header row
 * and a body grid, all built from JSON assets chosen by the TableType passed in the arguments,
 * with an adaptive banner ad below. newInstance stores the type, onCreate reads it back, and
 * onCreateView inflates the layout, wires the scroll listeners and calls fillTables. The header
 * and body scroll views mirror each other's scroll position so the headers stay aligned with the
 * grid. Tapping a header cell records selectedRow or selectedCol and recolours the grid; tapping
 * the corner clears both.
 */
package com.dorredor.cstable.ui.fragment

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dorredor.cstable.CSApplication
import com.dorredor.cstable.R
import com.dorredor.cstable.model.RowColModel
import com.dorredor.cstable.model.ValueModel
import com.dorredor.cstable.ui.view.ObservableHorizontalScrollView
import com.dorredor.cstable.ui.view.ObservableScrollView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.Gson

class MainActivityFragment : Fragment(), ObservableScrollView.ScrollViewListener,
    ObservableHorizontalScrollView.HorizontalScrollViewListener {

    companion object {
        private const val ARGS_TYPE = "args_type"
        /**
         * Passing the type through the arguments Bundle rather than a constructor means it is read
         * back in onCreate.
         */
        fun newInstance(type: TableType): MainActivityFragment {
            val fragment = MainActivityFragment()
            val args = Bundle()
            args.putSerializable(ARGS_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Each constant picks one row-header list, one ad unit string resource and one value asset in
     * fillTables.
     */
    enum class TableType {_1_50, _51_100, _101_150, _151_200, _201_1000}

    /**
     * Stays null when no type was passed, and fillTables then falls back to the _1_50 table.
     */
    private var mType: TableType? = null
    private lateinit var mAdContainer : FrameLayout
    private lateinit var mAdView : AdView
    /**
     * Kept from onCreateView so that fillTables can inflate cells without being handed an
     * inflater.
     */
    private lateinit var inflater: LayoutInflater

    private var hsvCol: ObservableHorizontalScrollView? = null
    private var hsvMain: ObservableHorizontalScrollView? = null
    private var svRow: ObservableScrollView? = null
    private var svMain: ObservableScrollView? = null
    private var tlMain: TableLayout? = null
    private var tlRow: TableLayout? = null
    private var tlCol: TableLayout? = null

    private val gson = Gson()

    /**
     * Index into the row headers and the body rows; -1 means nothing is selected, and since no
     * index equals -1 no cell is highlighted.
     */
    private var selectedRow = -1
    private var selectedCol = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mType = it.getSerializable(ARGS_TYPE) as TableType?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must be set before fillTables runs, because fillTables uses this field.
        this.inflater = inflater
        val view = inflater.inflate(R.layout.fragment_main, container, false)

        view.findViewById<View>(R.id.textView_corner).setOnClickListener {
            clearTable()
        }

        hsvCol = view.findViewById(R.id.horizantalScrollView_cols)
        hsvCol?.setScrollViewListener(this)
        hsvMain = view.findViewById(R.id.horizantalScrollView_main)
        hsvMain?.setScrollViewListener(this)
        svMain = view.findViewById(R.id.scrollView_main)
        svMain?.setScrollViewListener(this)
        svRow = view.findViewById(R.id.scrollView_rows)
        svRow?.setScrollViewListener(this)

        tlMain = view.findViewById(R.id.tableLayout_main)
        tlRow = view.findViewById(R.id.tableLayout_rows)
        tlCol = view.findViewById(R.id.tableLayout_cols)

        mAdContainer = view.findViewById(R.id.relativeLayout_ad_container)
        // Created here and not in onCreate, so onResume, onPause and onDestroy depend on
        // onCreateView having run first.
        mAdView = AdView(requireContext())

        // Runs after every find call because fillTables adds rows to the three TableLayouts and
        // reads mAdContainer through createBannerAd.
        fillTables()
        return view
    }

    private fun fillTables() {
        // The shared header asset supplies every row-header list and the single column-header
        // list; only the row list depends on mType.
        val rowCol = gson.fromJson(
            CSApplication.readFileFromAssets("row_col.json"),
            RowColModel::class.java
        )
        val vertical: ArrayList<String>
        val file: String
        when (mType) {
            TableType._1_50 -> {
                vertical = rowCol.vertical_1_50
                createBannerAd(R.string.ad_id_table_1_50_banner)
                file = "_1_50.json"
            }
            TableType._51_100 -> {
                vertical = rowCol.vertical_51_100
                createBannerAd(ad_id = R.string.ad_id_table_51_100_banner)
                file = "_51_100.json"
            }
            TableType._101_150  -> {
                vertical = rowCol.vertical_101_150
                createBannerAd(ad_id = R.string.ad_id_table_101_150_banner)
                file = "_101_150.json"
            }
            TableType._151_200  -> {
                vertical = rowCol.vertical_151_200
                createBannerAd(ad_id = R.string.ad_id_table_151_200_banner)
                file = "_151_200.json"
            }
            TableType._201_1000  -> {
                vertical = rowCol.vertical_201_1000
                createBannerAd(ad_id = R.string.ad_id_table_201_1000_banner)
                file = "_201_1000.json"
            }
            else -> {
                vertical = rowCol.vertical_1_50
                createBannerAd(R.string.ad_id_table_1_50_banner)
                file = "_1_50.json"
            }
        }

        // Each row header gets its own one-cell TableRow, so child i of tlRow is header i, and
        // notifyRowDataSetChanged relies on this.
        for (i in 0 until vertical.size) {
            val textValue = vertical[i]
            val tr = inflater.inflate(R.layout.container_cell_tablerow, tlRow, false) as TableRow

            val tv = inflater.inflate(R.layout.container_cell_textview, tr, false) as TextView
            tv.text = textValue

            // i is captured per iteration, so tapping the fourth header selects index 3.
            tv.setOnClickListener {
                notifyRowDataSetChanged(i)
            }

            tr.addView(tv)
            tlRow?.addView(tr)
        }

        val horizantal = rowCol.horizantal
        // All column headers go into a single TableRow, which is why notifyColDataSetChanged reads
        // only child 0 of tlCol.
        val tr = inflater.inflate(R.layout.container_cell_tablerow, tlCol, false) as TableRow

        for (i in 0 until horizantal.size) {
            val textValue = horizantal[i]
            val tv = inflater.inflate(R.layout.container_cell_textview, tr, false) as TextView
            tv.text = textValue

            tv.setOnClickListener {
                notifyColDataSetChanged(i)
            }

            tr.addView(tv)

        }
        tlCol?.addView(tr)

        // Row i of this asset becomes row i of tlMain, and cell j becomes child j. Highlighting
        // matches these to row header i and column header j by position only.
        val value = gson.fromJson(CSApplication.readFileFromAssets(file), ValueModel::class.java)
        for (levels in value.values) {
            val trLevel = inflater.inflate(
                R.layout.container_cell_tablerow,
                tlMain, false
            ) as TableRow

            for (cell in levels) {
                val tv = inflater.inflate(
                    R.layout.container_cell_textview,
                    trLevel, false
                ) as TextView
                tv.text = cell
                trLevel.addView(tv)
            }
            tlMain?.addView(trLevel)
        }
    }

    override fun onScrollChanged(
        scrollView: ObservableHorizontalScrollView, x: Int, y: Int, oldx: Int, oldy: Int
    ) {
        // Mirrors horizontal scrolling between the column header and the body so column j's header
        // stays above column j's cells.
        if (scrollView == hsvCol) {
            hsvMain?.scrollTo(x, y)
        } else if (scrollView == hsvMain) {
            hsvCol?.scrollTo(x, y)
        }
    }

    override fun onScrollChanged(
        scrollView: ObservableScrollView, x: Int, y: Int, oldx: Int, oldy: Int
    ) {
        // Mirrors vertical scrolling between the body and the row headers. Both coordinates are
        // passed, but for a vertical scroll view only y matters.
        if (scrollView == svMain) {
            svRow?.scrollTo(x, y)
        } else if (scrollView == svRow) {
            svMain?.scrollTo(x, y)
        }
    }

    override fun onResume() {
        super.onResume()
        mAdView.resume()
    }

    override fun onPause() {
        mAdView.pause()
        super.onPause()
    }

    override fun onDestroy() {
        mAdView.destroy()
        super.onDestroy()
    }

    /**
     * When called from onCreateView the container has not been laid out, so getAdSize falls back
     * to the screen width.
     */
    private fun createBannerAd(@StringRes ad_id: Int) {
        mAdView.adSize = getAdSize()
        mAdView.adUnitId = getString(ad_id)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // Clearing first means repeated load events leave the container with just one copy
                // of mAdView.
                mAdContainer.removeAllViews()
                mAdContainer.addView(mAdView)
            }
        }
    }

    private fun loadBanner() {
        // Create an ad request.
        val adView = AdView(requireContext())
        adView.adSize = getAdSize()
        adView.adUnitId = "ca-app-pub-3940256099942544/9214589741"
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Sets the selection, then recolours every row header: the selected one gets the accent border
     * and the rest the plain border. The result is set as the foreground while attached to an
     * activity, otherwise as the background. It finishes by repainting the body grid.
     */
    private fun notifyRowDataSetChanged(index: Int) {
        selectedRow = index
        for (i in 0 until tlRow!!.childCount) {
            val row = tlRow!!.getChildAt(i) as TableRow
            val view = row.getChildAt(0) as TextView
            if (activity != null) {
                view.foreground =
                    if (i == selectedRow)
                        ContextCompat.getDrawable(requireContext(), R.drawable.background_accent_border)
                    else
                        ContextCompat.getDrawable(requireContext(), R.drawable.background_border)
            } else {
                if (i == selectedRow)
                    view.setBackgroundResource(R.drawable.background_accent_border)
                else
                    view.setBackgroundResource(R.drawable.background_border)
            }
        }
        notifyMainDataSetChanged()
    }

    private fun notifyColDataSetChanged(index: Int) {
        selectedCol = index
        // The column headers all sit in the first and only row of tlCol.
        val row = tlCol!!.getChildAt(0) as TableRow
        for (i in 0 until row.childCount) {
            val tv = row.getChildAt(i) as TextView
            if (i == selectedCol)
                tv.setBackgroundResource(R.drawable.background_accent_border)
            else
                tv.setBackgroundResource(R.drawable.background_border)
        }
        notifyMainDataSetChanged()
    }

    /**
     * Each body cell is tested against both selections. With selectedRow 2 and selectedCol 4, cell
     * (2,4) gets the solid accent, every other cell in row 2 or column 4 gets the accent border,
     * and all the rest get the plain border. With both at -1, every cell gets the plain border.
     */
    private fun notifyMainDataSetChanged() {
        for (i in 0 until tlMain!!.childCount) {
            val row = tlMain!!.getChildAt(i) as TableRow
            for (j in 0 until row.childCount) {
                val tv = row.getChildAt(j) as TextView
                if (i == selectedRow && j == selectedCol)
                    tv.setBackgroundResource(R.drawable.background_accent)
                else if (i == selectedRow || j == selectedCol)
                    tv.setBackgroundResource(R.drawable.background_accent_border)
                else
                    tv.setBackgroundResource(R.drawable.background_border)
            }
        }
    }

    /**
     * Resets both selections to -1. The body grid is repainted twice, and only the second pass
     * sees both cleared.
     */
    private fun clearTable() {
        notifyRowDataSetChanged(-1)
        notifyColDataSetChanged(-1)
    }

    private fun getAdSize(): AdSize {
        val display = requireActivity().windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        // The width is read in pixels and converted to dp below. A width of 0 means the container
        // is not measured yet, so the full screen width is used.
        var adWidthPixels = mAdContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // On a 1080-pixel-wide screen with density 2.75, this gives 1080 / 2.75 = 392.7, truncated
        // to 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth)
    }
}
