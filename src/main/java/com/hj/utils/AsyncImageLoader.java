/*
 * Loads drawables for image URLs and keeps them both in a soft-reference memory cache and on the
 * SD card. loadDrawable answers straight from memory when it can. Otherwise a background thread
 * calls loadImageFromUrl, which tries the disk copies first, then downloads, decodes and saves the
 * image. The result is posted back through a Handler to the caller's ImageCallback.
 */
package com.hj.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
    /**
     * Keyed by image URL. Soft references let the VM reclaim bitmaps under memory pressure, after
     * which the entry is simply loaded again.
     */
    private Map<String, SoftReference<Drawable>> imageCache;
    private static final String EXT = "hj";

    public AsyncImageLoader() {
        // 加载线程写入, 主线程读取
        imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    }

    public Drawable loadDrawable(final String imageUrl,
                                 final ImageCallback imageCallback) {
        // A hit only counts if the referent is still alive; a cleared reference, or a null stored
        // after a failed load, falls through to a fresh load.
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }
        // The no-argument Handler binds to the calling thread's Looper, so loadDrawable must be
        // called from a thread that has one, normally the UI thread; imageLoaded then runs on that
        // thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (imageCallback != null) {
                    imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl);
                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        // Null means the image is pending: the drawable, possibly null on failure, arrives later
        // through the callback.
        return null;
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    public static Drawable loadImageFromUrl(String url) {
        // For ".../pics/a b.jpg" the name is "a b.jpg", encoded to "a+b.jpg". The downloaded copy
        // is saved as "a+b.jpghj", because EXT has no dot.
        String fileNameBase = url.substring(url.lastIndexOf("/") + 1);
        String fileName = URLEncoder.encode(fileNameBase);
        String fullPath = FileUtil.getFilePath(Const.APP_ROOT_PATH, Const.IMAGES_DIRNAME, fileName);
        String fullPathWithExt = FileUtil.getFilePath(Const.APP_ROOT_PATH, Const.IMAGES_DIRNAME, fileName + EXT);
        File imageFile = new File(fullPath);
        File imageFileWithExt = new File(fullPathWithExt);
        Drawable d = null;

        if (Utils.isSDCardEnabled()) {
            if (imageFile.exists()) {
                d = Drawable.createFromPath(fullPath);
                LogUtil.v("imageFile.exists()=true");
            } else if (imageFileWithExt.exists()) {
                d = Drawable.createFromPath(fullPathWithExt);
                LogUtil.v("imageFileWithExt.exists()=true");
            }

            if (d != null) {
                return d;
            }
        }

        // Any failure here is logged and null is returned.
        try {
            URL mUrl = new URL(url);
            InputStream is = (InputStream) mUrl.getContent();
            byte[] data = FileUtil.readStream(is);
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                FileUtil.writeBitmap2SD(fileName + EXT, b);
            }
            d = new BitmapDrawable(b);

        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        return d;
    }

}
