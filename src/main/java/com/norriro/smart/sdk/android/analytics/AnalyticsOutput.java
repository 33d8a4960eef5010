package com.norriro.smart.sdk.android.analytics;

import java.util.Date;
import java.util.Map;

/**
 * The result of an analytics query. Its id is the id of the query it answers, so
 * {@link QueryAnalyticsOutputsCriteria#setIds(String[])} finds the outputs of given queries.
 * @hide
 */
public class AnalyticsOutput {

	private String id;
	/**
	 * Epoch milliseconds on the wire.
	 */
	private Date createTime;
	/**
	 * The values the analytic model worked out.
	 */
	private Map<String, Object> output;

	public String getId() {
		return id;
	}

	public Map<String, Object> getOutput() {
		return output;
	}
}
