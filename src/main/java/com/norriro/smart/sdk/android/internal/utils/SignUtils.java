/*
 * Builds the strings used for request signing. buildCanonicalizedString puts the method,
 * Content-MD5, Content-Type, the sorted lowercase x-norriro- headers and the resource with its
 * sorted, encoded query on separate lines. Its overload adds an expiry timestamp as a final line.
 * buildSignedHeader and buildSignedQuery list the names of the signed headers and parameters,
 * joined by ';'.
 */
package com.norriro.smart.sdk.android.internal.utils;

import com.norriro.smart.sdk.android.internal.rest.Method;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The utility class for calculating signature.
 * 
 */
public class SignUtils {

    private static final String NEW_LINE = "\n";

    /**
     * headers must not be null; parameters may be null. Lines are: method, Content-MD5,
     * Content-Type, x-norriro- headers, resource. A missing value leaves an empty line, so GET on
     * /a with no headers gives "GET\n\n\n/a".
     */
    public static String buildCanonicalizedString(Method method, String resourcePath,
            Map<String, String> parameters, Map<String, String> headers) {
        StringBuilder canonicalizedString = new StringBuilder();

        // Method
        canonicalizedString.append((method == null) ? "" : method.toString()).append(NEW_LINE);

        // Content-MD5
        String contentMD5 = headers.get("Content-MD5");
        // The lookup uses the exact key "Content-MD5", so whether another spelling matches depends
        // on the map passed in.
        if (contentMD5 == null) {
            contentMD5 = StringUtils.EMPTY;
        }
        canonicalizedString.append(contentMD5).append(NEW_LINE);

        // Content-Type
        String contentType = headers.get("Content-Type");
        if (contentType == null) {
            contentType = StringUtils.EMPTY;
        }
        canonicalizedString.append(contentType).append(NEW_LINE);

        // CanonicalizedHeaders
        String canonicalizedHeaders = buildCanonicalizedHeaders(headers);
        // The header block adds a line only when at least one x-norriro- header exists.
        if (!canonicalizedHeaders.isEmpty()) {
            canonicalizedString.append(canonicalizedHeaders).append(NEW_LINE);
        }

        // CanonicalizedResource
        String canonicalizedResource = buildCanonicalizedResource(resourcePath, parameters);
        // The resource is the last line and has no newline after it.
        canonicalizedString.append(canonicalizedResource);

        return canonicalizedString.toString();
    }

    /**
     * Appends a newline and the timestamp to the base string: "GET\n\n\n/a" with 1000 becomes
     * "GET\n\n\n/a\n1000".
     */
    public static String buildCanonicalizedString(Method method, String resourcePath,
            Map<String, String> parameters, Map<String, String> headers, long expiredTimestamp) {

        // build canonical string without timestamp
        String canonicalizedString = SignUtils.buildCanonicalizedString(method, resourcePath,
                parameters, headers);
        StringBuilder canonicalizedStringBuilder = new StringBuilder(canonicalizedString);

        // the Expire/timestamp part
        canonicalizedStringBuilder.append(NEW_LINE).append(expiredTimestamp);

        return canonicalizedStringBuilder.toString();
    }

    /**
     * Keeps only headers whose lowercased name starts with "x-norriro-" and sorts them by that
     * name in a TreeMap. Values are kept unchanged, and if two names differ only in case, the one
     * iterated last wins. For example, {"X-Norriro-B": "2", "x-norriro-a": "1"} gives
     * "x-norriro-a:1\nx-norriro-b:2".
     */
    private static String buildCanonicalizedHeaders(Map<String, String> headers) {
        Map<String, String> canonicalizedHeadersMap = new TreeMap<String, String>();

        Iterator<Map.Entry<String, String>> headerIter = headers.entrySet().iterator();
        while (headerIter.hasNext()) {
            Map.Entry<String, String> header = headerIter.next();
            String lowerCaseKey = header.getKey().toLowerCase();

            if (lowerCaseKey.startsWith("x-norriro-")) {
                canonicalizedHeadersMap.put(lowerCaseKey, header.getValue());
            }
        }

        StringBuilder headerResultBuilder = new StringBuilder();
        headerIter = canonicalizedHeadersMap.entrySet().iterator();
        while (headerIter.hasNext()) {
            Map.Entry<String, String> header = headerIter.next();
            // A newline goes only between entries, so the block has no trailing newline; the
            // caller adds one.
            if (headerResultBuilder.length() > 0) {
                headerResultBuilder.append(NEW_LINE);
            }
            headerResultBuilder.append(header.getKey()).append(":").append(header.getValue());
        }

        return headerResultBuilder.toString();
    }

    /**
     * Appends '?' and the parameters sorted by key to the path. Keys go in as they are and only
     * values pass through HttpUtils.urlEncode, so "/a" with {b=2, a=1} gives "/a?a=1&b=2".
     */
    private static String buildCanonicalizedResource(String resourcePath,
            Map<String, String> parameters) {
        StringBuilder canonicalizedResource = new StringBuilder();
        canonicalizedResource.append(resourcePath);

        // With no parameters the path is returned alone, without a '?'.
        if (parameters == null || parameters.isEmpty()) {
            return canonicalizedResource.toString();
        }

        canonicalizedResource.append("?");

        // The TreeMap copy sorts keys in natural String order, so uppercase names come before
        // lowercase ones, and it leaves the caller's map untouched.
        Map<String, String> sortedParametersMap = new TreeMap<String, String>(parameters);
        boolean isFirstParam = true;
        for (Map.Entry<String, String> parameter : sortedParametersMap.entrySet()) {
            if (!isFirstParam) {
                canonicalizedResource.append("&");
            } else {
                isFirstParam = false;
            }

            canonicalizedResource.append(parameter.getKey()).append("=")
                    .append(HttpUtils.urlEncode(parameter.getValue()));

        }

        return canonicalizedResource.toString();
    }

    /**
     * Returns null for a null or empty map, or one without Content-MD5, Content-Type or x-norriro-
     * headers. Names keep their original case and the map's iteration order, unlike the sorted
     * canonical headers.
     */
    public static String buildSignedHeader(Map<String, String> headers) {
        StringBuilder signedHeaders = new StringBuilder();
        String result = null;

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> singleHeader : headers.entrySet()) {
                // Content-MD5 and Content-Type match only with this exact case, while the
                // x-norriro- prefix matches in any case.
                if ("Content-MD5".equals(singleHeader.getKey())
                        || "Content-Type".equals(singleHeader.getKey())
                        || singleHeader.getKey().toLowerCase()
                                .startsWith("x-norriro-")) {

                    signedHeaders.append(singleHeader.getKey()).append(";");
                }
            }

            // Drops the trailing ';': "Content-Type;x-norriro-a;" becomes
            // "Content-Type;x-norriro-a". Without any such header the result stays null.
            if (signedHeaders.length() > 0) {
                result = signedHeaders.substring(0, signedHeaders.length() - 1);
            }
        }

        return result;
    }

    /**
     * Joins the parameter names, without their values, in the map's iteration order: {a=1, b=2}
     * gives "a;b". A null or empty map gives null.
     */
    public static String buildSignedQuery(Map<String, String> params) {
        StringBuilder signedQuery = new StringBuilder();
        String result = null;

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> singleParam : params.entrySet()) {
                signedQuery.append(singleParam.getKey()).append(";");

            }

            // A non-empty map always appends at least one ';', so cutting the last character only
            // drops that separator.
            result = signedQuery.substring(0, signedQuery.length() - 1);
        }

        return result;
    }
}
