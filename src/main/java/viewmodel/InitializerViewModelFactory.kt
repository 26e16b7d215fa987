package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds a ViewModel only for a class registered through one of the given initializers.
 */
class InitializerViewModelFactory(
    vararg initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {
    private val initializers = initializers.toList()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Find the initializer with a viewModelClass that matches the modelClass
        var viewModel: ViewModel? = null
        // Every initializer is checked, so if two share a class, the later one in the list wins.
        for (initializer in initializers) {
            if (initializer.viewModelClass == modelClass) {
                viewModel = initializer.initializer(extras) as? ViewModel
            }
        }
        // If there is no initializer for the given viewModelClass, throw an exception
        if (viewModel == null) {
            // An unregistered class fails here instead of falling back to another factory.
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }
        return viewModel as T
    }
}
