/*
 * Converts dp and sp sizes to whole pixels using the system display metrics. These metrics are
 * read once, when the object is first used.
 */
package com.valmelor.global.gamesdk.proguard.util

import android.content.res.Resources

object DimensionUtils {
    private val density = Resources.getSystem().displayMetrics.density

    private val scaledDensity = Resources.getSystem().displayMetrics.scaledDensity

    fun dpToPx(dp: Float): Int {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // density 2.75 and 10 dp gives 27.5 + 0.5, which is 28.
        return (density * dp + 0.5f).toInt()
    }

    fun dpToPx(dp: Int): Int {
        return (density * dp + 0.5f).toInt()
    }

    fun spToPx(sp: Float): Int {
        return (scaledDensity * sp + 0.5f).toInt()
    }

    fun spToPx(sp: Int): Int {
        return (scaledDensity * sp + 0.5f).toInt()
    }
}
