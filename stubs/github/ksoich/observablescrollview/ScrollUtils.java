/*
 * Stand-in for Android-ObservableScrollView (com.github.ksoichiro.android.observablescrollview,
 * copied into the app as github.ksoich.observablescrollview), which no registry serves under this
 * name: its value helper.
 */
package github.ksoich.observablescrollview;

public final class ScrollUtils {

    private ScrollUtils() {
    }

    /** Clamps value into [minValue, maxValue]. */
    public static float getFloat(float value, float minValue, float maxValue) {
        return Math.min(maxValue, Math.max(minValue, value));
    }
}
