/*
 * A typed key-value lookup handed to ViewModel initializers. Empty returns null for every key.
 */
package app.viewmodel

abstract class CreationExtras {
    interface Key<T>

    abstract operator fun <T> get(key: Key<T>): T?

    object Empty : CreationExtras() {
        override fun <T> get(key: Key<T>): T? = null
    }

    internal val extras = mutableMapOf<Key<*>, Any?>()
}
