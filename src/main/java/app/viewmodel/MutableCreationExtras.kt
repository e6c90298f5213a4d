/*
 * A writable copy of some extras. Entries are copied into this instance's own map, so calling set
 * never changes the source.
 */
package app.viewmodel

internal class MutableCreationExtras(initialExtras: CreationExtras = Empty) : CreationExtras() {
    init {
        extras.putAll(initialExtras.extras)
    }

    operator fun <T> set(key: Key<T>, value: T) {
        extras[key] = value
    }

    /**
     * The cast is unchecked, so a value stored under a key with the wrong type only fails where
     * the caller uses it.
     */
    override fun <T> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return extras[key] as T?
    }
}
