/*
 * Builds a rounded button from two children centred in a FrameLayout: a text label and a
 * ProgressWheel indicator that starts hidden. The constructor reads the label text and indicator
 * colour from the LoadingButton styleable, creates the children, then applies those values and a
 * state-dependent background. startLoading and stopLoading swap which child is visible and toggle
 * isEnabled, which also switches the background between its enabled and grey disabled drawables.
 */
package com.valmelor.global.gamesdk.internal.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.valmelor.global.gamesdk.R

class LoadingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val indicatorId = 0x5F010000
        private const val textId = 0x5F010001
        /**
         * Indicator edge length in dp, scaled by display density in initViews; at density 2.0 it
         * becomes 48 px.
         */
        private const val indicatorSize = 24
    }

    private lateinit var indicator: ProgressWheel
    private lateinit var textView: TextView

    init {
        // Both values are copied out before recycle, since the TypedArray cannot be read after it
        // is recycled.
        val a = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton)
        val text = a.getText(R.styleable.LoadingButton_android_text)
        val indicatorColor = a.getColor(R.styleable.LoadingButton_indicatorColor, Color.WHITE)
        a.recycle()

        // Must run before the next two lines, which touch the lateinit textView and indicator;
        // moving it later would throw UninitializedPropertyAccessException.
        initViews(context)
        text?.let { textView.text = it }
        indicator.setBarColor(indicatorColor)
        background = createBackgroundDrawable(context)
        isClickable = true
        isFocusable = true
    }

    private fun createBackgroundDrawable(context: Context): Drawable {
        val dp = context.resources.displayMetrics.density
        // Corner radius of 20 dp in pixels, e.g. 60 px at density 3.0.
        val cornerRadiusPx = 20 * dp

        return StateListDrawable().apply {
            // Fades out the outgoing state's drawable over 200 ms when the state changes.
            setExitFadeDuration(200)

            // StateListDrawable uses the first state set that matches, so order matters:
            // pressed-and-enabled first, then disabled, and the empty set last as the fallback for
            // the normal state.
            addState(
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
                createRoundedDrawable(cornerRadiusPx, Color.parseColor("#DA6F68"))
            )
            addState(
                intArrayOf(-android.R.attr.state_enabled),
                createRoundedDrawable(cornerRadiusPx, Color.parseColor("#BDBDBD"))
            )
            addState(
                intArrayOf(),
                createRoundedDrawable(cornerRadiusPx, Color.parseColor("#F8918A"))
            )
        }
    }

    private fun createRoundedDrawable(cornerRadiusPx: Float, color: Int): Drawable {
        return GradientDrawable().apply {
            cornerRadius = cornerRadiusPx
            setColor(color)
        }
    }

    private fun initViews(context: Context) {
        val dp = context.resources.displayMetrics.density

        indicator = ProgressWheel(context).apply {
            id = indicatorId
            visibility = GONE
        }

        // toInt truncates, so at density 1.5 the 36.0 result stays 36 px, while fractional results
        // are rounded down.
        val sizePx = (indicatorSize * dp).toInt()
        val lp = LayoutParams(sizePx, sizePx, Gravity.CENTER)
        addView(indicator, lp)

        textView = TextView(context).apply {
            id = textId
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }

        val textLp = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        addView(textView, textLp)
    }

    /**
     * Disabling the view stops click handling and selects the grey background while the indicator
     * alone is shown.
     */
    fun startLoading() {
        textView.visibility = GONE
        indicator.visibility = VISIBLE
        isEnabled = false
    }

    /**
     * Always re-enables the button, even if it was disabled before startLoading was called.
     */
    fun stopLoading() {
        textView.visibility = VISIBLE
        indicator.visibility = GONE
        isEnabled = true
    }

    fun setIndicatorColor(color: Int) {
        indicator.setBarColor(color)
    }

    fun setText(text: String) {
        textView.text = text
    }
}
