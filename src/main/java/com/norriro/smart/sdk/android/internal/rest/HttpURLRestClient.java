/*
 * Sends REST requests over a new HttpURLConnection for each call. createHttpURLConnection builds
 * the URL from the endpoint, resource and query, then applies the method, the timeouts from
 * ClientConfiguration, the fixed and request headers, and writes any body. requestCore then
 * connects, and createResponse reads the status, body stream and headers into a Response. A
 * successful status exposes the input stream and an error status exposes the error stream; both
 * are left open for the caller. The Request is closed after every attempt, and failures surface as
 * ClientException.
 */
package com.norriro.smart.sdk.android.internal.rest;

import com.norriro.smart.sdk.android.ClientConfiguration;
import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.ServiceException;
import com.norriro.smart.sdk.android.internal.utils.HttpUtils;
import com.norriro.smart.sdk.android.internal.utils.IOUtils;
import com.norriro.smart.sdk.android.internal.utils.Precondition;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 基于HttpURLConnection的Rest客户端
 */
public class HttpURLRestClient extends RestClient {

    private static final Log logger = LogFactory.getLog(HttpURLRestClient.class);

    /**
     * Supplies the timeouts and User-Agent for every connection; the one-argument constructor uses
     * a default ClientConfiguration.
     */
    private ClientConfiguration clientConfiguration;

    /**
     * 构造客户端对象
     */
    public HttpURLRestClient(URI endpoint) {
        this(endpoint, new ClientConfiguration());
    }

    /**
     * 构造客户端对象
     */
    public HttpURLRestClient(URI endpoint, ClientConfiguration configuration) {
        super(endpoint);
        Precondition.assertParamNotNull(configuration, "configuration");
        this.clientConfiguration = configuration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Response requestCore(Request request) throws ServiceException, ClientException {
        Precondition.assertParamNotNull(request, "request");

        // Each request has its own connection, so threads sharing this client do not mix them.
        HttpURLConnection httpURLConnection;
        try {
            // Opening the connection and writing the body both happen here, so an IOException
            // while sending is wrapped before connect is reached.
            httpURLConnection = createHttpURLConnection(request, clientConfiguration);
        } catch (IOException exception) {
            throw new ClientException(exception);
        }

        try {
            // If getOutputStream has already written a body, the connection is open and this call
            // has no effect; without a body, this is where the connection opens.
            httpURLConnection.connect();
            return createResponse(httpURLConnection);
        } catch(Exception e){
            // Every exception from connecting or reading the response, including runtime ones,
            // becomes a ClientException.
            throw new ClientException(e);
        } finally {
            IOUtils.closeQuietly(request);
        }
    }

    /**
     * 获取请求url
     */
    private String getRequestUrl(Request request) {
        String url = HttpUtils.concatPath(getEndpoint().toString(), request.getResource());
        if (request.getParameters() != null && !request.getParameters().isEmpty()) {
            url += "?" + HttpUtils.buildQuery(request.getParameters());
        }
        return url;
    }

    /**
     * 根据请求和客户端配置创建http请求连接
     */
    public HttpURLConnection createHttpURLConnection(Request request, ClientConfiguration configuration)
            throws IOException {
        URL url = new URL(getRequestUrl(request));
        HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();

        httpUrlConnection.setRequestMethod(request.getMethod().toString());
        // Both values are in milliseconds, and HttpURLConnection treats 0 as no timeout.
        httpUrlConnection.setConnectTimeout(configuration.getConnectTimeout());
        httpUrlConnection.setReadTimeout(configuration.getSocketTimeout());
        httpUrlConnection.setRequestProperty("Accept-Charset", "ISO-8859-1");
        httpUrlConnection.setRequestProperty("User-Agent", configuration.getUserAgent());
        httpUrlConnection.setDoOutput(true);
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setUseCaches(false);

        // Request headers are added after the fixed Accept-Charset and User-Agent, so a request
        // header with the same name adds a further value instead of replacing them.
        if( null != request.getHeaders() ) {
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                httpUrlConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        if(request.getEntity() != null && request.getEntity().getContent() != null) {
            // Copies the entity stream in reads of up to 1024 bytes until read returns -1; a
            // 2500-byte body might go out as 1024, 1024 and 452 bytes.
            byte[] bufferOut = new byte[1024];

            int bytes = 0;
            while ((bytes = request.getEntity().getContent().read(bufferOut)) != -1) {
                httpUrlConnection.getOutputStream().write(bufferOut, 0,bytes);
            }

            // Flushing and closing the output stream completes the request body before the
            // response is read.
            httpUrlConnection.getOutputStream().flush();
            httpUrlConnection.getOutputStream().close();

            return httpUrlConnection;
        } else {
            return httpUrlConnection;
        }
    }

    /**
     * 将http响应对象转换为Response对象
     */
    private static Response createResponse(HttpURLConnection httpURLConnection) throws IOException{
        Response response = new Response();
        // getResponseCode sends the request if needed and reads the status line before either body
        // stream is asked for.
        response.setStatus(httpURLConnection.getResponseCode());

        // getInputStream throws on an error status; the body is then read from the error stream.
        try {
            InputStream inputStream = httpURLConnection.getInputStream();
            if(inputStream != null) {
                // -1 is kept when Content-Length is missing or not a number; for example, "abc"
                // logs a warning and leaves -1.
                long contentLength = -1;
                try {
                    String contentLengthString = httpURLConnection.getHeaderField("Content-Length");
                    if (contentLengthString != null) {
                        contentLength = Long.parseLong(contentLengthString);
                    }
                } catch (NumberFormatException e) {
                    logger.warn("Unable to parse content length from request.  Buffering contents in memory.");
                }
                response.setEntity(new InputStreamEntity(inputStream, contentLength));
            }
        } catch(IOException e){
            // An error status without a body can yield a null error stream, and the Response then
            // has no entity.
            InputStream errorStream = httpURLConnection.getErrorStream();
            if(errorStream != null) {
                long contentLength = -1;
                try {
                    String contentLengthString = httpURLConnection.getHeaderField("Content-Length");
                    if (contentLengthString != null) {
                        contentLength = Long.parseLong(contentLengthString);
                    }
                } catch (NumberFormatException ex) {
                    logger.warn("Unable to parse content length from request.  Buffering contents in memory.");
                }
                response.setEntity(new InputStreamEntity(errorStream, contentLength));
            }
        }

        Map<String, String> headers = new HashMap<>();
        // getHeaderField(name) returns the last value for a name, so a repeated header keeps only
        // its last occurrence.
        for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()){
            headers.put(entry.getKey(),httpURLConnection.getHeaderField(entry.getKey()));
        }
        response.addHeaders(headers);

        return response;
    }

}
