package viewmodel

/**
 * Extras handed to a ViewModel's initializer, read by [Key].
 */
abstract class CreationExtras internal constructor() {
    internal val map: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * Key for the values of [CreationExtras]; [T] is the type of its value.
     */
    interface Key<T>

    /**
     * Returns the value for the [key], or null when none was set.
     */
    abstract operator fun <T> get(key: Key<T>): T?

    /**
     * Extras without any value.
     */
    object Empty : CreationExtras() {
        override fun <T> get(key: Key<T>): T? = null
    }
}
