package viewmodel

/**
 * Extension of [CreationExtras] that allows for modifying the extras after creation
 */
internal class MutableCreationExtras(initialExtras: CreationExtras = Empty) : CreationExtras() {

    init {
        // Entries from initialExtras are copied in before any put2 call can override them.
        map.putAll(initialExtras.map)
    }

    override fun <T> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    fun <T> put2(key: Key<T>, value: T) {
        map[key] = value
    }
}
