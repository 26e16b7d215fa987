package app.adapters;

import android.view.View;

public class ViewSizeUtils {
    /**
     * Returns half of the view's width, derived from its left and right edges.
     *
     * @param view for width to be derived
     * @return half of width of the view.
     */
    public static float getHalfWidth(View view) {
        // The integer division runs before the float conversion, so odd sizes round down. A width
        // of 101 gives 50.0.
        return Math.abs((view.getRight() - view.getLeft()) / 2);
    }

    /**
     * Returns half of the view's height, derived from its bottom and top edges.
     *
     * @param view for height to be derived
     * @return half of height of the view.
     */
    public static float getHalfHeight(View view) {
        return Math.abs((view.getBottom() - view.getTop()) / 2);
    }
}
