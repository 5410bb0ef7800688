/*
 * Banner image loader that creates plain ImageViews and fills them through Glide from whatever
 * path object it is given.
 */
package com.galmelix.dhealth.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The application context ties the request to the app rather than to the calling activity.
        Glide.with(context.getApplicationContext())
                .load(path)
                .into(imageView);
    }

    @Override
    public ImageView createImageView(Context context) {
        ImageView photoView = new ImageView(context);
        return photoView;
    }
}
