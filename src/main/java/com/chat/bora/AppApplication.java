/*
 * Sets up the global image loader once, when the process's Application is created, and publishes
 * shared display options for image views. onCreate calls initImageLoader, which configures and
 * initializes the ImageLoader singleton, empties both of its caches and then builds
 * displayOptions. Any code that reads displayOptions before onCreate has run sees null.
 */
package com.chat.bora;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class AppApplication extends Application {
    public static DisplayImageOptions displayOptions;

    protected void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes, a 50 MB cap on the disk cache.
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO starts the most recently queued load first, so images just requested come ahead of
        // older queued ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
        // Clearing right after init means each launch starts with empty memory and disk caches.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // RGB_565 decodes at 2 bytes per pixel instead of the 4 of ARGB_8888, with no alpha
        // channel.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader();
    }

}
