package testsupport;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.Predicate;

/** Finds a view in a view tree as a user would see it on screen. */
public final class Views {

    private Views() {
    }

    /** The first view of this type in the tree that matches, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> match) {
        if (type.isInstance(view) && match.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, v -> true);
    }
}
