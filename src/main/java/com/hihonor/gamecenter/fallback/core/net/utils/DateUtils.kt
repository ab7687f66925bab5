/*
 * Counts calendar days between two epoch-millisecond timestamps in the default time zone by
 * comparing day-of-year values and adding whole-year lengths across year boundaries.
 */
package com.hihonor.gamecenter.fallback.core.net.utils

import java.util.Calendar

object DateUtils {

    val instance: DateUtils
        get() = this
    /**
     * 计算两个时间戳之间的天数差
     */
    fun daysBetween(cachedTime: Long, currentTime: Long): Int {
        // A zero cachedTime returns 10000 at once, without reading currentTime.
        if (cachedTime == 0L) return 10000
        val calendar1 = Calendar.getInstance().apply { timeInMillis = cachedTime }
        val calendar2 = Calendar.getInstance().apply { timeInMillis = currentTime }

        val day1 = calendar1[Calendar.DAY_OF_YEAR]
        val day2 = calendar2[Calendar.DAY_OF_YEAR]
        val year1 = calendar1[Calendar.YEAR]
        val year2 = calendar2[Calendar.YEAR]

        return if (year1 != year2) {
            // 不同年份
            var days = 0
            // Adds the length of each full year from year1 up to year2 - 1 using the Gregorian
            // leap rule; e.g. day 360 of a non-leap year to day 5 of the next gives 365 + (5 -
            // 360) = 10.
            for (i in year1 until year2) {
                days += if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) 366 else 365
            }
            days + (day2 - day1)
        } else {
            // 同一年份
            day2 - day1
        }
    }

    /**
     * 计算指定时间戳到当前时间的天数
     */
    fun daysSince(timestamp: Long): Int {
        return daysBetween(timestamp, System.currentTimeMillis())
    }
}
