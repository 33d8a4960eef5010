/*
 * Turns each unsuccessful response into a ServiceException and lets successful ones pass
 * unchanged. It reads the body as a JSON object and lifts the code and message fields out. It
 * passes the remaining fields as extra details. A missing entity, an empty body or unparsable JSON
 * gives a generic exception carrying only the status.
 */
package com.norriro.smart.sdk.android.internal.service;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.ServiceException;
import com.norriro.smart.sdk.android.internal.rest.Response;
import com.norriro.smart.sdk.android.internal.rest.ResponseFilter;
import com.norriro.smart.sdk.android.internal.utils.GsonUtils;
import com.norriro.smart.sdk.android.internal.utils.IOUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 请求出错时，抛出 {@link ServiceException}。
 *
 */
public class ErrorResponseFilter implements ResponseFilter {

    private static final String ERROR_CODE = "code";
    private static final String ERROR_MESSAGE = "message";
    /**
     * Records parse failures before they are replaced by the generic error.
     */
    private static final Log logger = LogFactory.getLog(ErrorResponseFilter.class);

    @Override
    public void process(Response response) throws ServiceException, ClientException {
        assert response != null;
        if (!response.isSuccessful()) {
            if (response.getEntity() == null) {
                // throwUnknownError always throws, so content is never read from a null entity.
                throwUnknownError(response.getStatus());
            }
            // No charset is given, so the platform default charset decodes the body.
            Reader reader = new InputStreamReader(response.getEntity().getContent());
            try {
                Map<String, Object> error = GsonUtils.fromJson(reader, new TypeToken<Map<String, Object>>() {
                }.getType());
                // An empty body parses to null.
                if (error == null) {
                    throwUnknownError(response.getStatus());
                }
                String code = null;
                String message = null;
                // The loop walks a copy of the keys because it removes code and message from error
                // while iterating; the other fields stay as extra attributes. Keys match
                // case-insensitively, so "Code" and "CODE" both count.
                Set<String> keys = new HashSet<>(error.keySet());
                for (String key : keys) {
                    Object val = error.get(key);
                    if (ERROR_CODE.equalsIgnoreCase(key)) {
                        error.remove(key);
                        // String.valueOf turns a JSON null into the text "null" rather than a null
                        // code.
                        code = String.valueOf(val);
                    } else if (ERROR_MESSAGE.equalsIgnoreCase(key)) {
                        error.remove(key);
                        message = String.valueOf(val);
                    }
                }
                // Status 400 with body {"code":"E1","message":"bad","id":"r"} gives
                // ServiceException(400, "E1", "bad", {id=r}). This exception is not caught by the
                // JSON handlers below, so it reaches the caller after the reader is closed.
                throw new ServiceException(response.getStatus(), code, message, error);
            } catch (JsonSyntaxException e) {
                // Malformed JSON is logged, then reported as the generic error with the original
                // status.
                logger.error(e);
                throwUnknownError(response.getStatus());
            } catch (JsonIOException e) {
                logger.error(e);
                throwUnknownError(response.getStatus());
            } finally {
                // Runs on every path, including when a ServiceException is leaving the method.
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Never returns normally; callers rely on the throw to leave process.
     */
    private static void throwUnknownError(int status) {
        throw new ServiceException(status, null, "Unknown error response from the service.");
    }
}
