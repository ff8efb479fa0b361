package com.calvanix.wezeit.fragment;

/**
 * Host of the column pages (HomeActivity) and of the picture detail pages (MepoSlideActivity):
 * a page reports that its view was created for its category, and a detail page that its picture
 * was loaded.
 */
public interface FragmentListener extends ImageLoadedCallback {

    /**
     * Called with the page's categoryFlag once the page's view exists.
     */
    void onFragmentCreated(String categoryFlag);
}
