/*
 * Collects image addresses and a start position, then hands them to ImagePagerDialog with
 * tap-to-dismiss always on. It returns nothing, so callers cannot reach the dialog it shows.
 */
package com.vellanor.common.widget.pager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens pictures full screen (an ImagePagerDialog) at a position; a tap closes them.
 */
public class ImagePreviewBuilder {

    private final Activity activity;
    private List<String> urls = new ArrayList<>();
    private int position;

    private ImagePreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static ImagePreviewBuilder with(Activity activity) {
        return new ImagePreviewBuilder(activity);
    }

    public ImagePreviewBuilder setImageUrl(String url) {
        // A one-element immutable list. A later setImageUrls call replaces it rather than adding
        // to it.
        this.urls = Collections.singletonList(url);
        return this;
    }

    public ImagePreviewBuilder setImageUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    public ImagePreviewBuilder setPosition(int position) {
        this.position = position;
        return this;
    }

    public ImagePreviewBuilder setShowIndicator(boolean show) {
        return this;
    }

    public void show() {
        // Every call opens a new dialog from the current fields.
        ImagePagerDialog.create(activity).setImages(urls).setPosition(position).setClickToDismiss(true).show();
    }
}
