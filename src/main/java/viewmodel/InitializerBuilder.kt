/*
 * Collects pairs of a ViewModel class and its creator function, in the order added, and build
 * turns them into an InitializerViewModelFactory.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import functions.Function1
import kotlin.reflect.KClass

class InitializerBuilder {

    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    fun <T : ViewModel> addInitializer( clazz : KClass<T>, initializer: Function1<CreationExtras, T>) {
        initializers.add(ViewModelInitializer(
            clazz.java,
            initializer
        ))
    }

    /**
     * The list is copied into an array, so initializers added later do not reach a factory already
     * built.
     */
    fun build(): ViewModelProvider.Factory = InitializerViewModelFactory(*initializers.toTypedArray())
}
