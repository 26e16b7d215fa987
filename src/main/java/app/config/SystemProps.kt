package app.config

/**
 * Reads an integer override from the `io.ktor.utils.io.<name>` system property,
 * falling back to the default when it is missing, unreadable or not a number.
 */
object SystemProps {
    fun readIntProperty(name: String, defaultValue: Int): Int =
        try {
            System.getProperty("io.ktor.utils.io.$name")?.toIntOrNull() ?: defaultValue
        } catch (_: SecurityException) {
            defaultValue
        }
}
