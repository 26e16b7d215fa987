/*
 * Loads the Hind-Regular asset font on the first call and returns that same cached Typeface to
 * every later caller.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;

public class RegularFont {

    private static Typeface typeface;

    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "Hind-Regular.ttf");
        }
        return typeface;
    }
}
