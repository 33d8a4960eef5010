// Stand-in for xUtils 2's BitmapUtils.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * Stand-in for xUtils 2's BitmapUtils: fetches an image over HTTP (okhttp3), decodes it and shows it on the main
 * thread, as the image of an ImageView or the background of any other view. Given a cache directory, it keeps each
 * fetched image there and reads it from there the next time.
 */
public class BitmapUtils {
    private final Context context;
    private final File cacheDir;

    /**
     * With no disk cache path, this stub keeps no disk cache, unlike xUtils, which then uses a
     * default cache folder; it has no memory cache either, so each display call reads the file or
     * the network again.
     */
    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context;
        this.cacheDir = diskCachePath == null ? null : new File(diskCachePath);
    }

    public void display(final View container, final String uri) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File cached = cacheDir == null ? null : new File(cacheDir, ByteString.encodeUtf8(uri).md5().hex());
                    byte[] bytes;
                    if (cached != null && cached.exists()) {
                        BufferedSource source = Okio.buffer(Okio.source(cached));
                        bytes = source.readByteArray();
                        source.close();
                    } else {
                        Response response = HttpUtils.client.newCall(new Request.Builder().url(uri).build()).execute();
                        bytes = response.body().bytes();
                        if (!response.isSuccessful()) {
                            return;
                        }
                        if (cached != null) {
                            BufferedSink sink = Okio.buffer(Okio.sink(cached));
                            sink.write(bytes);
                            sink.close();
                        }
                    }
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (container instanceof ImageView) {
                                ((ImageView) container).setImageBitmap(bitmap);
                            } else {
                                container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                            }
                        }
                    });
                } catch (IOException | IllegalArgumentException e) {
                    Log.w("BitmapUtils", "cannot load " + uri, e);
                }
            }
        }).start();
    }
}
