/*
 * Stand-in for the AsymmetricGridView library's Utils (com.felipecsl.asymmetricgridview, copied
 * into the app under third.com.felipecsl), which no registry serves under this name.
 */
package third.com.felipecsl.asymmetricgridview.library;

import android.content.Context;

public final class Utils {

    private Utils() {
    }

    /** Converts density-independent pixels to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
