/*
 * Creates a Transition from a resource's data source and first-load flag.
 */
package transition;

import com.bumptech.glide.load.DataSource;

public interface TransitionFactory<R> {
    Transition<R> build(DataSource dataSource,
                        boolean isFirstResource);
}
