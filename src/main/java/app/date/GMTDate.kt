/*
 * Immutable broken-down GMT date and time whose ordering depends only on the millisecond
 * timestamp, so two values with equal timestamps compare as equal.
 */
package app.date

import io.ktor.util.date.Month
import io.ktor.util.date.WeekDay

data class GMTDate(
    val seconds: Int,
    val minutes: Int,
    val hours: Int,
    val dayOfWeek: WeekDay,
    val dayOfMonth: Int,
    val dayOfYear: Int,
    val month: Month,
    val year: Int,
    val timestamp: Long
) : Comparable<GMTDate> {

    override fun compareTo(other: GMTDate): Int = timestamp.compareTo(other.timestamp)

    companion object {
        private val EPOCH: GMTDate = GmtDateFactory.fromTimestamp(0L)
    }
}
