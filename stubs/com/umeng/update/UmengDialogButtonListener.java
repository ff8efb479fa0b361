/*
 * Stand-in for Umeng update's com.umeng.update.UmengDialogButtonListener, which no registry
 * serves: the button pressed in the update dialog (5 update, 6 ignore/later, 7 cancel). The
 * stand-in never finds an update, so the dialog never shows.
 */
package com.umeng.update;

public interface UmengDialogButtonListener {

    void onClick(int status);
}
