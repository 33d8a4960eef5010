package com.norriro.smart.sdk.android.analytics;

/**
 * The service's answer to a new analytics query: the id it gave the query.
 * @hide
 */
public class CreateAnalyticsQueryResponse {

	private String id;

	public String getId() {
		return id;
	}
}
