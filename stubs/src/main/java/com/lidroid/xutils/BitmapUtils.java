package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the xUtils library's BitmapUtils: display fetches the picture at a URL with
 * HttpURLConnection on a worker thread, decodes it and sets it on the ImageView on the main thread.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final ExecutorService loader = Executors.newFixedThreadPool(3);

    /**
     * The context is ignored, and there is no memory or disk cache as in xUtils, so each display
     * call downloads the picture again.
     */
    public BitmapUtils(Context context) {
    }

    /** An empty url or a failed fetch leaves the view as it is. */
    public void display(final ImageView view, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap picture = fetch(url);
                if (picture == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(picture);
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + url + ": " + e);
            return null;
        }
    }
}
