package com.norriro.smart.sdk.android.feeds;

import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.PagedResult;
import com.norriro.smart.sdk.android.ServiceException;

/**
 * 设备数据
 */
public interface DeviceFeedsManager {
    /**
     * 上传设备数据（数据点）
     *
     * @param deviceSerial
     *            设备序列号, 不能为空
     * @param dataPoints
     *            以设备{deviceSerial}为标识的设备数据点列表
     */
    void feedData(String deviceSerial, DataPoint... dataPoints) throws ServiceException, ClientException;

    /**
     * 查询设备数据
     *
     * @param deviceSerial
     *            设备序列号, 不能为空
     * @param queryFeedDataCriteria
     *            查询数据条件，可以为空
     */
    PagedResult<DataPoint> queryData(String deviceSerial, QueryFeedDataCriteria queryFeedDataCriteria) throws ServiceException, ClientException;
}
