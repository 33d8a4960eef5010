/*
 * Implements the enduser analytics calls over a RestClient, with every path built under the
 * enduser ID fixed at construction. Each method builds a Request, attaches criteria as query
 * parameters or parameters as a JSON body, and hands it to the client. The client deserializes the
 * reply into the declared type. Query creation (POST) and query listing (GET) share the same
 * queries resource.
 */
package com.norriro.smart.sdk.android.analytics;

import com.google.gson.reflect.TypeToken;
import com.norriro.smart.sdk.android.PagedResult;
import com.norriro.smart.sdk.android.internal.rest.Method;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.rest.RestClient;
import com.norriro.smart.sdk.android.internal.rest.StringEntity;
import com.norriro.smart.sdk.android.internal.utils.GsonUtils;
import com.norriro.smart.sdk.android.internal.utils.Precondition;

/**
 * @hide
 */
public class EnduserAnalyticsManagerImpl implements EnduserAnalyticsManager {

	/**
	 * Set once in the constructor and placed into every resource path, so one instance serves
	 * exactly one enduser.
	 */
	private String enduserId;
	private RestClient restClient;

	public EnduserAnalyticsManagerImpl(String enduserId, RestClient restClient) {
		Precondition.assertStringNotNullOrEmpty(enduserId, "enduserId");
		Precondition.assertParamNotNull(restClient, "restClient");
		this.enduserId = enduserId;
		this.restClient = restClient;
	}

	@Override
	public PagedResult<AnalyticsOutput> queryAnalyticsOutput(String analyticModelName, QueryAnalyticsOutputsCriteria criteria) {
		// Only the model name is checked here; criteria must be non-null because its parameters
		// are read unconditionally below.
		Precondition.assertStringNotNullOrEmpty(analyticModelName, "analyticModelName");

		// Example: enduser "u1" and model "m" give "/endusers/u1/analytics/m/outputs".
		String resource = "/endusers/" + this.enduserId + "/analytics/" + analyticModelName + "/outputs";

		Request request = new Request(Method.GET, resource);
		request.addParameters(criteria.toRequestParameters());

		// The anonymous TypeToken subclass keeps the generic element type, which erasure would
		// otherwise lose, so Gson can build AnalyticsOutput items.
		return this.restClient.requestObject(request, new TypeToken<PagedResult<AnalyticsOutput>>() {}.getType());
	}

	@Override
	public CreateAnalyticsQueryResponse createAnalyticsQuery(CreateAnalyticsQueryParameters parameters) {

		// The parameters are not validated here; they go out exactly as GsonUtils serializes them.
		String resource = "/endusers/" + this.enduserId + "/queries";
		Request request = new Request(Method.POST, resource);
		request.setEntity(new StringEntity(GsonUtils.toJson(parameters)));

		return this.restClient.requestObject(request, CreateAnalyticsQueryResponse.class);
	}

	@Override
	public PagedResult<AnalyticsQuery> queryAnalyticsQuery(QueryAnalyticsQueriesCriteria criteria) {

		String resource = "/endusers/" + this.enduserId + "/queries";
		Request request = new Request(Method.GET, resource);
		request.addParameters(criteria.toRequestParameters());

		return this.restClient.requestObject(request,
		                                     new TypeToken<PagedResult<AnalyticsQuery>>() {}.getType());
	}

}
