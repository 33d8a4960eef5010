package com.norriro.smart.sdk.android.internal.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * The utility class for streams.
 */
public class IOUtils {

    /**
     * Closes without throwing; a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
