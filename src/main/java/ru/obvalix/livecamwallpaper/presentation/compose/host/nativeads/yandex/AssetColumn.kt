/*
 * A vertical LinearLayout that measures twice so an optional warning TextView gets a minimum
 * height from minimumWarningHeight, given the column width, the other children's combined height
 * and warningPercent.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

internal class AssetColumn(
    context: Context,
    private val warningPercent: Float,
) : LinearLayout(context) {
    var warning: TextView? = null

    init {
        orientation = VERTICAL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val warningView = warning
        // Clearing the minimum first lets the first pass measure the warning at its natural height
        // rather than at an earlier target.
        warningView?.minimumHeight = 0
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (warningView != null && warningView.visibility != GONE && warningPercent > 0f) {
            val otherHeights = measuredHeight - warningView.measuredHeight
            val target = minimumWarningHeight(measuredWidth, otherHeights, warningView.measuredWidth, warningPercent)
            warningView.minimumHeight = target.coerceAtLeast(warningView.measuredHeight)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
