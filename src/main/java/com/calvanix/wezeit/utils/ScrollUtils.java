package com.calvanix.wezeit.utils;

/**
 * Colour helper for title bars that fade in as the content scrolls.
 */
public final class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * The colour baseColor (its RGB) with the given opacity.
     *
     * @param alpha     0 (transparent) to 1 (opaque); values outside are clamped
     * @param baseColor colour whose alpha channel is replaced
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        float clamped = Math.min(1f, Math.max(0f, alpha));
        // For example, alpha 0.5 with 0xFF3366CC gives round(127.5) = 128, which is 0x80 in the
        // top byte, so the result is 0x803366CC.
        int a = Math.round(clamped * 255) << 24;
        int rgb = 0x00ffffff & baseColor;
        // Adding here is the same as OR, because a holds only the top byte and rgb only the lower
        // three.
        return a + rgb;
    }
}
