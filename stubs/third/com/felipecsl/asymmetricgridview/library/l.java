/*
 * Stand-in for the obfuscated copy of the AsymmetricGridView library's Utils class
 * (third.com.felipecsl.asymmetricgridview.library.l), which no registry serves. The app calls
 * l.a(context, dp) for the grid's column width in pixels, the same conversion as Utils.dpToPx.
 */
package third.com.felipecsl.asymmetricgridview.library;

import android.content.Context;

public final class l {

    private l() {
    }

    /** Converts density-independent pixels to whole pixels, rounded. */
    public static int a(Context context, float dp) {
        return Utils.dpToPx(context, dp);
    }
}
