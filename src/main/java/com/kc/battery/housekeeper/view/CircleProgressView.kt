/*
 * Draws a faint full ring and, over it, a coloured arc starting at the top whose sweep is the
 * progress share of 360 degrees. Each setter stores a value, either at once or through an
 * animator, then invalidates, so onDraw always repaints from the stored progress. setProgColor
 * changes only the arc's colour.
 */
package com.kc.battery.housekeeper.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * A ring whose arc shows progress out of 100.
 */
class CircleProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var progress = 0f
        private set

    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12 * resources.displayMetrics.density
        color = Color.parseColor("#1F000000")
    }
    /**
     * Copies the track's anti-alias flag, stroke style and width, so only the colour differs
     * between the two rings.
     */
    private val arc = Paint(track).apply { color = Color.parseColor("#FFBD49") }
    private val oval = RectF()

    /**
     * The Int overloads convert to Float and redraw at once, without animating.
     */
    fun setProgress(value: Int) = setProgress(value.toFloat(), false)

    fun setProgress(value: Int, animate: Boolean) = setProgress(value.toFloat(), animate)

    fun setProgress(value: Float, animate: Boolean) {
        if (animate) {
            // Animates from whatever progress is shown now to the new value, and each frame stores
            // the animated value and redraws.
            ValueAnimator.ofFloat(progress, value).apply {
                addUpdateListener { progress = it.animatedValue as Float; invalidate() }
            }.start()
        } else {
            progress = value
            invalidate()
        }
    }

    fun setProgColor(colorRes: Int) {
        arc.color = ContextCompat.getColor(context, colorRes)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Insets the oval by half the stroke width so the outer edge of the stroke stays inside
        // the view's bounds.
        val half = track.strokeWidth / 2
        oval.set(half, half, width - half, height - half)
        canvas.drawArc(oval, 0f, 360f, false, track)
        // Progress is clamped to 0..100 before scaling. For example, 77 sweeps 277.2 degrees
        // clockwise from the top, and 150 draws a full ring.
        canvas.drawArc(oval, -90f, 360f * progress.coerceIn(0f, 100f) / 100, false, arc)
    }
}
