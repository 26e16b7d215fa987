/*
 * Pairs a ViewModel class with the function that creates it from CreationExtras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import functions.Function1

class ViewModelInitializer <T : ViewModel>(
    val viewModelClass: Class<T>,
    val initializer: Function1 <CreationExtras, T>
)
