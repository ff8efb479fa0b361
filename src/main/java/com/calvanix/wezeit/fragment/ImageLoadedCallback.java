package com.calvanix.wezeit.fragment;

/**
 * Told by a picture detail page (MeopDetailFragment) that its picture is on screen.
 */
public interface ImageLoadedCallback {

    /**
     * Has no argument saying which page reported, so the host tells pages apart itself.
     */
    void onImageLoaded();
}
