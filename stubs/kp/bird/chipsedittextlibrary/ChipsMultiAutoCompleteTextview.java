/*
 * Stand-in for ChipsEditTextLibrary (kp.bird.chipsedittextlibrary), which no registry serves: a
 * plain MultiAutoCompleteTextView whose space- or comma-separated words are its chips. Each change
 * of the text (typed or set) makes the chips again and tells the listener set with a(b) their
 * texts; a() does so too, after moving the cursor to the end.
 */
package kp.bird.chipsedittextlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class ChipsMultiAutoCompleteTextview extends MultiAutoCompleteTextView {

    private b listener;

    public ChipsMultiAutoCompleteTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(b listener) {
        this.listener = listener;
    }

    /** The chips' texts: the typed words, in order, without empty ones. */
    public List<String> getChips() {
        List<String> chips = new ArrayList<String>();
        for (String word : getText().toString().split("[\\s,，]+")) {
            if (word.length() > 0) {
                chips.add(word);
            }
        }
        return chips;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null) {
            listener.a(getChips());
        }
    }

    /** Makes the chips again from the text and tells the listener. */
    public void a() {
        setSelection(getText().length());
        if (listener != null) {
            listener.a(getChips());
        }
    }
}
