package com.calvanix.wezeit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch of the settings rows (push and message notifications): a checkable button whose
 * OnCheckedChangeListener hears every change.
 */
public class SwitchButton extends CheckBox {

    public SwitchButton(Context context) {
        super(context);
    }

    /**
     * Inflating from layout XML needs this constructor with the attribute set.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
