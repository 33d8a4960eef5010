package com.norriro.smart.sdk.android.internal.utils;

import java.util.Map;

/**
 * The utility class for building request urls.
 */
public class HttpUtils {

    /**
     * Same percent-encoding as {@link StringUtils#urlEncode(String)}: "a b*~" gives "a%20b%2A~".
     */
    public static String urlEncode(String value) {
        return StringUtils.urlEncode(value);
    }

    /**
     * Joins with exactly one '/': "http://h/" and "/endusers" give "http://h/endusers".
     */
    public static String concatPath(String base, String path) {
        if (base.endsWith(Constants.PATH_SPLITTER)) {
            base = base.substring(0, base.length() - 1);
        }
        if (!path.startsWith(Constants.PATH_SPLITTER)) {
            path = Constants.PATH_SPLITTER + path;
        }
        return base + path;
    }

    /**
     * Names and values are encoded, pairs joined by '&' in the map's order: "pageSize=5&topic=a%20b".
     */
    public static String buildQuery(Map<String, String> parameters) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(urlEncode(e.getKey())).append("=").append(urlEncode(e.getValue()));
        }
        return query.toString();
    }
}
