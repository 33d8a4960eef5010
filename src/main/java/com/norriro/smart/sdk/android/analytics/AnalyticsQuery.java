package com.norriro.smart.sdk.android.analytics;

import java.util.Date;
import java.util.Map;

/**
 * An analytics query of an end user, as created by
 * {@link EnduserAnalyticsManager#createAnalyticsQuery(CreateAnalyticsQueryParameters)}.
 * @hide
 */
public class AnalyticsQuery {

	private String id;
	private String analytics;
	private Map<String, Object> parameters;
	/**
	 * Epoch milliseconds on the wire.
	 */
	private Date createTime;

	public String getAnalytics() {
		return analytics;
	}

}
