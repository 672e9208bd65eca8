/*
 * Paints a flat rectangle that rises from the bottom edge to the share current / maxValue of the
 * height. Both setters redraw.
 */
package com.kc.battery.housekeeper.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Fills its height from the bottom by value / maxValue.
 */
class WaveProgress(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var maxValue = 100f
        set(value) {
            field = value
            invalidate()
        }

    private var current = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#58EDA4") }

    fun setValue(value: Float) {
        current = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A maxValue of zero or less shows nothing. The share is clamped, so 150 of 100 fills the
        // view and a negative value shows nothing. For example, 25 of 100 starts the rectangle
        // three quarters of the way down.
        val level = if (maxValue > 0) (current / maxValue).coerceIn(0f, 1f) else 0f
        canvas.drawRect(0f, height * (1 - level), width.toFloat(), height.toFloat(), paint)
    }
}
