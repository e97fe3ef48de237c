/*
 * Checks DateUtils against local times built through Calendar, whose months count from 0.
 * daysBetween counts calendar days, so 23:00 to 01:00 the next day is 1. It gives 0 across a year
 * end, when the first time is later, or for a time of 0. isToday takes seconds and is false for
 * two days back and for 0.
 */
package com.valmelor.global.gamesdk.proguard.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class DateUtilsTest {
    private fun time(year: Int, month: Int, day: Int, hour: Int = 12): Long =
        Calendar.getInstance().apply { set(year, month, day, hour, 0, 0) }.timeInMillis

    @Test
    fun daysBetweenCountsCalendarDaysWithinOneYearOnly() {
        assertEquals(1, DateUtils.daysBetween(time(2026, 2, 1, 23), time(2026, 2, 2, 1)))
        // Month 11 day 31 to month 0 day 1 of the next year is one calendar day apart, yet gives
        // 0.
        assertEquals(0, DateUtils.daysBetween(time(2026, 11, 31), time(2027, 0, 1)))
        assertEquals(0, DateUtils.daysBetween(time(2026, 2, 2), time(2026, 2, 1)))
        assertEquals(0, DateUtils.daysBetween(0, time(2026, 2, 1)))
    }

    @Test
    fun isTodayTakesSecondsAndRefusesUnknownTimes() {
        val now = (System.currentTimeMillis() / 1000).toInt()
        assertTrue(DateUtils.isToday(now))
        assertFalse(DateUtils.isToday(now - 2 * 24 * 60 * 60))
        assertFalse(DateUtils.isToday(0))
    }
}
