/*
 * Builds GMTDate values by loading a millisecond timestamp into a GMT, Locale.ROOT Calendar and
 * reading its fields back; a null timestamp keeps the calendar's current time.
 */
package app.date

import io.ktor.util.date.Month
import io.ktor.util.date.WeekDay

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object GmtDateFactory {

    private val GMT_TIMEZONE: TimeZone = TimeZone.getTimeZone("GMT")

    fun fromTimestamp(timestamp: Long? = null): GMTDate {
        val calendar = Calendar.getInstance(GMT_TIMEZONE, Locale.ROOT)
        return calendar.toGmtDate(timestamp)
    }

    fun getCurrentTimeMillis(): Long = System.currentTimeMillis()

    fun Calendar.toGmtDate(timestamp: Long?): GMTDate =
        this.also { if (timestamp != null) it.timeInMillis = timestamp }.run {
            GMTDate(
                seconds = this[Calendar.SECOND],
                minutes = this[Calendar.MINUTE],
                hours = this[Calendar.HOUR_OF_DAY],
                dayOfWeek = WeekDay.from((this[Calendar.DAY_OF_WEEK] + 7 - Calendar.MONDAY) % 7),
                dayOfMonth = this[Calendar.DAY_OF_MONTH],
                dayOfYear = this[Calendar.DAY_OF_YEAR],
                month = Month.from(this[Calendar.MONTH]),
                year = this[Calendar.YEAR],
                timestamp = timeInMillis
            )
        }
}
