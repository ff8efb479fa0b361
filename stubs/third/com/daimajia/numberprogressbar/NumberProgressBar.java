/*
 * Stand-in for the app's copy of daimajia NumberProgressBar (third.com.daimajia.numberprogressbar,
 * whose setters were obfuscated to a/b): the real library's bar (com.daimajia.numberprogressbar,
 * on the class path) with those names. a(int) sets the shown rate in percent, b(int) keeps the
 * count behind it, a() adds one vote to the bar.
 */
package third.com.daimajia.numberprogressbar;

import android.content.Context;
import android.util.AttributeSet;

public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {

    private int count;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the rate the bar shows, in percent. */
    public void a(int rate) {
        setProgress(Math.max(0, Math.min(getMax(), rate)));
    }

    /** Keeps the vote count behind the rate. */
    public void b(int count) {
        this.count = count;
    }

    /** One more vote: the count grows and the bar moves up by one. */
    public void a() {
        count++;
        if (getProgress() < getMax()) {
            incrementProgressBy(1);
        }
    }

    public int getCount() {
        return count;
    }
}
