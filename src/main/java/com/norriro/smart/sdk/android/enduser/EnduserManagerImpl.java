package com.norriro.smart.sdk.android.enduser;

import com.google.gson.reflect.TypeToken;
import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.PagedResult;
import com.norriro.smart.sdk.android.ServiceException;
import com.norriro.smart.sdk.android.internal.rest.Method;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.rest.RestClient;
import com.norriro.smart.sdk.android.internal.rest.StringEntity;
import com.norriro.smart.sdk.android.internal.utils.GsonUtils;
import com.norriro.smart.sdk.android.internal.utils.Precondition;

/**
 * Manages endusers over a RestClient under "/endusers". Saving PUTs the JSON of the parameters to
 * "/endusers/{id}" once the ID and three required fields pass validation. Querying reads the same
 * collection, adding criteria only when given, and returns a page of Enduser.
 */
public class EnduserManagerImpl implements EnduserManager {

	static class InsertEnduserResponse {
		public String id;
	}

	static final String ENDUSERS_PATH = "/endusers";

	private final RestClient restClient;

	public EnduserManagerImpl(RestClient restClient) {
		// This check runs only when JVM assertions are enabled.
		assert(restClient != null);
		this.restClient = restClient;
	}

	@Override
	public void saveEnduser(String id, SaveEnduserParameters enduser) throws ServiceException, ClientException {
		// All checks come before the request is built, so invalid input sends nothing; loginName,
		// realName and mobilePhone are the required fields.
		Precondition.assertStringNotNullOrEmpty(id, "id");
		Precondition.assertParamNotNull(enduser, "enduser");
		Precondition.assertStringNotNullOrEmpty(enduser.getLoginName(), "enduser.loginName");
		Precondition.assertStringNotNullOrEmpty(enduser.getRealName(), "enduser.realName");
		Precondition.assertStringNotNullOrEmpty(enduser.getMobilePhone(), "enduser.mobilePhone");

		// Example: ID "u1" gives a PUT to "/endusers/u1"; requestVoid is used, so no reply body is
		// read.
		this.restClient.requestVoid(new Request()
		                                    .setMethod(Method.PUT)
		                                    .setResource(ENDUSERS_PATH + "/" + id)
		                                    .setEntity(new StringEntity(GsonUtils.toJson(enduser))));
	}

	@Override
	public PagedResult<Enduser> queryEndusers(QueryEnduserCriteria criteria) throws ServiceException, ClientException {
		Request request = new Request(ENDUSERS_PATH);

		// A null criteria is allowed and simply sends the request without filter or paging
		// parameters.
		if (criteria != null) {
			request.addParameters(criteria.toRequestParameters());
		}

		return restClient.requestObject(request, new TypeToken<PagedResult<Enduser>>() {}.getType());
	}
}
