/*
 * Stand-in for Android-ObservableScrollView (com.github.ksoichiro.android.observablescrollview,
 * copied into the app as github.ksoich.observablescrollview), which no registry serves under this
 * name: the direction of the last scroll gesture.
 */
package github.ksoich.observablescrollview;

public enum ScrollState {
    /** No scroll happened in the gesture. */
    STOP,
    /** The content moved up (the finger went up). */
    UP,
    /** The content moved down. */
    DOWN
}
