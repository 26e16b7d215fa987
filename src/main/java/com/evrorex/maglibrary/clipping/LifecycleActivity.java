package com.evrorex.maglibrary.clipping;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Activity that defines an interface that informs implementers
 * about when important lifecycle events are occurring.
 */
abstract class LifecycleActivity extends Activity {

    /**
     * An interface that emits notifications about {@code LifeCycleActivity} lifecycles.
     */
    public interface LifecycleListener {
        /**
         * Informs the attached listener that the receiver's {@code onCreate()}
         * method has been called.
         *
         * @param activity the activity on which {@code onCreate()} has been called.
         */
        void onActivityCreate(LifecycleActivity activity);

        /**
         * Informs the attached listener that the receiver's {@code onStart()}
         * method has been called.
         *
         * @param activity the activity on which {@code onStart()} has been called.
         */
        void onActivityStart(LifecycleActivity activity);

        /**
         * Informs the attached listener that the receiver's {@code onStop()}
         * method has been called.
         *
         * @param activity the activity on which {@code onStop()} has been called.
         */
        void onActivityStop(LifecycleActivity activity);

        /**
         * Informs the attached listener that the receiver's {@code onDestroy()}
         * method has been called.
         *
         * @param activity the activity on which {@code onDestroy()} has been called.
         */
        void onActivityDestroy(LifecycleActivity activity);
    }

    /**
     * Default implementation to make creating listeners easier.
     */
    public static class LifecycleAdapter implements LifecycleListener {
        /**
         * Empty bodies let a subclass override only the events it cares about.
         */
        public void onActivityCreate(LifecycleActivity activity) {
        }

        public void onActivityStart(LifecycleActivity activity) {
        }

        public void onActivityStop(LifecycleActivity activity) {
        }

        public void onActivityDestroy(LifecycleActivity activity) {
        }
    }

    /**
     * Listeners are held until removed and are notified in the order they were added.
     */
    private final ArrayList<LifecycleListener> listeners
            = new ArrayList<LifecycleListener>();

    /**
     * Adds a {@link LifecycleListener} that will be informed of changes
     * at different lifecycle points.
     *
     * @param listener the listener to add.
     */
    public void addListener(LifecycleListener listener) {
        // Adding a listener already present (by equals) is ignored, so each listener hears each
        // event once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Removes the given {@link LifecycleListener} from this class.
     *
     * @param listener the listener to remove.
     */
    public void removeListener(LifecycleListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs before the listeners in every hook, so they see the activity after the
        // platform's own create, start, stop or destroy work.
        super.onCreate(savedInstanceState);
        // A listener that adds or removes listeners from inside its callback changes the list
        // mid-iteration, and ArrayList then throws ConcurrentModificationException.
        for (LifecycleListener listener : listeners) {
            listener.onActivityCreate(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : listeners) {
            listener.onActivityDestroy(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : listeners) {
            listener.onActivityStart(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : listeners) {
            listener.onActivityStop(this);
        }
    }
}
