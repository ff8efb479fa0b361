package com.calvanix.wezeit.net;

import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.network.ImageDataListener;

import java.util.ArrayList;

/**
 * Base of the listeners of a picture list loading through MyImageService (MepoFragment): a page
 * of pictures goes to onPage, with whether more pages may follow; a failure to onFailed.
 */
public abstract class UploadCallbackImpl implements ImageDataListener {

    @Override
    public final void onImagesLoaded(ArrayList<MyImage> images, int page) {
        onPage(images == null ? new ArrayList<MyImage>() : images, page, images != null && !images.isEmpty());
    }

    @Override
    public final void onImagesFailed(String msg) {
        onFailed(msg);
    }

    protected abstract void onPage(ArrayList<MyImage> images, int page, boolean mayHaveMore);

    protected abstract void onFailed(String msg);
}
