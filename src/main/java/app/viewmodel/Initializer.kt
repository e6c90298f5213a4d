package app.viewmodel

import androidx.lifecycle.ViewModel

// the initializer is stored with the exact (CreationExtras) -> T type
@Suppress("UNCHECKED_CAST")
internal class Initializer<T : ViewModel>(
    val viewModelClass: Class<T>,
    initializer: (CreationExtras) -> T
) {
    /**
     * The factory calls this only for its exact viewModelClass, passing its extras.
     */
    val initializer: (extras: CreationExtras) -> T = initializer as (extras: CreationExtras) -> T
}
