/*
 * Uploads and queries device data points over REST for one product. Each call checks the device
 * serial, builds a feeds path from the stored product id and serial, and hands a Request to the
 * shared RestClient, which performs the call and converts the response or error.
 */
package com.norriro.smart.sdk.android.feeds;

import com.google.gson.reflect.TypeToken;
import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.PagedResult;
import com.norriro.smart.sdk.android.ServiceException;
import com.norriro.smart.sdk.android.internal.rest.Method;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.rest.RestClient;
import com.norriro.smart.sdk.android.internal.rest.StringEntity;
import com.norriro.smart.sdk.android.internal.utils.GsonUtils;
import com.norriro.smart.sdk.android.internal.utils.Precondition;
import com.norriro.smart.sdk.android.internal.utils.StringUtils;

/**
 * 设备数据
 */
public class DeviceFeedsManagerImpl implements DeviceFeedsManager {

    private final String productId;
    private final RestClient restClient;

    public DeviceFeedsManagerImpl(String productId, RestClient restClient) {
        // Runs only when assertions are enabled; otherwise a null or empty product id gives paths
        // like "/products/null/...".
        assert !StringUtils.isNullOrEmpty(productId) && restClient != null;
        this.productId = productId;
        this.restClient = restClient;
    }

    @Override
    public void feedData(String deviceSerial, DataPoint... dataPoints) throws ServiceException, ClientException {
        Precondition.assertStringNotNullOrEmpty(deviceSerial, "deviceSerial");

        // The whole varargs array is serialized as one JSON array, so calling with no points sends
        // "[]".
        restClient.requestVoid(new Request(Method.POST, getFeedsPath(productId, deviceSerial))
                .setEntity(new StringEntity(GsonUtils.toJson(dataPoints))));
    }

    @Override
    public PagedResult<DataPoint> queryData(String deviceSerial, QueryFeedDataCriteria criteria)
            throws ServiceException, ClientException {
        Precondition.assertStringNotNullOrEmpty(deviceSerial, "deviceSerial");

        Request request = new Request(getFeedsPath(productId, deviceSerial));

        if (criteria != null) {
            // A null criteria adds no parameters, leaving paging and filtering to service
            // defaults.
            request.addParameters(criteria.toRequestParameters());
        }

        // The anonymous TypeToken subclass keeps the full generic type, so page items become
        // DataPoint objects rather than generic maps.
        return restClient.requestObject(request, new TypeToken<PagedResult<DataPoint>>(){}.getType());
    }

    private static String getFeedsPath(String productId, String serial) {
        // Values are concatenated without encoding: product "p1", serial "s1" gives
        // "/products/p1/devices/s1/feeds".
        return "/products/" + productId + "/devices/" + serial + "/feeds";
    }
}
