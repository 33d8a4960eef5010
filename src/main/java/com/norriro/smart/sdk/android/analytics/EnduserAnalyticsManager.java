/*
 * Declares the enduser analytics calls: creating an analytics query, and paging through stored
 * queries or through one analytic model's outputs.
 */
package com.norriro.smart.sdk.android.analytics;

import com.norriro.smart.sdk.android.PagedResult;

/**
 * @hide
 */
public interface EnduserAnalyticsManager {

	CreateAnalyticsQueryResponse createAnalyticsQuery(CreateAnalyticsQueryParameters parameters);

	PagedResult<AnalyticsQuery> queryAnalyticsQuery(QueryAnalyticsQueriesCriteria criteria);

	PagedResult<AnalyticsOutput> queryAnalyticsOutput(String analyticModelName, QueryAnalyticsOutputsCriteria criteria);
}
