/*
 * Fetches an enduser's data points for one topic. It validates the enduser ID and the criteria's
 * topic, places both into the resource path, and adds the criteria as query parameters. The
 * RestClient then returns the reply as a page of DataPoint.
 */
package com.norriro.smart.sdk.android.analytics;

import com.google.gson.reflect.TypeToken;
import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.PagedResult;
import com.norriro.smart.sdk.android.ServiceException;
import com.norriro.smart.sdk.android.feeds.DataPoint;
import com.norriro.smart.sdk.android.feeds.QueryFeedDataCriteria;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.rest.RestClient;
import com.norriro.smart.sdk.android.internal.utils.Precondition;

public class EnduserFeedDataManagerImpl implements EnduserFeedDataManager {

	private final RestClient restClient;

	public EnduserFeedDataManagerImpl(RestClient restClient) {
		this.restClient = restClient;
	}

	@Override
	public PagedResult<DataPoint> queryData(String enduserId, QueryFeedDataCriteria criteria)
			throws ServiceException, ClientException {
		Precondition.assertStringNotNullOrEmpty(enduserId, "enduserId");
		// Criteria must be non-null, and its topic non-empty, because the topic forms part of the
		// path.
		Precondition.assertStringNotNullOrEmpty(criteria.getTopic(), "topic");

		// Only the resource is passed to this Request constructor, so the HTTP method is whatever
		// Request uses by default.
		Request request = new Request(EnduserFeedDataManagerImpl.getEnduserFeedsPath(enduserId, criteria.getTopic()));
		request.addParameters(criteria.toRequestParameters());

		return this.restClient.requestObject(request, new TypeToken<PagedResult<DataPoint>>() {}.getType());
	}

	private static String getEnduserFeedsPath(String enduserId, String topicName) {
		// Example: "u1" and "HRM" give "/endusers/u1/topics/HRM/data".
		return "/endusers/" + enduserId + "/topics/" + topicName + "/data";
	}

}
