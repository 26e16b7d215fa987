package savedstate

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * A [LifecycleOwner] that provides a [SavedStateRegistry].
 */
interface SavedStateRegistryOwner : LifecycleOwner {
    /**
     * Returns the [SavedStateRegistry] attached to this owner.
     *
     * @return a [SavedStateRegistry] instance
     */
    val savedStateRegistry: SavedStateRegistry
}
