/*
 * Caps a ScrollView's height by rewriting the height spec in onMeasure to AT_MOST a dp limit
 * chosen through setCenterLayout. Short content keeps its own height and taller content scrolls
 * inside the cap.
 */
package com.hihonor.gamecenter.fallback.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * 限制最大高度的 ScrollView: 内容超出时滚动; 居中布局 (横屏或平板) 的上限更低
 */
class MaxHeightScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    private var centerLayout = false

    fun setCenterLayout(centerLayout: Boolean) {
        // Only a real change triggers a relayout, so repeated calls with the same value cost
        // nothing.
        if (this.centerLayout != centerLayout) {
            this.centerLayout = centerLayout
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxDp = if (centerLayout) CENTER_MAX_HEIGHT_DP else BOTTOM_MAX_HEIGHT_DP
        // Converts dp to px with rounding: at density 2.75, 120 dp gives 330 + 0.5 = 330.5, which
        // truncates to 330 px.
        val maxPx = (maxDp * resources.displayMetrics.density + 0.5f).toInt()
        // An UNSPECIFIED parent offers no size, so the cap alone applies; otherwise the smaller
        // value wins, e.g. a cap of 330 under a parent size of 300 gives 300.
        val limit = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxPx
        } else {
            minOf(maxPx, MeasureSpec.getSize(heightMeasureSpec))
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST))
    }

    private companion object {
        const val CENTER_MAX_HEIGHT_DP = 120
        const val BOTTOM_MAX_HEIGHT_DP = 240
    }
}
