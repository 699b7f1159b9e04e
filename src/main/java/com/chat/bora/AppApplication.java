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

/**
 * Application subclass that sets up the shared image loader once per process, before any activity
 * is created.
 */
public class AppApplication extends Application {
    /**
     * Shared display options for image requests; null until initImageLoader has run from onCreate.
     */
    public static DisplayImageOptions displayOptions;

    protected void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.a(3);
        config.a();
        config.a(new Md5FileNameGenerator());
        // The argument is 50 MiB, that is 50 * 1024 * 1024 = 52,428,800 bytes.
        config.b(50 * 1024 * 1024);
        config.a(QueueProcessingType.LIFO);
        config.b();
        // The built configuration goes to the loader before any other call on the loader.
        ImageLoader.a().a(config.c());
        ImageLoader.a().c();
        ImageLoader.a().b();
        displayOptions = new DisplayImageOptions.Builder()
                .b(true)
                .c(true)
                .d(true)
                .a(true)
                .a(new SimpleBitmapDisplayer())
                .a(ImageScaleType.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .a();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs after super.onCreate so the application context is available to the loader
        // configuration.
        initImageLoader();
    }

}
