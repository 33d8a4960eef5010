/*
 * Loads version.properties from the class path once, in the static initializer, and derives the
 * package name, the version and a "name:version" user agent from it. A missing file, or one that
 * fails to load, leaves the properties empty, so callers get the default name and a null version.
 */
package com.norriro.smart.sdk.android.internal.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VersionInfoUtils {

    private static final String DEFAULT_PACKAGE_NAME = "norriro-sdk-android";
    private static final Properties versionInfo = new Properties();

    static {
        // The resource lookup gives null when the file is absent, and the class then keeps working
        // with empty properties.
        InputStream inputStream = VersionInfoUtils.class.getClassLoader()
                .getResourceAsStream("version.properties");
        if (inputStream != null) {
            try {
                // A read error is swallowed, so whatever entries loaded before the failure remain
                // in effect.
                versionInfo.load(inputStream);
            } catch (IOException e) {
                // ignore
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
    }

    public static String getPackageName() {
        // Falls back to the built-in name when artifactId is not set.
        final String result = versionInfo.getProperty("artifactId");
        return (result == null) ? DEFAULT_PACKAGE_NAME : result;
    }

    public static String getPackageVersion() {
        // Returns null when no version was loaded; getUserAgent substitutes a placeholder.
        return versionInfo.getProperty("version");
    }

    /**
     * Without version.properties this gives "norriro-sdk-android:unknown-version".
     */
    public static String getUserAgent() {
        String version = VersionInfoUtils.getPackageVersion();
        if (version == null) {
            version = "unknown-version";
        }

        return VersionInfoUtils.getPackageName() + ":" + version;
    }
}
