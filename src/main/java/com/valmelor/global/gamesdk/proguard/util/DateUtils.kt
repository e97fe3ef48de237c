/*
 * Date helpers on the default Calendar: daysBetween takes millisecond timestamps, while isToday
 * takes a seconds timestamp and compares day strings.
 */
package com.valmelor.global.gamesdk.proguard.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {
    private val dateFormat = SimpleDateFormat("yyyyMMdd")

    fun daysBetween(begin: Long, end: Long): Int {
        // A non-positive start or a reversed range yields 0.
        if (begin <= 0) return 0
        if (end < begin) return 0
        val calStart = Calendar.getInstance()
        calStart.time = Date(begin)
        val calEnd = Calendar.getInstance()
        calEnd.time = Date(end)
        // Only pairs in the same calendar year are counted, so Mar 1 to Mar 3 gives 2, but Dec 31
        // to the next Jan 1 gives 0.
        return if (calEnd.get(Calendar.YEAR) != calStart.get(Calendar.YEAR)) 0
        else calEnd.get(Calendar.DAY_OF_YEAR) - calStart.get(Calendar.DAY_OF_YEAR)
    }

    fun isToday(timestamp: Int): Boolean {
        if (timestamp <= 0) {
            return false
        }
        // Seconds are widened to Long milliseconds, which avoids Int overflow.
        val timestampDate = Date(timestamp * 1000L)
        val now = Date(System.currentTimeMillis())
        return dateFormat.format(timestampDate) == dateFormat.format(now)
    }
}
