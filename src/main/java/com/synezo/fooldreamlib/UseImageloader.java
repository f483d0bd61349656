package com.synezo.fooldreamlib;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * use ImageLoader
 */
public class UseImageloader {
    /**
     * init ImageLoader
     */
    public static void initImageLoader() {
        // Must run once before any other method here, because they all use the shared ImageLoader
        // instance.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(CommonValue.context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .discCacheFileCount(300)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .writeDebugLogs()
                .discCacheSize(50 * 1024 * 1024)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * 設定大頭貼
     *
     * @param imageView                 圖片容器
     * @param url                       網址
     * @param isSetMemryCache           記憶體儲存
     * @param isSetOnDisc               SD卡儲存
     */
    public static void setAvatar(ImageView imageView, String url, boolean isSetMemryCache, boolean isSetOnDisc) {
        setAvatar(imageView, url, isSetMemryCache, isSetOnDisc, 0, null, null);
    }

    /**
     * 設定大頭貼
     *
     * @param imageView                 圖片容器
     * @param url                       網址
     * @param isSetMemryCache           記憶體儲存
     * @param isSetOnDisc               SD卡儲存
     * @param imageLoadingListener      圖片下載資訊監聽
     * @param imageLoadingProgressListener 圖片下載進度監聽
     */
    public static void setAvatar(ImageView imageView, String url, boolean isSetMemryCache, boolean isSetOnDisc, ImageLoadingListener imageLoadingListener, ImageLoadingProgressListener imageLoadingProgressListener) {
        setAvatar(imageView, url, isSetMemryCache, isSetOnDisc, 0, imageLoadingListener, imageLoadingProgressListener);
    }

    /**
     * 設定大頭貼
     *
     * @param imageView                 圖片容器
     * @param url                       網址
     * @param isSetMemryCache           記憶體儲存
     * @param isSetOnDisc               SD卡儲存
     * @param imageLoadingListener      圖片下載資訊監聽
     */
    public static void setAvatar(ImageView imageView, String url, boolean isSetMemryCache, boolean isSetOnDisc, ImageLoadingListener imageLoadingListener) {
        setAvatar(imageView, url, isSetMemryCache, isSetOnDisc, 0, imageLoadingListener, null);
    }

    /**
     * 設定大頭貼
     *
     * @param imageView                 圖片容器
     * @param url                       網址
     * @param isSetMemryCache           記憶體儲存
     * @param isSetOnDisc               SD卡儲存
     * @param roundPx                   圓角
     */
    public static void setAvatar(ImageView imageView, String url, boolean isSetMemryCache, boolean isSetOnDisc, int roundPx) {
        setAvatar(imageView, url, isSetMemryCache, isSetOnDisc, roundPx, null, null);
    }

    /**
     * 設定大頭貼
     *
     * @param imageView                 圖片容器
     * @param url                       網址
     * @param isSetMemryCache           記憶體儲存
     * @param isSetOnDisc               SD卡儲存
     * @param roundPx                   圓角
     * @param imageLoadingListener      圖片下載資訊監聽
     */
    public static void setAvatar(ImageView imageView, String url, boolean isSetMemryCache, boolean isSetOnDisc, int roundPx, ImageLoadingListener imageLoadingListener) {
        setAvatar(imageView, url, isSetMemryCache, isSetOnDisc, roundPx, imageLoadingListener, null);
    }

    /**
     * 設定大頭貼
     *
     * @param imageView                 圖片容器
     * @param url                       網址
     * @param isSetMemryCache           記憶體儲存
     * @param isSetOnDisc               SD卡儲存
     * @param roundPx                   圓角
     * @param listener                  圖片下載資訊監聽
     * @param imageLoadingProgressListener 圖片下載進度監聽
     */
    public static void setAvatar(ImageView imageView, String url, boolean isSetMemryCache, boolean isSetOnDisc, int roundPx, ImageLoadingListener listener, ImageLoadingProgressListener imageLoadingProgressListener) {
        DisplayImageOptions options;

        // roundPx 0 means square corners; any other value installs RoundedBitmapDisplayer with
        // that corner radius.
        if (roundPx == 0) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(isSetMemryCache)
                    .cacheOnDisc(isSetOnDisc)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        } else {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(isSetMemryCache)
                    .cacheOnDisc(isSetOnDisc)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(new RoundedBitmapDisplayer(roundPx))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        ImageLoader.getInstance().displayImage(url, imageView, options, listener, imageLoadingProgressListener);
    }

    /**
     * 設定大頭貼
     *
     * @param url                       網址
     * @param iWidth                    要產生為bitmap的寬度
     * @param iHeight                   要產生為bitmap的高度
     * @param isSetMemryCache           記憶體儲存
     * @param isSetOnDisc               SD卡儲存
     * @param listener                  圖片下載資訊監聽
     */
    public static void setAvatar(String url, int iWidth, int iHeight, boolean isSetMemryCache, boolean isSetOnDisc, ImageLoadingListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(isSetMemryCache)
                .cacheOnDisc(isSetOnDisc)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageSize targetSize = new ImageSize(iWidth, iHeight);
        ImageLoader.getInstance().loadImage(url, targetSize, options, listener);
    }

    /**
     * clear all cache
     */
    public static void clearAllCache() {
        ImageLoader.getInstance().clearMemoryCache();
        // Both layers are cleared; clearing only memory would let images reload from disc.
        ImageLoader.getInstance().clearDiscCache();
    }

    /**
     * clear image cache
     * @param imageUri image url
     */
    public static void clearCache(String imageUri) {
        // Removes the entry for one URI from both caches, so the next display downloads it again.
        MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiscCache());
    }
}
