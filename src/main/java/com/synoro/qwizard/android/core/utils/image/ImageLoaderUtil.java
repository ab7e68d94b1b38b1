/*
 * All three overloads end in the url form, which sets up the shared ImageLoader on first use and
 * shows the default resource while loading, on failure and for an empty uri.
 */
package com.synoro.qwizard.android.core.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Shows images from a url, a file or a drawable with Universal Image Loader,
 * the default image while loading and when the image cannot be loaded.
 */
public class ImageLoaderUtil {

    public static void setImage(Context context, String url, ImageView imageView, int defaultResId) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so only the first caller's context configures it
        // and later calls reuse that configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageOnFail(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .build();
        // Loading runs asynchronously; the view shows defaultResId until the image arrives.
        imageLoader.displayImage(url, imageView, options);
    }

    public static void setImage(Context context, File file, ImageView imageView, int defaultResId) {
        setImage(context, "file://" + file.getAbsolutePath(), imageView, defaultResId);
    }

    public static void setImage(Context context, int resId, ImageView imageView, int defaultResId) {
        setImage(context, "drawable://" + resId, imageView, defaultResId);
    }
}
