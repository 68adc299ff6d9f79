/*
 * Vertical twin of the horizontal observable view: each scroll change the platform reports is
 * passed on unchanged to one registered listener.
 */
package com.dorredor.cstable.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that hands its scroll changes on to a ScrollViewListener.
 */
class ObservableScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    interface ScrollViewListener {
        fun onScrollChanged(scrollView: ObservableScrollView, x: Int, y: Int, oldx: Int, oldy: Int)
    }

    private var scrollViewListener: ScrollViewListener? = null

    fun setScrollViewListener(listener: ScrollViewListener?) {
        scrollViewListener = listener
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        // Called after super, with this view first so a shared listener can tell which scroller
        // moved.
        scrollViewListener?.onScrollChanged(this, x, y, oldx, oldy)
    }
}
