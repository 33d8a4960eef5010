package com.norriro.smart.sdk.android.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of a new analytics query: the model to run and its parameters, e.g.
 * {"analytics":"SoundSleepShortTermAnalyticsV1","parameters":{"windowStart":1000,"windowEnd":2000}}.
 * @hide
 */
public class CreateAnalyticsQueryParameters {

	private String analytics;
	private Map<String, Object> parameters = new HashMap<String, Object>();

	public CreateAnalyticsQueryParameters setAnalytics(String analytics) {
		this.analytics = analytics;
		return this;
	}

	/**
	 * Adding a name that already exists replaces its value.
	 */
	public CreateAnalyticsQueryParameters addParameters(String name, Object value) {
		this.parameters.put(name, value);
		return this;
	}
}
