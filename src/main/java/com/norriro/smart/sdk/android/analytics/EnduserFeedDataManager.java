package com.norriro.smart.sdk.android.analytics;

import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.PagedResult;
import com.norriro.smart.sdk.android.ServiceException;
import com.norriro.smart.sdk.android.feeds.DataPoint;
import com.norriro.smart.sdk.android.feeds.QueryFeedDataCriteria;

/**
 * *手机最新数据*
 * <p>
 * {@link EnduserFeedDataManager} 允许您查看特定的{@link DataPoint}.
 * <p>
 * 示例代码:
 * <pre><code>
 * OAuthClient client = new OAuth2Client();
 * // TODO: Authenticate the client
 * String enduserId = "&lt;enduserId&gt;";
 * EnduserFeedDataManager feedDataMgr = client.getEndusersManager().getFeedDataManager();
 * QueryFeedDataCriteria criteria = new QueryFeedDataCriteria().setTopic("HRM");
 * PagedResult<DataPoint> result = feedDataMgr.queryData(enduserId, criteria);
 * </code></pre>
 * @hide
 */
public interface EnduserFeedDataManager {

	/**
	 * *查询最新数据*
	 * @param enduserId *手机用户ID*
	 * @param criteria *查询条件*
	 * @return *查询结果*
	 * @throws com.norriro.smart.sdk.android.ServiceException
	 * @throws com.norriro.smart.sdk.android.ClientException
	 */
	PagedResult<DataPoint> queryData(String enduserId, QueryFeedDataCriteria criteria) throws ServiceException, ClientException;
}
