/*
 * Creates a SavedStateRegistry for one owner and drives its attach, restore and save steps.
 * Attaching must happen while the owner's lifecycle is still INITIALIZED; it registers a Recreator
 * observer and attaches the registry to that lifecycle. performRestore attaches first if needed
 * and must run before the owner reaches STARTED, while performSave forwards to the registry.
 */
package savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

class SavedStateRegistryController private constructor(private val owner: savedstate.SavedStateRegistryOwner) {
    private var attached = false

    private val savedStateRegistry: SavedStateRegistry = SavedStateRegistry()

    fun getSavedStateRegistry(): SavedStateRegistry {
        return savedStateRegistry
    }

    fun performAttach() {
        val lifecycle =
            owner.lifecycle
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) { "Restarter must be created only during owner's initialization stage" }
        lifecycle.addObserver(Recreator(owner))
        savedStateRegistry.performAttach(lifecycle)
        attached = true
    }

    fun performRestore(savedState: Bundle?) {
        if (!attached) {
            performAttach()
        }
        val lifecycle =
            owner.lifecycle
        // Restoring in INITIALIZED or CREATED passes, but in STARTED or RESUMED it throws
        // IllegalStateException.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) { "performRestore cannot be called when owner is " + lifecycle.currentState }
        savedStateRegistry.performRestore(savedState)
    }

    fun performSave(outBundle: Bundle) {
        savedStateRegistry.performSave(outBundle)
    }

    companion object {
        @JvmStatic
        fun create(owner: savedstate.SavedStateRegistryOwner): SavedStateRegistryController {
            return SavedStateRegistryController(owner)
        }
    }
}
