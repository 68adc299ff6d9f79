/*
 * Forwards the platform's horizontal scroll callback, unchanged, to a single registered listener,
 * so outside code can follow this view's scroll position.
 */
package com.dorredor.cstable.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * A HorizontalScrollView that hands its scroll changes on to a HorizontalScrollViewListener.
 */
class ObservableHorizontalScrollView(context: Context, attrs: AttributeSet?) :
    HorizontalScrollView(context, attrs) {

    interface HorizontalScrollViewListener {
        fun onScrollChanged(scrollView: ObservableHorizontalScrollView, x: Int, y: Int, oldx: Int, oldy: Int)
    }

    /**
     * Only one listener is kept: each set replaces the last, and null stops forwarding.
     */
    private var scrollViewListener: HorizontalScrollViewListener? = null

    fun setScrollViewListener(listener: HorizontalScrollViewListener?) {
        scrollViewListener = listener
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        // Runs after super so the base view has done its own work; passing this lets one listener
        // serve several views.
        scrollViewListener?.onScrollChanged(this, x, y, oldx, oldy)
    }
}
