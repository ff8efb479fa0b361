package com.calvanix.wezeit.util;

import com.calvanix.wezeit.R;

/**
 * Bundled avatars shown for authors who have none.
 */
public class AvatarUtils {

    /**
     * Four entries: an index into this array must stay within 0..3.
     */
    public static final int[] DEFAULT_AVATARS = new int[] {
            R.drawable.user_header_1, R.drawable.user_header_2,
            R.drawable.user_header_3, R.drawable.user_header_4 };
}
