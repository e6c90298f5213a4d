/*
 * Builds a ViewModel by comparing the requested Class exactly with each stored initializer's class
 * and calling the matches with the given extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactory(
    vararg initializers: Initializer<*>
) : ViewModelProvider.Factory {
    private val initializers = initializers

    /**
     * This overload passes Empty, so initializers reached this way see null for every key.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = create(modelClass, CreationExtras.Empty)

    fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // every matching initializer runs; the last one decides the result
        val initializer = initializers
            .filter { it.viewModelClass == modelClass }
            .map { it.initializer(extras) as? ViewModel }
        val viewModel = initializer.lastOrNull()

        // Throws IllegalArgumentException when no initializer matches. A subclass does not match
        // an initializer registered for its superclass.
        require(viewModel != null) {
            "No initializer set for given class ${modelClass.name}"
        }

        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
