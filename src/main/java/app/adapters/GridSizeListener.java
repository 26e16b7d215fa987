package app.adapters;

/**
 * Listener interface for grid size changes.
 */
public interface GridSizeListener {
    int getColumnCount();

    /**
     * Reports a new span count together with the current screen width.
     */
    void onSizeChanged(int newSpanCount, int screenWidth);
}
