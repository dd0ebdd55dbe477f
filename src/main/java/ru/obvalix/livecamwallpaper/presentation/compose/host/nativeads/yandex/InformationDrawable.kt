/*
 * Draws an outlined circle with a centered "i" in one color, sized from the drawable's bounds and
 * reusing one Paint for both the stroke and the fill.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

internal class InformationDrawable(private val color: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        // The radius is a fifth of the shorter side: 100 by 60 bounds give radius 12, text size 18
        // and a baseline 6 pixels below center, which roughly centers the glyph.
        val radius = bounds.width().coerceAtMost(bounds.height()) * 0.2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint)
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = radius * 1.5f
        canvas.drawText("i", bounds.exactCenterX(), bounds.exactCenterY() + radius * 0.5f, paint)
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
