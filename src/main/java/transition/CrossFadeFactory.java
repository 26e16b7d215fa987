/*
 * Builds image transitions for drawables. A resource served from the memory cache gets the shared
 * no-op transition, and every other source gets a single cross-fade transition that is created on
 * first use and then reused. Instances are made through Builder, which defaults the duration to
 * 300.
 */
package transition;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

public class CrossFadeFactory implements TransitionFactory<Drawable> {
    private final int duration;
    private final boolean crossFade;

    /**
     * Created on the first non-memory-cache build and returned for every later build; it holds
     * only the fixed duration and flag.
     */
    private DrawableCrossFadeTransition drawableCrossFadeTransition;

    /**
     * Protected, so outside code creates instances through Builder.
     */
    protected CrossFadeFactory(int duration, boolean crossFade) {
        this.duration = duration;
        this.crossFade = crossFade;
    }

    private Transition<Drawable> getDrawableTransition() {
        if (drawableCrossFadeTransition == null) {
            drawableCrossFadeTransition = new DrawableCrossFadeTransition(duration, crossFade);
        }
        return drawableCrossFadeTransition;
    }

    @Override
    public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        // Only the data source decides; isFirstResource does not affect the result.
        return dataSource == DataSource.MEMORY_CACHE ? NoTransition.<Drawable>getNoTransition() :
                getDrawableTransition();
    }

    /**
     * A builder class for {@link CrossFadeFactory}s.
     */
    public static class Builder {
        private final int duration;

        private boolean crossFade;

        public Builder() {
            // The default duration is 300, which TransitionDrawable treats as milliseconds.
            this(300);
        }

        public Builder(int duration) {
            this.duration = duration;
        }

        public CrossFadeFactory build() {
            return new CrossFadeFactory(duration, crossFade);
        }
    }
}
