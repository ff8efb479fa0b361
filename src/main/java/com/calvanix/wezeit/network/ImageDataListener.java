package com.calvanix.wezeit.network;

import com.calvanix.wezeit.entity.MyImage;

import java.util.ArrayList;

/**
 * Result of a MyImageService request: one page of pictures, or the failure.
 */
public interface ImageDataListener {

    void onImagesLoaded(ArrayList<MyImage> images, int page);

    void onImagesFailed(String msg);
}
