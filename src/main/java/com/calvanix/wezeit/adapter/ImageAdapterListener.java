package com.calvanix.wezeit.adapter;

/**
 * Taps on a cell of MepoImageAdapter (MepoFragment's picture grid): the picture itself, or its
 * mood button.
 */
public interface ImageAdapterListener {

    /**
     * Position of the tapped cell in MepoImageAdapter's list.
     */
    void onImageClick(int position);

    /**
     * Position of the cell whose mood button was tapped.
     */
    void onMoodClick(int position);
}
