package com.calvanix.wezeit.adapter;

/**
 * Told which picture of an ImageGridAdapter was picked for deletion while the grid is in edit
 * mode (MyImageActivity).
 */
public interface ImageSelectListener {

    /**
     * Position of the picked picture in the grid adapter's list.
     */
    void onImageSelected(int position);
}
