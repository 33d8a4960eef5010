/*
 * Carries an optional "id" filter for listing analytics queries, sent as a request parameter
 * alongside the inherited paging criteria.
 */
package com.norriro.smart.sdk.android.analytics;

import com.norriro.smart.sdk.android.PageableQueryCriteria;

/**
 * @exclude
 */
public class QueryAnalyticsQueriesCriteria extends PageableQueryCriteria {

	static final String ID = "id";

	public String getId() {
		return (String) getParameterValue(ID);
	}

	public QueryAnalyticsQueriesCriteria setId(String id) {

		setParameter(ID, id);
		return this;
	}
}
