package transition;

import android.graphics.drawable.Drawable;

/**
 * Moves a view adapter from whatever it shows to a new resource of type R.
 */
public interface Transition<R> {
    /**
     * Gives and takes the drawable that a transition runs on.
     */
    interface ViewAdapter {
        Drawable getDrawable();

        /**
         * Implementations may set a wrapping drawable, such as a TransitionDrawable, rather than
         * the resource itself.
         */
        void setDrawable(Drawable drawable);
    }

    /**
     * Runs a transition from the adapter's current drawable to the given resource.
     *
     * @param currentResource The new resource
     * @param adapter         The adapter that holds the drawable
     * @return {@code true} if the transition was started, otherwise {@code false}
     */
    boolean transition(R currentResource, ViewAdapter adapter);
}
