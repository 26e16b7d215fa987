/*
 * Adds milliseconds to a date by rebuilding it from the summed timestamp.
 */
package app.date

operator fun GMTDate.plus(timestamp: Long): GMTDate =
    GmtDateFactory.fromTimestamp(this.timestamp.plus(timestamp))
