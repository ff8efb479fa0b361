/*
 * An ImageSpan built from a drawable; subclasses supply the action for a click.
 */
package com.calvanix.wezeit.view;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

public abstract class ClickableImageSpan extends ImageSpan {

    public ClickableImageSpan(Drawable d) {
        super(d);
    }

    public abstract void onClick(View widget);
}
