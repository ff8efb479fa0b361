/*
 * Stand-in for the Etsy AndroidStaggeredGrid (com.etsy.android.grid, copied into the app as
 * third.com.etsy.android.grid), which no registry serves under this name: a plain GridView whose
 * column count is set for portrait (h) and landscape (i), as the obfuscated setters of the app's
 * copy are called. Items keep their own heights but line up in rows.
 */
package third.com.etsy.android.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.GridView;

public class StaggeredGridView extends GridView {

    private int columnCountPortrait = 2;
    private int columnCountLandscape = 3;

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColumnCount();
    }

    /** Column count in portrait. */
    public void h(int columnCount) {
        columnCountPortrait = columnCount;
        applyColumnCount();
    }

    /** Column count in landscape. */
    public void i(int columnCount) {
        columnCountLandscape = columnCount;
        applyColumnCount();
    }

    private void applyColumnCount() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setNumColumns(Math.max(1, landscape ? columnCountLandscape : columnCountPortrait));
    }
}
