/*
 * Draws a 270-degree grey arc that moves 8 degrees per frame, so one full turn takes 45 frames;
 * each draw schedules the next, so it keeps animating while the view is drawn.
 */
package com.valmelor.global.gamesdk.internal.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Indeterminate spinner: an arc that turns while the view is shown.
 */
class ProgressWheel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Three density-independent pixels, so 6 px on a density-2 screen.
        strokeWidth = 3 * context.resources.displayMetrics.density
        color = Color.GRAY
    }
    private val bounds = RectF()
    private var startAngle = 0f

    fun setBarColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insetting by half the stroke keeps the line inside the view; on a 100 px view with a 6
        // px stroke the arc box runs from 3 to 97.
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(bounds, startAngle, 270f, false, paint)
        startAngle = (startAngle + 8f) % 360f
        postInvalidateOnAnimation()
    }
}
