/*
 * Stand-in for ChipsEditTextLibrary (kp.bird.chipsedittextlibrary), which no registry serves: the
 * listener the app's copy names "b" (obfuscated), told the chips' texts each time the chips are
 * made again from the typed text.
 */
package kp.bird.chipsedittextlibrary;

import java.util.List;

public interface b {

    void a(List<String> chips);
}
