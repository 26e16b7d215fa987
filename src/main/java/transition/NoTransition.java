/*
 * A stateless no-op transition shared as one instance. The generic getters cast that single
 * instance to any resource type, which works because it holds no per-type data.
 * NoTransitionFactory always builds that same shared instance.
 */
package transition;

import com.bumptech.glide.load.DataSource;

public class NoTransition<R> implements Transition<R> {
    @SuppressWarnings("rawtypes")
    static final NoTransition<?> noTransition = new NoTransition();
    private static final TransitionFactory<?> noTransitionFactory =
            new NoTransitionFactory();

    @SuppressWarnings("unchecked")
    public static <R> Transition<R> getNoTransition() {
        // The unchecked cast is harmless because transition never touches the resource.
        return (Transition<R>) noTransition;
    }

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> getFactory() {
        return (TransitionFactory<R>) noTransitionFactory;
    }

    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        // Do nothing.
        return false;
    }

    /**
     * Ignores both arguments and returns the shared no-op transition.
     */
    public static class NoTransitionFactory<R> implements TransitionFactory<R> {
        @Override
        public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
            return NoTransition.getNoTransition();
        }
    }
}
