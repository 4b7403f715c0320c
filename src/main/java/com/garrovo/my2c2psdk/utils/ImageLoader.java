/*
 * Each load call starts a new thread that fetches the URL with OkHttp, decodes the body into a
 * Bitmap and posts it to the main thread, where the ImageView is set. A failure at any step leaves
 * the view as it was.
 */
package com.garrovo.my2c2psdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a picture from a URL into an ImageView off the main thread.
 */
public class ImageLoader {

    /**
     * Views may only be changed on the main thread, so the decoded bitmap is handed back through
     * this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public void load(final String url, final ImageView view) {
        // No thread is started for a missing or empty URL or a missing view.
        if (url == null || url.isEmpty() || view == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response once the body has been decoded.
                try (Response res = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx status, or a body that BitmapFactory cannot decode, gives null,
                    // and nothing is posted.
                    final Bitmap bitmap = res.isSuccessful() ? BitmapFactory.decodeStream(res.body().byteStream()) : null;
                    if (bitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
