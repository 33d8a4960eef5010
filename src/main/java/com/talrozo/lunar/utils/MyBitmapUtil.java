package com.talrozo.lunar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers that decode large pictures at a reduced size to avoid running out of memory.
 */
public class MyBitmapUtil {

    //缩略图的最大边长
    private static final int THUMBNAIL_SIZE = 200;

    /**
     * Decodes the picture at path, halving its size until the longer side is at most
     * THUMBNAIL_SIZE pixels. Returns null when the file cannot be decoded.
     */
    public static Bitmap createImageThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / sampleSize > THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
