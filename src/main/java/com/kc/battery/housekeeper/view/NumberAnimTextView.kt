/*
 * A text view with no behaviour beyond AppCompatTextView, declared so that layouts can name this
 * type.
 */
package com.kc.battery.housekeeper.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class NumberAnimTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
