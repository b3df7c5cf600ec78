package unnamed;

import android.content.Context;

/**
 * Resources looked up by name.
 */
public class ResourceUtils {

    /** Id of the drawable of that name, 0 if there is none. */
    public static int getResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
